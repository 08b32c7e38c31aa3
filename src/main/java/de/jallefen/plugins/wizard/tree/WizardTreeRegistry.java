package de.jallefen.plugins.wizard.tree;

public class WizardTreeRegistry {

	private WizardTreeNode root;
	private AbstractFakeWizardPane pane;

	public WizardTreeRegistry() {
		// this.pane is set by setPane, once the pane exists.
		root = new WizardTreeNode("Root", "Root2", this.pane);

		WizardTreeNode node1 = new WizardTreeNode("Connectivity", "Node2 1", this.pane);
		node1.addChild(new WizardTreeNode("APN Setup", "Node2 1.1"));
		node1.addChild(new WizardTreeNode("TCP Server Setup", "Node2 1.2"));
		node1.addChild(new WizardTreeNode("Percepxion Setup", "Node2 1.3"));

		WizardTreeNode node2 = new WizardTreeNode("Power Mode", "Node2 2", this.pane);
		node2.addChild(new WizardTreeNode("Power Setup", "Node2 2.2"));
		node2.addChild(new WizardTreeNode("Sleep/Wake", "Node2 2.3"));

		root.addChild(node1);
		root.addChild(node2);

	}

	public Object getStructure() {
		return this.root;
	}

	/**
	 * Makes pPane the pane of every node: the pane that shows the selected node's settings.
	 */
	public void setPane(AbstractFakeWizardPane pPane) {
		this.pane = pPane;
		setPane(root);
	}

	private void setPane(WizardTreeNode pNode) {
		pNode.pane = this.pane;
		for (WizardTreeNode tChild : pNode.getChildren()) {
			setPane(tChild);
		}
	}

	/**
	 * Does nothing; the structure is fixed by the constructor.
	 */
	public void setStructure(Object structure) {
	}
}
