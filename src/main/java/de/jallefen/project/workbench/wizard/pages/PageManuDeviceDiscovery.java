/*
 * Wizard page for choosing how a manually configured device is reached: over a serial port, by
 * SMS, or through an application server. Each option is a radio button next to an HTML-styled
 * caption and description. The layout repeats the discovery page: a two-column grid in which every
 * row adds a radio and then a nested composite holding its two texts. Only the serial option is
 * enabled, and it is preselected. getNextPage ignores the radios and always routes to serial port
 * selection.
 */
package de.jallefen.project.workbench.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.plugins.wizard.WizardTargetButton;
import de.jallefen.plugins.wizard.pages.BaseWizardPage;
import de.jallefen.plugins.wizard.pages.EWizardPageId;
import de.jallefen.view.widgets.HtmlStyledText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class PageManuDeviceDiscovery extends BaseWizardPage {

  /**
   * Package-private references to the three radios; nothing in this class reads them after
   * createControls returns.
   */
  Button rbSerial;
  Button rbSMS;
  Button rbApp;

  public PageManuDeviceDiscovery(JsonNode pPageData, JsonNode pWizardData) {
    super(pPageData, pWizardData);
  }

  public void createControls(Composite pParent) {

    super.createControls(pParent);

    // Index i of labelCaptions and labelDescriptions belongs to row i+1: 0 is serial, 1 is SMS and
    // 2 is the application server.
    String[] labelCaptions =
    {
      "Device is connected to a <b>serial port</b>",
      "Device is accessible by <b>SMS</b>",
      "Device is connected to an <b>application server</b>"
    };

    String[] labelDescriptions =
    {
      "Scans all available serial ports. Does " +
      "not check for connected devices though. <b>Attention:</b> Please make sure the device is connected turn on",

      "The communication with the device occurs purely by SMS. <b>Attention:</b> " +
      "The device needs to be reachable over the normal GSM network.",

      "All device communication is done through the connected server."
    };


    GridLayout lGLLayout = new GridLayout();
    // Two columns means each row must add its radio and then its text composite; a new option
    // needs both widgets, in that order.
    lGLLayout.numColumns = 2;
    lGLLayout.marginHeight = 0;
    lGLLayout.marginWidth = 0;
    lGLLayout.verticalSpacing = 15;

    GridData lGDData = new GridData(SWT.FILL, SWT.FILL, true, true);
    lGDData.verticalIndent = 20;


    Composite lCPane = getContentPane();
    lCPane.setLayout(lGLLayout);
    lCPane.setLayoutData(lGDData);


    // create two composits in the 2 cell, adds the text and the label

    // ROW 1 // --------------------------------------------------------------

    // 1st cell (cell 1)

    GridData    lGDCell1 = new GridData(SWT.LEFT, SWT.TOP, false, false);
    // The one-pixel indent lines the radio up with the caption's first line in the next cell.
    lGDCell1.verticalIndent = 1;

    // All three radios share lCPane as their parent, so SWT keeps at most one of them selected.
    rbSerial = new Button(lCPane, SWT.RADIO);

    rbSerial.setText("");
    rbSerial.setLayoutData(lGDCell1);


    // 2nd cell (cell 2)

    Composite lCCell2 = new Composite(lCPane, SWT.NONE);

    GridLayout    lGLCell2 = new GridLayout();
    lGLCell2.marginWidth   = 0;
    lGLCell2.marginHeight  = 0;
    lGLCell2.verticalSpacing = 5;

    // Horizontal grab plus FILL gives the wrapping texts a width limit, and the 10-pixel indent
    // separates them from the radio.
    GridData    lGDCell2 = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
    lGDCell2.horizontalIndent = 10;

    // Copies the pane's background so the row composite blends in with it.
    lCCell2.setBackground(lCPane.getBackground());
    lCCell2.setLayout(lGLCell2);
    lCCell2.setLayoutData(lGDCell2);


    HtmlStyledText  lHSTSetting1 =  new HtmlStyledText(lCCell2, SWT.WRAP);
    lHSTSetting1.setHtmlText(labelCaptions[0]);
    lHSTSetting1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    HtmlStyledText  lHSTSetting2 =  new HtmlStyledText(lCCell2, SWT.WRAP);
    lHSTSetting2.setHtmlText(labelDescriptions[0]);
    lHSTSetting2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));


    // ROW 2 // -------------------------------------------------------------

    // 1st cell (cell 1)

    GridData    lGDCell3 = new GridData(SWT.LEFT, SWT.TOP, false, false);
    lGDCell3.verticalIndent = 1;

    rbSMS = new Button(lCPane, SWT.RADIO);

    rbSMS.setText("");
    rbSMS.setLayoutData(lGDCell3);
    // Disabled, so the SMS row is displayed but cannot be chosen.
    rbSMS.setEnabled(false);

    // 2nd cell (cell 2)

    Composite lCCell4 = new Composite(lCPane, SWT.NONE);

    GridLayout    lGLCell4      = new GridLayout();
    lGLCell4.marginWidth        = 0;
    lGLCell4.marginHeight       = 0;
    lGLCell4.verticalSpacing    = 5;

    GridData    lGDCell4            = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
    lGDCell4.horizontalIndent       = 10;

    lCCell4.setBackground(lCPane.getBackground());
    lCCell4.setLayout(lGLCell4);
    lCCell4.setLayoutData(lGDCell4);

    HtmlStyledText  lHSTSetting3 =  new HtmlStyledText(lCCell4, SWT.WRAP);
    lHSTSetting3.setHtmlText(labelCaptions[1]);
    lHSTSetting3.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    HtmlStyledText  lHSTSetting4 =  new HtmlStyledText(lCCell4, SWT.WRAP);
    lHSTSetting4.setHtmlText(labelDescriptions[1]);
    lHSTSetting4.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    // ROW 3 // -------------------------------------------------------------

    // 1st cell (cell 1)

    GridData    lGDCell5 = new GridData(SWT.LEFT, SWT.TOP, false, false);
    lGDCell5.verticalIndent = 1;

    rbApp = new Button(lCPane, SWT.RADIO);

    rbApp.setText("");
    rbApp.setLayoutData(lGDCell5);
    // The application-server row is likewise shown but not selectable, which leaves serial as the
    // only option the user can pick.
    rbApp.setEnabled(false);

    // 2nd cell (cell 2)

    Composite lCCell6 = new Composite(lCPane, SWT.NONE);

    GridLayout    lGLCell6      = new GridLayout();
    lGLCell6.marginWidth        = 0;
    lGLCell6.marginHeight       = 0;
    lGLCell6.verticalSpacing    = 5;

    GridData    lGDCell6            = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
    lGDCell6.horizontalIndent       = 10;

    lCCell6.setBackground(lCPane.getBackground());
    lCCell6.setLayout(lGLCell6);
    lCCell6.setLayoutData(lGDCell6);

    HtmlStyledText  lHSTSetting5 =  new HtmlStyledText(lCCell6, SWT.WRAP);
    lHSTSetting5.setHtmlText(labelCaptions[2]);
    lHSTSetting5.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    HtmlStyledText  lHSTSetting6 =  new HtmlStyledText(lCCell6, SWT.WRAP);
    lHSTSetting6.setHtmlText(labelDescriptions[2]);
    lHSTSetting6.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));


    // DEFAULTS

    rbSerial.setSelection(true);

  }

  /**
   * Returns SERIAL_PORT_SELECTION whatever the radio state is, and pIdButton is unused.
   */
  @Override
  public EWizardPageId getNextPage(WizardTargetButton pIdButton) {

    return EWizardPageId.SERIAL_PORT_SELECTION;
  }
}
