/*
 * Lets the user pick the cellular access point name in one of two ways, by reading it from the
 * device or by choosing a carrier from a local XML list, and records the choice in StorageObject.
 * The automatic radio button runs getAutomatic, which routes the shared port's incoming lines to
 * parseStringData, sends a configuration read and returns whatever autoApnholder holds afterwards.
 * The manual button fills the combo with the sorted carrier names from the XML file. The OK button
 * looks up the carrier's attributes and stores the combo text under "APN". onNext closes the port,
 * and onPrevious clears the APN remembered for the current port.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.serialport.FCommandAnswer;
import de.jallefen.serialport.FCommandManager;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.serialport.serial.FSerialPort;
import de.jallefen.view.widgets.HtmlStyledText;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageApnSelection extends BaseWizardPage {

	private Button automaticSelectionButton;
	private Button manualSelectionButton;
	private Combo apnCombo;
	private HtmlStyledText selectApnLabel;
	private String selectedApnCarrierDetails;
	private Document mAPNDoc;
	private final JsonNode wizardData;

	private FSerialPort port;
	public String autoApnholder = "";
	/**
	 * Starts from StorageObject.comPort(), but createControls and onNext overwrite it with the
	 * wizard's "selectedComPort", and the port lookups use that value.
	 */
	private String selectedComPort = StorageObject.comPort();
	private final Map<String, String> apnToPortMap = new HashMap<>();

	 FLogger mLogger =  FLoggerFactory.getLogger(getClass());
	private Map<String, FSerialPort> PortsAndInstance = StorageObject.dictInst();

	public PageApnSelection(JsonNode pageData, JsonNode wizardData) {
		super(pageData, wizardData);
		this.wizardData = wizardData;
	}

	@Override
	public void createControls(Composite pParent) {
		super.createControls(pParent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 15;

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalIndent = 40;

		Composite container = getmContentPane();
		container.setLayout(gridLayout);
		container.setLayoutData(gridData);

		automaticSelectionButton = new Button(container, SWT.RADIO);
		automaticSelectionButton.setText("Automatic Selection");
		automaticSelectionButton.setBackground(FColors.WHITE);

		manualSelectionButton = new Button(container, SWT.RADIO);
		manualSelectionButton.setText("Manual Selection");
		manualSelectionButton.setBackground(FColors.WHITE);

		// Label for APN selection
		selectApnLabel = new HtmlStyledText(container, SWT.NONE);
		selectApnLabel.setHtmlText("Access Point Name (APN):");
		selectApnLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		selectApnLabel.setVisible(true);

		apnCombo = new Combo(container, SWT.DROP_DOWN);
		GridData apnComboGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		apnComboGridData.widthHint = 175;
		apnCombo.setLayoutData(apnComboGridData);
		// Stays disabled until manual mode is chosen; in automatic mode the combo only displays
		// the value read from the device.
		apnCombo.setEnabled(false);

		SelectionAdapter radioSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.widget == automaticSelectionButton) {
					apnCombo.setEnabled(false);
					selectApnLabel.setVisible(true); // Show "Select APN" label
					// getAutomatic blocks until the command's answer arrives or the 5000 ms
					// timeout passes, and only then is the combo text set.
					String autoApn = getAutomatic();
					apnCombo.setText(autoApn);
				} else if (e.widget == manualSelectionButton) {
					apnCombo.setEnabled(true);
					selectApnLabel.setVisible(true); // Show "Select APN" label
					String[] apnList = getAvailableAPNS();
					// The carrier list is reread from the XML file each time the manual button is
					// selected.
					apnCombo.setItems(apnList);
				}

			}
		};

		automaticSelectionButton.addSelectionListener(radioSelectionListener);
		manualSelectionButton.addSelectionListener(radioSelectionListener);

		selectedComPort = wizardData.get("selectedComPort").asText();

		Button okButton = new Button(container,SWT.PUSH);
		okButton.setText("OK");
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (manualSelectionButton.getSelection()) {
					String selectedApn = apnCombo.getText();
					// The details lookup uses mAPNDoc, which only loadAPNDoc fills. If manual mode
					// was never chosen, the lookup throws inside its own try and the details
					// become "Error loading APN data".
					selectedApnCarrierDetails = getSelectedAPNDetails(selectedApn);
				} else if (automaticSelectionButton.getSelection()) {
					String autoApn = apnCombo.getText();
					selectedApnCarrierDetails = getSelectedAPNDetails(autoApn);
				}
				// The chosen APN goes where the configurator and the template read it.
				StorageObject.setAPNsetupNode("APN", apnCombo.getText());
			}
		});
	}

	private void loadAPNDoc() {
		try {
			// A relative path, so File resolves it against the process working directory.
			String xmlFilePath = "data/defaults/apn/apn.xml";
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			mAPNDoc = builder.parse(new File(xmlFilePath));
		} catch (Exception ex) {
			// On failure mAPNDoc keeps its previous value, which is null if no load has succeeded.
			// The lookups that follow then fail inside their own catch blocks.
			ex.printStackTrace();
		}
	}

	private String[] getAvailableAPNS() {
		try {
			loadAPNDoc();
			NodeList apnElements = mAPNDoc.getElementsByTagName("apn");
			// The array has one slot per apn element. Arrays.sort then orders the names by
			// case-sensitive string order, so "Zeta" sorts before "alpha".
			String[] apnNames = new String[apnElements.getLength()];
			for (int i = 0; i < apnElements.getLength(); i++) {
				Element apnElement = (Element) apnElements.item(i);
				String carrier = apnElement.getAttribute("carrier");
				apnNames[i] = carrier;
			}

			// Sort the APN names alphabetically
			Arrays.sort(apnNames);

			return apnNames;
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure this error text becomes the only item in the combo.
			return new String[] { "Error loading APN data" };
		}
	}

	private String getSelectedAPNDetails(String selectedApn) {
		try {
			NodeList apnElements = mAPNDoc.getElementsByTagName("apn");

			for (int i = 0; i < apnElements.getLength(); i++) {
				Element apnElement = (Element) apnElements.item(i);
				String carrier = apnElement.getAttribute("carrier");

				// The first element whose carrier equals the text exactly wins. Each of its
				// attributes is appended as name = "value" followed by a newline.
				if (carrier.equals(selectedApn)) {
					NamedNodeMap attributes = apnElement.getAttributes();
					StringBuilder details = new StringBuilder();

					for (int j = 0; j < attributes.getLength(); j++) {
						Node attribute = attributes.item(j);
						details.append(attribute.getNodeName()).append(" = \"")
								.append(attribute.getNodeValue()).append("\"\n");
					}
					return details.toString();
				}
			}

			// An unmatched name yields this fixed text rather than null.
			return "Selected APN not found";
		} catch (Exception ex) {
			ex.printStackTrace();
			return "Error loading APN data";
		}
	}

	/**
	 * Looks up the shared port for selectedComPort and replaces every consumer on its upstream
	 * link with a line splitter that feeds parseStringData.
	 */
	public void port_setter() {
		PortsAndInstance = StorageObject.dictInst();
		port = PortsAndInstance.get(selectedComPort);

		FParserSeparator stringParser = new FParserSeparator("\r\n") {
			@Override
			public void useString(String pString) {
				// Cuts the two-character "\r\n" separator from the end of each line.
				parseStringData(pString.substring(0, pString.length() - 2));
			}
		};

		FLink link = new FLink();
		link.addConsumer(stringParser);
		mLogger.info(String.valueOf(port));
		port.getUpLink().detachAll();
		port.getUpLink().attach(link);
	}

	public void parseStringData(String pData) {
		try {
			if (pData.contains("$GPRS.APN")) {

				int index = pData.indexOf("$GPRS.APN");
				if (index != -1) {
					// Keeps the text after "$GPRS.APN=". For example, the line "$GPRS.APN=web"
					// gives index 0 and substring(10), which is "web". The value goes into the
					// wizard data, and the map's string form, such as "{COM3=web}", is stored
					// under "apnToPortMap".
					autoApnholder = pData.substring(index + "$GPRS.APN=".length());
					((ObjectNode) wizardData).put("APN", autoApnholder);
					apnToPortMap.put(selectedComPort, autoApnholder);
					((ObjectNode) wizardData).put("apnToPortMap", String.valueOf(apnToPortMap));
				}
			}
		} catch (Exception ex) {
			// If an exception is thrown here, this message replaces the holder, and getAutomatic
			// returns the message as the APN.
			autoApnholder = "unable to detect APN";
		}
	}

	private String getAutomatic() {
		port_setter();

		FCommandManager cmdManager = new FCommandManager(port);
		String cmd = "Cnf.get,GPRS.APN";
		// The reply reaches parseStringData through the link that port_setter attached. The return
		// value is whatever parseStringData stored before send returned; if no matching line
		// arrived, it is the previous value, which is "" at first.
		FCommandAnswer answer = cmdManager.send(cmd, 5000, TimeUnit.MILLISECONDS);
		answer.getResult();
		return autoApnholder;
	}

	public void getAPN() {
		String apn = getAutomatic();
		// Also publishes the value read from the device through StorageObject.
		StorageObject.setAPN(apn);
		mLogger.info(apn);
	}

	@Override
	public boolean onNext() {
		selectedComPort = wizardData.get("selectedComPort").asText();
		PortsAndInstance = StorageObject.dictInst();
		port = PortsAndInstance.get(selectedComPort);
		// A failed close only shows a dialog. The method still returns true either way.
		if (selectedComPort != null && !selectedComPort.isEmpty()) {
			try {
				port.closePort();
			} catch (Exception e) {
				MessageDialog.openError(null, "Tried closing open port ", selectedComPort + " System error unable to close the port");
			}
		}
		return  true;
	}

	@Override
	public boolean onPrevious() {
		// Resets the held APN and writes the empty value back for the current port, so the wizard
		// data no longer carries the earlier reading.
		autoApnholder = "";
		apnToPortMap.put(selectedComPort, autoApnholder);
		((ObjectNode) wizardData).put("apnToPortMap", String.valueOf(apnToPortMap));
		return true;
	}
}
