/*
 * Wizard page that lists the serial port names reported by FSerialPort in a read-only drop-down
 * and opens the chosen port when the user presses Next. Each user selection is written into the
 * shared wizard JSON under "selectedComPort", which PageManualDeviceSelection later reads back.
 * The selection listener casts wizardData to ObjectNode, so the wizard data passed in must be a
 * mutable object node. onNext reads comPortCombo, so createControls has to run before it.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.serialport.serial.EBaudRates;
import de.jallefen.serialport.serial.FSerialPort;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PageSerialPortSelection extends BaseWizardPage {
  private Combo comPortCombo;
  /**
   * Kept as a field because the anonymous listener writes into it long after the constructor
   * returns.
   */
  private JsonNode wizardData;

  public PageSerialPortSelection(JsonNode pPageData, JsonNode pWizardData) {
    super(pPageData, pWizardData);
    this.wizardData = pWizardData;
  }

  @Override
  public void createControls(Composite pParent) {
    super.createControls(pParent);

    GridLayout lGLLayout = new GridLayout();
    lGLLayout.numColumns = 2;
    lGLLayout.marginHeight = 0;
    lGLLayout.marginWidth = 0;
    lGLLayout.verticalSpacing = 15;

    GridData lGDData = new GridData(SWT.FILL, SWT.FILL, true, true);
    lGDData.verticalIndent = 40;

    Composite lContentPane = getContentPane();
    lContentPane.setLayout(lGLLayout);
    lContentPane.setLayoutData(lGDData);

    Label    label = new Label(lContentPane, SWT.NONE);
    label.setText("Select COM Port:");
    // Derives a bold variant from the label's first FontData, keeping the platform's default face
    // and height.
    label.setFont(new Font(label.getDisplay(),
        label.getFont().getFontData()[0].getName(),
        label.getFont().getFontData()[0].getHeight(), SWT.BOLD));
    label.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

    // READ_ONLY lets the user pick only from the listed port names, so getText returns either one
    // of them or an empty string.
    comPortCombo = new Combo(lContentPane, SWT.DROP_DOWN | SWT.READ_ONLY);
    comPortCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    String[] comPorts = getAvailableComPorts();
    comPortCombo.setItems(comPorts);

    // Fires only when the user actually picks an entry, so if the user never chooses a port this
    // page does not write "selectedComPort".
    comPortCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        String selectedComPort = comPortCombo.getText();
        System.out.println("Selected COM Port: " + selectedComPort);
        ((ObjectNode) wizardData).put("selectedComPort", selectedComPort);
      }
    });
  }

  /**
   * Opens the chosen port at 115200 baud, as the automatic discovery does, and keeps it in
   * StorageObject, where detection and APN look it up by name.
   */
  @Override
  public boolean onNext() {
    FSerialPort tPort = new FSerialPort();
    tPort.getSettings().setPortName(comPortCombo.getText());
    tPort.getSettings().setBaudRate(EBaudRates.BR_115200);
    try {
      tPort.openPort();
    } catch (Exception e) {
      // Returning false after the dialog keeps the wizard on this page so the user can choose
      // another port.
      MessageDialog.openError(null, "Error ", "Cannot open the port " + comPortCombo.getText());
      return false;
    }
    // The port name is the key, so choosing the same port again replaces the earlier stored
    // instance.
    StorageObject.setObject(comPortCombo.getText(), tPort);
    return true;
  }

  private String[] getAvailableComPorts() {
    return FSerialPort.getPortNames();
  }

}
