/*
 * Wizard page that lets the user pick a device model listed in data/devices.xml and checks that
 * choice against the device detected earlier in the wizard. createControls loads the XML through
 * getAvailableDevices and fills an editable combo with the sorted "hardware" attributes of the
 * lnx_devices elements. The OK button looks up the chosen entry's attributes and compares the name
 * with wizardData's "detected_device". A separate serial path, start, configures a port from
 * "selectedComPort", sends a version command, stores any "$Hardware:" reply text in holder, and
 * closes the port. getSelectedDeviceDetails depends on mDevicesDoc having been loaded first.
 */
package de.jallefen.project.workbench.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.plugins.wizard.pages.BaseWizardPage;
import de.jallefen.serialport.ECommandResult;
import de.jallefen.serialport.FCommandAnswer;
import de.jallefen.serialport.FCommandManager;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.serialport.serial.EBaudRates;
import de.jallefen.serialport.serial.FSerialPort;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageManualDeviceSelection extends BaseWizardPage {

  private Combo deviceCombo;
  private Label selectDeviceLabel;
  private FSerialPort port;

  /**
   * Set by the OK button to one name = "value" line per attribute of the matched element, or to a
   * not-found or error message.
   */
  private String selectedDeviceCarrierDetails;

  /**
   * Parsed devices.xml, shared by the list builder and the details lookup; it stays null if the
   * first load fails.
   */
  private Document mDevicesDoc;

  private final JsonNode wizardData;

  /**
   * Holds the text after "$Hardware:" from the last matching serial line, or "Port is in use" when
   * opening failed with that message.
   */
  private  String holder;

  /**
   * After OK, holds the selected name on a match or a fixed mismatch message otherwise.
   */
  private String compared_holder = "";


  public PageManualDeviceSelection(JsonNode pPageData, JsonNode pWizardData) {
    super(pPageData, pWizardData);

    this.wizardData = pWizardData;
  }

  public void createControls(Composite pParent) {
    super.createControls(pParent);
    GridLayout lGLLayout = new GridLayout();
    lGLLayout.numColumns = 2;
    lGLLayout.marginHeight = 0;
    lGLLayout.marginWidth = 0;
    lGLLayout.verticalSpacing = 15;

    GridData lGDData = new GridData(SWT.FILL, SWT.FILL, true, true);
    lGDData.verticalIndent = 20;

    Composite lCPane = getContentPane();
    lCPane.setLayout(lGLLayout);
    lCPane.setLayoutData(lGDData);
    lCPane.setBackground(lCPane.getBackground());

    lCPane = getContentPane();
    lCPane.setLayout(lGLLayout);
    lCPane.setLayoutData(lGDData);
    lCPane.setBackground(lCPane.getBackground());

    selectDeviceLabel = new Label(lCPane, SWT.NONE);
    selectDeviceLabel.setText("Select Device :");
    selectDeviceLabel.setFont(new Font(selectDeviceLabel.getDisplay(),
        selectDeviceLabel.getFont().getFontData()[0].getName(),
        selectDeviceLabel.getFont().getFontData()[0].getHeight(), SWT.BOLD));
    selectDeviceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    selectDeviceLabel.setVisible(false);

    // DROP_DOWN without READ_ONLY lets the user type a name that is not in the list, in which case
    // the details lookup returns its not-found text.
    deviceCombo = new Combo(lCPane, SWT.DROP_DOWN);
    deviceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    SelectionAdapter radioSelectionListener = new SelectionAdapter() {

    };
    deviceCombo.setEnabled(true);
    selectDeviceLabel.setVisible(true);
    // This call also loads mDevicesDoc as a side effect, so it must run before any OK click uses
    // the document.
    String[] deviceList = getAvailableDevices();
    deviceCombo.setItems(deviceList);

    deviceCombo.addSelectionListener(radioSelectionListener);

    Button okButton = new Button(lCPane, SWT.PUSH);
    okButton.setText("OK");
    okButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    okButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        String selectedDevice = deviceCombo.getText();
        selectedDeviceCarrierDetails = getSelectedDeviceDetails(selectedDevice);

        // Requires an earlier page to have stored "detected_device", because Jackson's get returns
        // null for a missing key.
        String oldDevice = wizardData.get("detected_device").asText();
        System.out.println("detected_device "+oldDevice );
        // The stored value is compared with a leading space added, so selecting "X" matches only a
        // stored " X".
        String selectedDeviceWithSpace = " " + selectedDevice;
        if (selectedDeviceWithSpace.equals(oldDevice)) {
          System.out.println(selectedDeviceWithSpace + " = " + oldDevice);
          compared_holder = selectedDevice;
        } else {
          compared_holder = "Device selected doesn't match detected";
          System.out.println(compared_holder);
        }

        System.out.println("selected_device " + selectedDeviceWithSpace);
        System.out.println("Selected lnx_devices details:\n" + selectedDeviceCarrierDetails);
      }
    });
  }

  public String comportselector() {
	  // Reads the key written by PageSerialPortSelection's combo listener, so the same missing-key
	  // precondition applies.
	  return wizardData.get("selectedComPort").asText();
  }

  private void loadDeviceDoc() {
    try {
      String selectedComPort = comportselector();
      // A relative path, so it is resolved against the process working directory.
      String xmlFilePath = "data/devices.xml";
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities from the device list
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setXIncludeAware(false);
      // Entity references are kept as nodes instead of being replaced by their replacement text.
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      mDevicesDoc = builder.parse(new File(xmlFilePath));

      System.out.println("Selected COM Port from previous Page: " + selectedComPort);
    } catch (Exception e) {
      // On failure mDevicesDoc keeps its previous value, so on a first load getAvailableDevices
      // fails on the null document and returns its error entry.
      e.printStackTrace();
    }
  }

  public void port_setter() {
	  // Each call replaces the port field with a fresh, unopened FSerialPort configured for 115200
	  // baud.
	  port = new FSerialPort();
	  String selectedComPort = comportselector();
	  try {
		  port.setPortName(selectedComPort);
		  port.getSettings().setPortName(selectedComPort);
		  port.getSettings().setBaudRate(EBaudRates.BR_115200);
	  } catch (NumberFormatException ee1) {
		  ee1.printStackTrace();
	  }
	  // Splits incoming data on CRLF and drops the last two characters of each string; if a string
	  // arrives as "$Hardware:ABC\r\n", parseStringData receives "$Hardware:ABC".
	  FParserSeparator lParserString = new FParserSeparator("\r\n") {
		  @Override
		  public void useString(String pString) {
			  parseStringData(pString.substring(0, pString.length() - 2));
		  }
	  };
      FLink lLinkString = new FLink();
      lLinkString.addConsumer(lParserString);
      // Clears any existing consumers before attaching, so incoming lines reach only this parser.
      port.getUpLink().detachAll();
      port.getUpLink().attach(lLinkString);
  }

  public void parseStringData(String pData) {
	if (pData.contains("$Hardware:")) {
	  System.out.println(pData);
	  int x = pData.indexOf("$Hardware:");
	  if (x != -1) {
	  // Keeps everything after the marker; for example, "v1 $Hardware:ABC" sets holder to "ABC".
	  holder = pData.substring(x + "$Hardware:".length());
	  System.out.println(holder);
	  }
	}
  }

  public void openDevicePort(FSerialPort port) throws Exception {
    // Opens only when not already connected, so calling this twice does not reopen the port.
    if (!port.portIsConnected()) {
      port.openPort();
    }
  }

  public boolean closeDevicePort(FSerialPort port) throws Exception {
    // Returns true straight away if the port is already closed; otherwise it returns closePort's
    // result.
    return !port.portIsConnected() || port.closePort();
  }
  
  
  public void start() {
	port_setter();
	System.out.println("start");
	try {
      openDevicePort(port);
    } catch (Exception ex) {
      String lErrorMessage = ex.getMessage();
      ex.printStackTrace();
      // getMessage can be null, so it is checked before the substring test.
      if (lErrorMessage != null && lErrorMessage.contains("Port is in use")) {
        System.err.println("Port is in use: " + lErrorMessage);
        holder = "Port is in use";
      } else {
        ex.printStackTrace();
      }
    }
	FCommandManager lCM = new FCommandManager(port);
	String lCommand = "msg.version.complete.ext";
	// Sends the version command with a 5000 ms timeout; replies arrive through the parser attached
	// in port_setter, and only the result code is printed here.
	FCommandAnswer lAnswer = lCM.send(lCommand, 5000L, TimeUnit.MILLISECONDS);
	ECommandResult  answer = lAnswer.getResult();
	System.out.println(answer);
	// The port is opened anew on each call, so it is closed again here.
	try {
      closeDevicePort(port);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
}

  private String[] getAvailableDevices() {
    try {
      loadDeviceDoc();
      NodeList deviceElements = mDevicesDoc.getElementsByTagName("lnx_devices");
      String[] deviceNames = new String[deviceElements.getLength()];
      for (int i = 0; i < deviceElements.getLength(); i++) {
        Element deviceElement = (Element) deviceElements.item(i);
        String hardware = deviceElement.getAttribute("hardware");
        deviceNames[i] = hardware;
      }
      // Sorting makes the combo order alphabetical regardless of the order in the file; duplicate
      // names are kept.
      Arrays.sort(deviceNames);
      return deviceNames;
    } catch (Exception e) {
      e.printStackTrace();
      // On any failure the combo gets this single message as its only item.
      return new String[] { "Error loading lnx_devices data" };
    }
  }

  /**
   * Linear scan that stops at the first element whose hardware attribute equals the name exactly.
   * It emits every attribute of that element in the order of the DOM's NamedNodeMap, for example
   * hardware = "X".
   */
  private String getSelectedDeviceDetails(String selectedDevice) {
    try {
      NodeList deviceElements = mDevicesDoc.getElementsByTagName("lnx_devices");
      for (int i = 0; i < deviceElements.getLength(); i++) {
        Element deviceElement = (Element) deviceElements.item(i);
        String hardware = deviceElement.getAttribute("hardware");
        if (hardware.equals(selectedDevice)) {
          NamedNodeMap attributes = deviceElement.getAttributes();
          StringBuilder details = new StringBuilder();
          for (int j = 0; j < attributes.getLength(); j++) {
            Node attribute = attributes.item(j);
            details.append(attribute.getNodeName()).append(" = \"").append(attribute.getNodeValue()).append("\"\n");
          }
          return details.toString();
        }
      }
      // Reached for typed text or any name without an exact match.
      return "Selected lnx_devices not found";
    } catch (Exception e) {
      e.printStackTrace();
      return "Error loading lnx_devices data";
    }
  }
}
