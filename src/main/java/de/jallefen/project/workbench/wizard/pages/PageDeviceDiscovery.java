/*
 * Wizard page that offers automatic or manual device discovery as two radio buttons, each paired
 * with an HTML-styled caption and description. createControls sets up a two-column grid in the
 * base page's content pane: the left cell of each row holds the radio, and the right cell holds a
 * nested single-column composite with the caption above the description. getNextPage reads the
 * radio state to decide where the wizard goes next, so it depends on createControls having created
 * rbAuto.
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

public class PageDeviceDiscovery extends BaseWizardPage {

  /**
   * Package-private widget references that outlive createControls so getNextPage can query the
   * selection.
   */
  Button rbAuto;
  Button rbManual;

  public PageDeviceDiscovery(JsonNode pPageData, JsonNode pWizardData) {
    super(pPageData, pWizardData);
  }

  public void createControls ( Composite pParent ) {

    super.createControls(pParent);

    // Captions and descriptions are matched by index: 0 is the automatic row and 1 is the manual
    // row.
    String[] labelCaptions =
    {
      "Automatic discovery <b>(recommended)</b>",
      "Manual discovery <b>(advanced)</b>"
    };

    String[] labelDescriptions =
    {
      "This software will check available ports for potential device " +
      "candidates by scanning for supported protocols. The process can take " +
      "several minutes depending on the amount of available ports and the " +
      "existing device configuration.",

      "In a guided approach you have to specify the correct connection " +
      "settings by yourself. If you want to configure any remote device over " +
      "e.g. SMS or a third party application server, this is the way to go."
    };


    GridLayout lGLLayout = new GridLayout();
    // With two columns, children fill cells in creation order, so each row must create its radio
    // before its text composite or the cells shift.
    lGLLayout.numColumns = 2;
    lGLLayout.marginHeight = 0;
    lGLLayout.marginWidth = 0;
    lGLLayout.verticalSpacing = 15;

    GridData lGDData = new GridData(SWT.FILL, SWT.FILL, true, true);
    // Pushes the whole option grid 20 pixels below whatever BaseWizardPage places above the
    // content pane.
    lGDData.verticalIndent = 20;


    Composite lCPane = getContentPane();
    lCPane.setLayout(lGLLayout);
    lCPane.setLayoutData(lGDData);


    // create two composits in the 2 cell, adds the text and the label

    // ROW 1 // --------------------------------------------------------------

    // 1st cell (cell 1)

    GridData lGDCell1 = new GridData(SWT.LEFT, SWT.TOP, false, false);
    // A one-pixel downward nudge lines the radio up with the first text line in the neighbouring
    // cell.
    lGDCell1.verticalIndent = 1;

    rbAuto = new Button(lCPane, SWT.RADIO);

    // The radio carries no text because its visible label is rendered by the HtmlStyledText in the
    // next cell.
    rbAuto.setText("");
    rbAuto.setLayoutData(lGDCell1);


    // 2nd cell (cell 2)

    Composite lCCell2 = new Composite(lCPane, SWT.NONE);

    GridLayout    lGLCell2 = new GridLayout();
    lGLCell2.marginWidth   = 0;
    lGLCell2.marginHeight  = 0;
    lGLCell2.verticalSpacing = 5;

    // FILL with horizontal grab gives the SWT.WRAP texts a bounded width to wrap within, and the
    // indent separates them from the radio.
    GridData    lGDCell2 = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
    lGDCell2.horizontalIndent = 10;

    // Copies the pane's background so the nested composite does not show as a differently coloured
    // block.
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

    // Both radios are children of lCPane, so SWT treats them as one group and selecting one clears
    // the other.
    rbManual = new Button(lCPane, SWT.RADIO);

    rbManual.setText("");
    rbManual.setLayoutData(lGDCell3);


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


    // DEFAULTS

    rbAuto.setSelection(true);
  }


  /**
   * Returns AUTOMATIC_DEVICE_DISCOVERY while rbAuto is selected and MANUAL_DEVICE_DISCOVERY
   * otherwise. Because rbAuto is preselected, pressing Next without changing anything goes to
   * automatic discovery. pIdButton is not consulted.
   */
  public EWizardPageId getNextPage(WizardTargetButton pIdButton) {
    return rbAuto.getSelection() ? EWizardPageId.AUTOMATIC_DEVICE_DISCOVERY :
                                   EWizardPageId.MANUAL_DEVICE_DISCOVERY;
  }
}
