/*
 * Defines the contract a wizard uses to drive one page: its id, JSON input, control creation,
 * navigation callbacks that answer with a boolean, its button list, and the next page for a
 * pressed target button. The default show builds the page's controls in the wizard's content pane
 * and lays the pane out. The default hide disposes every child of that pane, so a page's controls
 * must live there to be removed.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.plugins.wizard.FWizardView;
import de.jallefen.plugins.wizard.WizardBaseButton;
import de.jallefen.plugins.wizard.WizardTargetButton;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface WizardPage {

	public EWizardPageId getId();

	public void setWizardData(JsonNode wizardData);

	public void setPageData(JsonNode pageData);

	public void createControls(Composite parent);

	public boolean onNext() throws IOException;

	public boolean onPrevious();

	public boolean onCancel();

	public boolean canFinish();

	public void dispose();

	public List<WizardBaseButton> getWizardButtons();

	public EWizardPageId getNextPage(WizardTargetButton pTargetButton);

	public default void show(FWizardView pWizard) {
		this.createControls(pWizard.getContentPane());
		pWizard.getContentPane().layout();
	}

	public default void hide(FWizardView pWizard) {
		// Loops over the array returned by getChildren, so disposing children does not disturb the
		// loop.
		for (Control child : pWizard.getContentPane().getChildren()) {
			child.dispose();
		}
	}

}
