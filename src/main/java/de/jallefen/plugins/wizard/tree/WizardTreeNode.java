/*
 * A node of a labelled tree that holds two labels, an ordered list of children, a link back to its
 * parent, and a pane reference. addChild sets the child's parent before appending it, so parent
 * links stay consistent as long as children are added only through addChild. toString shows just
 * the first label.
 */
package de.jallefen.plugins.wizard.tree;

import java.util.ArrayList;
import java.util.List;

public class WizardTreeNode {

	private String label;
	private String label2;
	private List<WizardTreeNode> children = new ArrayList<>();
	private WizardTreeNode parent;
	/**
	 * Package-visible, so code in this package can assign it directly. The two-label constructor
	 * leaves it null.
	 */
	AbstractFakeWizardPane pane;

	public WizardTreeNode(String label, String label2, AbstractFakeWizardPane pane) {
		this.label = label;
		this.label2 = label2;
		this.pane = pane;
	}

	public WizardTreeNode(String label, String label2) {
		setLabel(label, label2);
	}

	public String[] getLabel() {
		return new String[] { label, label2 };
	}

	public void setLabel(String label, String label2) {
		this.label = label;
		this.label2 = label2;
	}

	public String getLabel2() {
		return label2;
	}

	public List<WizardTreeNode> getChildren() {
		return children;
	}

	public void addChild(WizardTreeNode child) {
		child.setParent(this);
		this.children.add(child);
	}

	public WizardTreeNode getParent() {
		return parent;
	}

	public void setParent(WizardTreeNode parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return label;
	}

	public AbstractFakeWizardPane getPane() {
		return pane;
	}

}
