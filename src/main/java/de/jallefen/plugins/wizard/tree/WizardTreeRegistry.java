package de.jallefen.plugins.wizard.tree;

public class WizardTreeRegistry {

	private WizardTreeNode root;
	private AbstractFakeWizardPane pane;

	public WizardTreeRegistry() {
		// this.pane is never assigned, so every node's pane is null.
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
	 * Does nothing; the structure is fixed by the constructor.
	 */
	public void setStructure(Object structure) {
	}
}
