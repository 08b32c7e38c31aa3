/*
 * Builds a page offering automatic or manual device discovery as two rows, each a radio button
 * beside a caption and a description, and picks the next page from which radio is selected.
 * createControls creates and presets the buttons held in mRBAuto and mRBManual, and getNextPage
 * reads mRBAuto, so it has to run after createControls. As built, the automatic radio is disabled
 * and the manual one is selected, so the next page is manual discovery unless that state changes.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.plugins.wizard.WizardTargetButton;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.widgets.HtmlStyledText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class PageDeviceDiscovery extends BaseWizardPage {

	public PageDeviceDiscovery(JsonNode pPageData, JsonNode pWizardData) { super(pPageData, pWizardData); }

	@Override
	public void createControls(Composite pParent) {
		super.createControls(pParent);
		
		// Index 0 belongs to the automatic option and index 1 to the manual one; the markup in the
		// captions is passed on through setHtmlText.
		String[] tCaptions = { "Automatic discovery <b>(recommended)</b>","Manual discovery <b>(advanced)</b>" };
		String[] tDescriptions = { "This software will check available ports for potential device candidates by scanning for supported protocols. The process can take several minutes depending on the amount of available ports and the existing device configuration.",
				"In a guided approach you have to specify the correct connection settings by yourself. If you want to configure any remote device over e.g. SMS or a third party application server, this is the way to go." };
		
		GridLayout tGridLayout = new GridLayout();
		// Two columns: each option fills one row, with its radio in the first cell and its text
		// block in the second.
		tGridLayout.numColumns = 2;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.verticalSpacing = 15;
		GridData tGridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		tGridData.verticalIndent = 20;
		Composite tContainer = getmContentPane();
		tContainer.setLayout(tGridLayout);
		tContainer.setLayoutData(tGridData);
		
		//SITUATION 1:
		GridData tRB1GridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		tRB1GridData.verticalIndent = 1;
		mRBAuto = new Button(tContainer,SWT.RADIO);
		// The radio carries no text of its own; the caption beside it serves as its label.
		mRBAuto.setText("");
		mRBAuto.setLayoutData(tRB1GridData);
		mRBAuto.setBackground(FColors.WHITE);
		// The user cannot choose the automatic option, and its labels are drawn gray below to
		// match.
		mRBAuto.setEnabled(false);
		Composite tRightComposite1 = new Composite(tContainer, SWT.NONE);
		GridLayout tRightLayout1 = new GridLayout();
		tRightLayout1.marginWidth = 0;
		tRightLayout1.marginHeight = 0;
		tRightLayout1.verticalSpacing = 5;
		GridData tRightGridData1 = new GridData(SWT.FILL,SWT.TOP,true,false,1,1);
		// Indents the text block 10 pixels from the radio; it fills the row width but keeps its
		// natural height.
		tRightGridData1.horizontalIndent = 10;
		tRightComposite1.setBackground(tContainer.getBackground());
		tRightComposite1.setLayout(tRightLayout1);
		tRightComposite1.setLayoutData(tRightGridData1);
		HtmlStyledText tAutoLabel1 = new HtmlStyledText(tRightComposite1, SWT.WRAP);
		tAutoLabel1.setHtmlText(tCaptions[0]);
		tAutoLabel1.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		tAutoLabel1.setForeground(FColors.GRAY);
		HtmlStyledText tAutoLabel2 = new HtmlStyledText(tRightComposite1, SWT.WRAP);
		tAutoLabel2.setHtmlText(tDescriptions[0]);
		tAutoLabel2.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		tAutoLabel2.setForeground(FColors.GRAY);
		
		//SITUATION 2:
		GridData tRB2GridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		tRB2GridData.verticalIndent = 1;
		mRBManual = new Button(tContainer,SWT.RADIO);
		mRBManual.setText("");
		mRBManual.setLayoutData(tRB2GridData);
		mRBManual.setBackground(FColors.WHITE);
		Composite tRightComposite2 = new Composite(tContainer, SWT.NONE);
		GridLayout tRightLayout2 = new GridLayout();
		tRightLayout2.marginWidth = 0;
		tRightLayout2.marginHeight = 0;
		tRightLayout2.verticalSpacing = 5;
		GridData tRightGridData2 = new GridData(SWT.FILL,SWT.TOP,true,false,1,1);
		tRightGridData2.horizontalIndent = 10;
		tRightComposite2.setBackground(tContainer.getBackground());
		tRightComposite2.setLayout(tRightLayout2);
		tRightComposite2.setLayoutData(tRightGridData2);
		HtmlStyledText tManuLabel1 = new HtmlStyledText(tRightComposite2, SWT.WRAP);
		tManuLabel1.setHtmlText(tCaptions[1]);
		tManuLabel1.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		HtmlStyledText tManuLabel2 = new HtmlStyledText(tRightComposite2, SWT.WRAP);
		tManuLabel2.setHtmlText(tDescriptions[1]);
		tManuLabel2.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		
		// Both states are set explicitly because setSelection on one radio does not clear its
		// siblings; in SWT only user clicks do that.
		mRBAuto.setSelection(false);
		mRBManual.setSelection(true);
				
	}

	@Override
	public EWizardPageId getNextPage(WizardTargetButton pButton) {
		// pButton is ignored and only the automatic radio's state decides, so any state other than
		// automatic selected leads to manual discovery.
		return mRBAuto.getSelection() ? EWizardPageId.AUTOMATIC_DEVICE_DISCOVERY : EWizardPageId.MANUAL_DEVICE_DISCOVERY;
	}
	
	
	/**
	 * Package-visible and null until createControls assigns them.
	 */
	Button mRBAuto, mRBManual;
}
