/*
 * Builds an alternative discovery choice from a ToggleButtonGroup holding two radio-style toggle
 * buttons, each with an icon, an HTML caption and a description. It adds no next-page logic of its
 * own, so navigation comes from BaseWizardPage.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.app.FApp;
import de.jallefen.plugins.wizard.ui.ToggleButton;
import de.jallefen.plugins.wizard.ui.ToggleButtonGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class PageDeviceDiscoveryAlt extends BaseWizardPage {

	public PageDeviceDiscoveryAlt(JsonNode pPageData, JsonNode pWizardData) { super(pPageData, pWizardData); }

	@Override
	public void createControls(Composite pParent) {
		super.createControls(pParent);
		
		// The same fill-and-grab GridData object is set on both the content pane and the group.
		GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		Composite mainComp = getmContentPane();
		mainComp.setLayoutData(tGridData);
		
		ToggleButtonGroup mainGroup = new ToggleButtonGroup(mainComp, SWT.NONE);
		mainGroup.setLayoutData(tGridData);
		
		// Each icon path is the application's "data" path with a relative suffix appended
		// directly; no separator is added here.
		Image img1 = new Image(mainComp.getDisplay(), FApp.App.getPath("data") + "images/wizard/search_32x32.png");
		Image img2 = new Image(mainComp.getDisplay(), FApp.App.getPath("data") + "images/wizard/search-plus_32x32.png");
		
		ToggleButton btn1 = new ToggleButton(mainGroup, SWT.RADIO, img1, "Automatic discovery <b>(recommended)</b>",
				"This software will check available ports for potential device candidates by scanning for supported protocols. The process can take several minutes depending on the amount of available ports and the existing device configuration.");
		ToggleButton btn2 = new ToggleButton(mainGroup, SWT.RADIO, img2, "Manual discovery <b>(advanced)</b>",
				"In a guided approach you have to specify the correct connection settings by yourself. If you want to configure any remote device over e.g. SMS or a third party application server, this is the way to go.");
		
		// The buttons are created with the group as parent and then registered with it, automatic
		// first.
		mainGroup.addButton(btn1);
		mainGroup.addButton(btn2);
	}
}
