/*
 * Builds the manual discovery page, listing four ways to reach a device (serial port, SMS,
 * application server and offline configuration) as rows of a radio button beside a caption and a
 * description. Only the serial row is enabled, and it is preselected; the other three radios are
 * disabled and their text is gray. getNextPage ignores all of this and always leads to serial port
 * selection, so the radio fields are only written in createControls.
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

public class PageManuDeviceDiscovery extends BaseWizardPage {
	
	/**
	 * Radio buttons for the four options in display order, null until createControls runs; no
	 * other method here reads them.
	 */
	Button mRBSerial, mRBSMS, mRBApp, mRBOffline;
	
	public PageManuDeviceDiscovery(JsonNode pPageData, JsonNode pWizardData) { super(pPageData, pWizardData); }

	@Override
	public void createControls(Composite pParent) {
		super.createControls(pParent);
		
		// Parallel arrays: index 0 is serial, 1 is SMS, 2 is application server and 3 is offline,
		// and each row reads its caption and description by that index.
		String[] tCaptions = { "Device is connected to a <b>serial port</b>", "Device is accessible by <b>SMS</b>", "Device is connected to an <b>application server</b>", "Device setup for <b>Offline Configuration</b>" };
		String[] tDescriptions = { "Scans all available serial ports. Does not check for connected devices though. <b>Attention:</b> Please make sure the device is connected turn on",
				"The communication with the device occurs purely by SMS. <b>Attention:</b> The device needs to be reachable over the normal GSM network.",
				"All device communication is done through the connected server.",
				"Device configuration are made prior to the actual device coming online." };
		
		GridLayout tGridLayout = new GridLayout();
		// Two columns, so each option takes one row: the radio in the first cell and the text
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
		
		//SITUATION 1: SERIAL PORT
		GridData tRB1GridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		tRB1GridData.verticalIndent = 1;
		// Unlike the other three, this radio is left enabled, which makes serial the only option a
		// user can pick.
		mRBSerial = new Button(tContainer,SWT.RADIO);
		// The radios have no text; the caption beside each one acts as its label.
		mRBSerial.setText("");
		mRBSerial.setLayoutData(tRB1GridData);
		mRBSerial.setBackground(FColors.WHITE);
		Composite tRightComposite1 = new Composite(tContainer, SWT.NONE);
		GridLayout tRightLayout1 = new GridLayout();
		tRightLayout1.marginWidth = 0;
		tRightLayout1.marginHeight = 0;
		tRightLayout1.verticalSpacing = 5;
		GridData tRightGridData1 = new GridData(SWT.FILL,SWT.TOP,true,false,1,1);
		// Indents the text block 10 pixels from its radio; it stretches across the row but keeps
		// its natural height.
		tRightGridData1.horizontalIndent = 10;
		// Copies the container background so the text block shares the page background.
		tRightComposite1.setBackground(tContainer.getBackground());
		tRightComposite1.setLayout(tRightLayout1);
		tRightComposite1.setLayoutData(tRightGridData1);
		// The serial labels keep the default foreground, while the labels of the disabled options
		// are set to gray.
		HtmlStyledText tSerialLabel1 = new HtmlStyledText(tRightComposite1, SWT.WRAP);
		tSerialLabel1.setHtmlText(tCaptions[0]);
		tSerialLabel1.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		HtmlStyledText tSerialLabel2 = new HtmlStyledText(tRightComposite1, SWT.WRAP);
		tSerialLabel2.setHtmlText(tDescriptions[0]);
		tSerialLabel2.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		
		//SITUATION 2: SMS
		GridData tRB2GridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		tRB2GridData.verticalIndent = 1;
		mRBSMS = new Button(tContainer,SWT.RADIO);
		mRBSMS.setText("");
		mRBSMS.setLayoutData(tRB2GridData);
		mRBSMS.setBackground(FColors.WHITE);
		// SMS cannot be chosen; its labels are grayed below to match.
		mRBSMS.setEnabled(false);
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
		HtmlStyledText tSMSLabel1 = new HtmlStyledText(tRightComposite2, SWT.WRAP);
		tSMSLabel1.setHtmlText(tCaptions[1]);
		tSMSLabel1.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		tSMSLabel1.setForeground(FColors.GRAY);
		HtmlStyledText tSMSLabel2 = new HtmlStyledText(tRightComposite2, SWT.WRAP);
		tSMSLabel2.setHtmlText(tDescriptions[1]);
		tSMSLabel2.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		tSMSLabel2.setForeground(FColors.GRAY);
		
		//SITUATION 3: APP (APPSERVER)
		GridData tRB3GridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		tRB3GridData.verticalIndent = 1;
		mRBApp = new Button(tContainer,SWT.RADIO);
		mRBApp.setText("");
		mRBApp.setLayoutData(tRB3GridData);
		mRBApp.setBackground(FColors.WHITE);
		// The application server option is disabled and grayed like SMS.
		mRBApp.setEnabled(false);
		Composite tRightComposite3 = new Composite(tContainer, SWT.NONE);
		GridLayout tRightLayout3 = new GridLayout();
		tRightLayout3.marginWidth = 0;
		tRightLayout3.marginHeight = 0;
		tRightLayout3.verticalSpacing = 5;
		GridData tRightGridData3 = new GridData(SWT.FILL,SWT.TOP,true,false,1,1);
		tRightGridData3.horizontalIndent = 10;
		tRightComposite3.setBackground(tContainer.getBackground());
		tRightComposite3.setLayout(tRightLayout3);
		tRightComposite3.setLayoutData(tRightGridData3);
		HtmlStyledText tAppLabel1 = new HtmlStyledText(tRightComposite3, SWT.WRAP);
		tAppLabel1.setHtmlText(tCaptions[2]);
		tAppLabel1.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		tAppLabel1.setForeground(FColors.GRAY);
		HtmlStyledText tAppLabel2 = new HtmlStyledText(tRightComposite3, SWT.WRAP);
		tAppLabel2.setHtmlText(tDescriptions[2]);
		tAppLabel2.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		tAppLabel2.setForeground(FColors.GRAY);
		
		//SITUATION 4: OFFLINE
		GridData tRB4GridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		tRB4GridData.verticalIndent = 1;
		mRBOffline = new Button(tContainer,SWT.RADIO);
		mRBOffline.setText("");
		mRBOffline.setLayoutData(tRB4GridData);
		mRBOffline.setBackground(FColors.WHITE);
		// The offline option is disabled as well, leaving serial as the only enabled radio.
		mRBOffline.setEnabled(false);
		Composite tRightComposite4 = new Composite(tContainer, SWT.NONE);
		GridLayout tRightLayout4 = new GridLayout();
		tRightLayout4.marginWidth = 0;
		tRightLayout4.marginHeight = 0;
		tRightLayout4.verticalSpacing = 5;
		GridData tRightGridData4 = new GridData(SWT.FILL,SWT.TOP,true,false,1,1);
		tRightGridData4.horizontalIndent = 10;
		tRightComposite4.setBackground(tContainer.getBackground());
		tRightComposite4.setLayout(tRightLayout4);
		tRightComposite4.setLayoutData(tRightGridData4);
		HtmlStyledText tOfflineLabel1 = new HtmlStyledText(tRightComposite4, SWT.WRAP);
		tOfflineLabel1.setHtmlText(tCaptions[3]);
		tOfflineLabel1.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		tOfflineLabel1.setForeground(FColors.GRAY);
		HtmlStyledText tOfflineLabel2 = new HtmlStyledText(tRightComposite4, SWT.WRAP);
		tOfflineLabel2.setHtmlText(tDescriptions[3]);
		tOfflineLabel2.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		tOfflineLabel2.setForeground(FColors.GRAY);
		
		// Only serial is selected; the other radios keep their default unselected state, so
		// exactly one radio is on when the page is built.
		mRBSerial.setSelection(true);
	}
	
	/**
	 * Returns serial port selection no matter which button was pressed or which radio is selected.
	 */
	@Override public EWizardPageId getNextPage(WizardTargetButton pButton) { return EWizardPageId.SERIAL_PORT_SELECTION; }
}
