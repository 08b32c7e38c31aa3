/*
 * Contract for one wizard page: it takes shared wizard data and its own page data as JSON, builds
 * its controls into the wizard's content pane, answers navigation calls, and names its buttons and
 * the page each target button leads to.
 */
package de.jallefen.project.workbench.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.plugins.wizard.FWizardView;
import de.jallefen.plugins.wizard.WizardBaseButton;
import de.jallefen.plugins.wizard.WizardTargetButton;
import de.jallefen.plugins.wizard.pages.EWizardPageId;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface WizardPage {

	public EWizardPageId getId();

	public void setWizardData(JsonNode data);

	public void setPageData(JsonNode data);

	public void createControls(Composite wizard);

	public boolean onNext();

	public boolean onPrevious();

	public boolean onCancel();

	public boolean canFinish();

	public void dispose();

	public default void show(FWizardView wizard) {
		createControls(wizard.getContentPane());
		wizard.getContentPane().layout();
	}

	/**
	 * Disposes every child of the shared content pane, not only controls this page built, so the
	 * next show starts from an empty pane.
	 */
	public default void hide(FWizardView wizard) {
		for (Control control : wizard.getContentPane().getChildren()) {
			control.dispose();
		}
	}

	public List<WizardBaseButton> getWizardButtons();

	public EWizardPageId getNextPage(WizardTargetButton wizardTargetButton);
}
