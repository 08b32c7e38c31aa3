/*
 * Alternative layout for the discovery choice that shows the same two options as icon-bearing
 * ToggleButtons inside a ToggleButtonGroup instead of plain radios. Both icons are loaded from
 * images/wizard beneath the application's "data" path. The page keeps no reference to the buttons
 * and does not override getNextPage, so this class records no selection.
 */
package de.jallefen.project.workbench.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.app.FApp;
import de.jallefen.plugins.wizard.pages.BaseWizardPage;
import de.jallefen.project.workbench.wizard.ui.ToggleButton;
import de.jallefen.project.workbench.wizard.ui.ToggleButtonGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class PageDeviceDiscoveryAlt extends BaseWizardPage
{
  public PageDeviceDiscoveryAlt(JsonNode pPageData, JsonNode pWizardData)
  {
    super(pPageData, pWizardData);
  }

  public void createControls(Composite pParent)
  {
    super.createControls(pParent);


    // A single GridData object serves as layout data for both the content pane and the group, so
    // any change to it affects both.
    GridData    lGDData = new GridData(SWT.FILL, SWT.FILL, true, true);

    Composite lCPane = getContentPane();
    lCPane.setLayoutData(lGDData);


    ToggleButtonGroup lTBGGroup = new ToggleButtonGroup(lCPane, SWT.NONE);

    lTBGGroup.setLayoutData(lGDData);

    // The path is built by plain concatenation, so the value returned by getPath("data") must
    // already end with a separator.
    Image   lIImage1 = new Image(lCPane.getDisplay(), FApp.App.getPath("data")
      + "images/wizard/search_32x32.png");

    Image   lIImage2 = new Image(lCPane.getDisplay(), FApp.App.getPath("data")
      + "images/wizard/search-plus_32x32.png");

    // Each button is created with the group as its SWT parent and is also registered through
    // addButton below.
    ToggleButton  lTBTButton1 = new ToggleButton(lTBGGroup, SWT.RADIO, lIImage1,
      "Automatic discovery <b>(recommended)</b>",
      "This software will check available ports for potential device " +
      "candidates by scanning for supported protocols. The process can " +
      "take several minutes depending on the amount of available ports " +
      "and the existing device configuration.");

    ToggleButton  lTBTButton2 = new ToggleButton(lTBGGroup, SWT.RADIO, lIImage2,
      "Manual discovery <b>(advanced)</b>",
      "In a guided approach you have to specify the correct connection " +
      "settings by yourself. If you want to configure any remote device " +
      "over e.g. SMS or a third party application server, this is the way " +
      "to go.");

    // Registration follows display order, with automatic discovery first and manual second.
    lTBGGroup.addButton(lTBTButton1);
    lTBGGroup.addButton(lTBTButton2);
  }
}
