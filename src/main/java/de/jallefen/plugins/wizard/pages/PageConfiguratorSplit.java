/*
 * Builds a wizard page whose content pane holds a horizontal sash split into two resizable panes:
 * a narrower left one with an "Automatic Selection" radio-styled text, and a wider right one with
 * a "Manual Selection" radio-styled text and a combo. All widgets are created in createControls
 * after the base page has set up the content pane.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.widgets.HtmlStyledText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class PageConfiguratorSplit extends BaseWizardPage {

	public PageConfiguratorSplit(JsonNode pPageData, JsonNode pWizardData) { super(pPageData, pWizardData); }

	@Override
	public void createControls(Composite pParent) {
		// Runs the base setup first, because the content pane fetched just below is used right
		// after it.
		super.createControls(pParent);
		
		// Single column with no outer margin, 15 pixels between rows and a 20 pixel gap above the
		// content.
		GridLayout mainGridLayout = new GridLayout(1, false);
		mainGridLayout.marginHeight = 0;
		mainGridLayout.marginWidth = 0;
		mainGridLayout.verticalSpacing = 15;
		GridData mainGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainGridData.verticalIndent = 20;
		
		Composite mainContainer = getmContentPane();
		mainContainer.setLayout(mainGridLayout);
		mainContainer.setLayoutData(mainGridData);
		
		// Sash children become panes in creation order, so container2 is the left pane and
		// container is the right one.
		SashForm sashForm = new SashForm(mainContainer, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite container2 = new Composite(sashForm, SWT.NONE);
		container2.setLayout(new GridLayout());
		container2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		HtmlStyledText automaticSelectionButton = new HtmlStyledText(container2, SWT.RADIO);
		automaticSelectionButton.setHtmlText("Automatic Selection");

		Composite container = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setBackground(FColors.YELLOW);
		
		HtmlStyledText manualSelectionButton = new HtmlStyledText(container, SWT.RADIO);
		manualSelectionButton.setHtmlText("Manual Selection");

		// Create comboBox
		Combo manualSelectionButton2 = new Combo(container, SWT.RADIO);
		manualSelectionButton2.setText("Manual Selection");
				
		// Weights are relative and must match the two children in count; with a 600 pixel wide
		// sash, the left pane gets about 180 pixels and the right about 420.
		sashForm.setWeights(new int[] { 30, 70 });

		 sashForm.addListener(SWT.Selection, new Listener() {
		        public void handleEvent(Event event) {
		        }
		      });
	}
}
