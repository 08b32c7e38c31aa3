package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.view.widgets.HtmlStyledText;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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

/**
 * Lets the user pick a device from the XML list and checks it against the device stored in the
 * wizard data.
 */
public class PageManualDeviceSelection extends BaseWizardPage {
    private Combo mDeviceCombo;
    private String mSelectedDeviceCarrierDetails;
    private Document mDevicesDoc;
    /**
     * A reference to the shared wizard data is kept so selections can be written back into it.
     */
    private final JsonNode mWizardData;
    private String mComparedHolder = "";  // Result of comparing the selected device with the detected device
    private String mSelectedDevice;  // Tracks the selected device

    public PageManualDeviceSelection(JsonNode pPageData, JsonNode pWizardData) {
        super(pPageData, pWizardData);
        this.mWizardData = pWizardData;
    }

    @Override
    public void createControls(Composite pParent) {
        super.createControls(pParent);

        // Layout for the main container
        GridLayout tGridLayout = new GridLayout();
        tGridLayout.numColumns = 2;
        tGridLayout.marginHeight = 0;
        tGridLayout.marginWidth = 0;
        tGridLayout.verticalSpacing = 15;

        GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tGridData.verticalIndent = 20;

        Composite tContainer = getmContentPane();
        tContainer.setLayout(tGridLayout);
        tContainer.setLayoutData(tGridData);

        // Label for the device combo box
        HtmlStyledText tSelectDeviceLabel = new HtmlStyledText(tContainer, SWT.NONE);
        tSelectDeviceLabel.setHtmlText("Device :");
        GridData tLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        tSelectDeviceLabel.setLayoutData(tLabelGridData);

        // Create the device combo box
        mDeviceCombo = new Combo(tContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
        // A fixed width hint stops long hardware names from widening the layout.
        GridData tAPNComboGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        tAPNComboGridData.widthHint = 175;
        mDeviceCombo.setLayoutData(tAPNComboGridData);

        // No-op selection listener
        SelectionAdapter tRadioSelectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            }
        };

        // Populate the device combo box with available device names
        String[] tDeviceList = getAvailableDevices();
        // Items are replaced each time controls are created, with the sorted hardware names.
        mDeviceCombo.setItems(tDeviceList);

        // Restore the selected device if previously selected
        if (mSelectedDevice != null && !mSelectedDevice.isEmpty()) {
            // Restoring only works if the saved text matches an item, since the combo is
            // read-only.
            mDeviceCombo.setText(mSelectedDevice);  // Set the previously selected device
        }

        mDeviceCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                mSelectedDevice = mDeviceCombo.getText();  // Update selected device value
                ((ObjectNode) mWizardData).put("selectedDevice", mSelectedDevice);  // Store in wizardData
            }
        });

        mDeviceCombo.addSelectionListener(tRadioSelectionListener);

         // Create the OK button to compare the selected device with the detected device
        Button tOKButton = new Button(tContainer, SWT.PUSH);
        tOKButton.setText("OK");
        GridData tOKGridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        tOKButton.setLayoutData(tOKGridData);

        // OK Button listener to retrieve details of the selected device and compare with the detected device
        tOKButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String tSelectedDevice = mDeviceCombo.getText();
                mSelectedDeviceCarrierDetails = getSelectedDeviceDetails(tSelectedDevice);

                // Retrieve the detected device from wizardData
                String tOldDevice = mWizardData.get("DetectedDevice").asText();
                String tSelectedDevice1 = " " + tSelectedDevice;  // The detected device value carries a leading space
                
                // Compare selected device with detected device
                if (tSelectedDevice1.equals(tOldDevice)) {
                	mComparedHolder = tSelectedDevice;
                } else {
                	mComparedHolder = "Device selected doesn't match detected";
                }
            }
        });
    }
    
    /**
     * Returns the selectedComPort entry from the wizard data; throws if that entry is absent.
     */
    public String comportselector() {
    	return mWizardData.get("selectedComPort").asText();
    }

    // Load the device list XML
    private void loadDeviceDoc() {
        try {
        	
        	// The returned port value is not used by the loader.
        	comportselector();
        	
            // Relative path, so it is resolved against the process working directory.
            String tXMLFilePath  = "data/devices.xml";
            
			DocumentBuilderFactory tFactory = DocumentBuilderFactory.newInstance();
            // External general and parameter entities are turned off before parsing the device
            // file.
            tFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            tFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder tBuilder = tFactory.newDocumentBuilder();
            mDevicesDoc = tBuilder.parse(new File(tXMLFilePath));                        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
        // Method to retrieve available Device Names from devices.xml
    private String[] getAvailableDevices() {
        try {
            loadDeviceDoc();  // Load the XML document

            // Get all <lnx_devices> elements
            NodeList tDeviceElements = mDevicesDoc.getElementsByTagName("lnx_devices");
            // Elements lacking a hardware attribute give an empty string, which sorts first.
            String[] tDeviceNames = new String[tDeviceElements.getLength()];

            for (int i = 0; i < tDeviceElements.getLength(); i++) {
                Element tDeviceElement = (Element) tDeviceElements.item(i);
                String tHardware = tDeviceElement.getAttribute("hardware");

                tDeviceNames[i] = tHardware;  // Store the hardware name in the array
            }

            // Sort the list alphabetically
            Arrays.sort(tDeviceNames);
            return tDeviceNames;

        } catch (Exception e) {
            e.printStackTrace();
            return new String[] { "Error loading lnx_devices data" };
        }
    }

    
    /**
     * Builds name = "value" lines for every attribute of the first element whose hardware equals
     * the selection.
     */
    private String getSelectedDeviceDetails(String pSelectedDevice) {
        try {

            NodeList tDeviceElements = mDevicesDoc.getElementsByTagName("lnx_devices");

            // Loop through to find the selected device and return its attributes
            for (int i = 0; i < tDeviceElements.getLength(); i++) {
                Element tDeviceElement = (Element) tDeviceElements.item(i);
                String tHardware  = tDeviceElement.getAttribute("hardware");

                if (tHardware.equals(pSelectedDevice)) {
                    NamedNodeMap tAttributes = tDeviceElement.getAttributes();
                    StringBuilder tDetails = new StringBuilder();
                    for (int j = 0; j < tAttributes.getLength(); j++) {
                        Node tAttribute = tAttributes.item(j);
                        tDetails.append(tAttribute.getNodeName())
                                 .append(" = \"").append(tAttribute.getNodeValue())
                                 .append("\"\n");
                    }
                    return tDetails.toString();
                }
            }

            // Reached when no element matches, including an empty selection.
            return "Selected lnx_devices not found";

        } catch (Exception e) {
            e.printStackTrace();
            return "Error loading lnx_devices data";
        }
    }
}
