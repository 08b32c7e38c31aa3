/*
 * Shows the hardware name reported by the port chosen on an earlier page and records it in the
 * wizard data. createControls calls start, which routes the shared port's incoming lines to
 * parseStringData and sends a version query. Whatever mHolder then holds, either the answer or the
 * initial text, is displayed and stored as "DetectedDevice". parseStringData also keeps a
 * port-to-name map and stores its text form as "PortInUse". onPrevious closes the port, a dispose
 * listener closes it when the parent is disposed, and onNext only checks that a port name is
 * present.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.serialport.FCommandManager;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.serialport.serial.FSerialPort;
import de.jallefen.view.widgets.HtmlStyledText;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PageAutomaticDeviceDetection extends BaseWizardPage {

    private final JsonNode mWizardData;
    private FSerialPort mPort;
    private String mSelectedComPort;
    FLogger mLogger = FLoggerFactory.getLogger(getClass());
    private final Map<String, String> mDeviceNameToPortMap = new HashMap<>();

    private Map<String, FSerialPort> mPortsAndInstance = StorageObject.dictInst();
    private Map<String, String> mInitialAPNsetup = StorageObject.initialAPNsetup();
    /**
     * Shown as the device name when no "$Hardware:" line arrives during the send.
     */
    public String mHolder = "None from Lantronix";

    public PageAutomaticDeviceDetection(JsonNode pPageData, JsonNode pWizardData) {
        super(pPageData, pWizardData);
        this.mWizardData = pWizardData;
    }

    @Override
    public void createControls(Composite pParent) {
        super.createControls(pParent);

        GridLayout tGridLayout = new GridLayout();
        tGridLayout.numColumns = 4;
        tGridLayout.marginHeight = 0;
        tGridLayout.marginWidth = 0;
        tGridLayout.verticalSpacing = 15;
        GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tGridData.verticalIndent = 40;
        Composite tContainer = getmContentPane();
        tContainer.setLayout(tGridLayout);
        tContainer.setLayoutData(tGridData);

        HtmlStyledText tLabel = new HtmlStyledText(tContainer, SWT.NONE);
        tLabel.setHtmlText("Device :");
        tLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

        // Must run before mHolder is read, and it blocks for up to the 5000 ms command timeout.
        start();
        String tDetectedDevice = mHolder;
        HtmlStyledText tDeviceLabel = new HtmlStyledText(tContainer, SWT.NONE);
        tDeviceLabel.setHtmlText(tDetectedDevice);
        tDeviceLabel.setForeground(FColors.BLACK);

        ((ObjectNode) mWizardData).put("DetectedDevice", tDetectedDevice);

        tDeviceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // Closes the port when the parent is disposed; a failed close is rethrown as an unchecked
        // exception.
        pParent.addDisposeListener(disposeEvent -> {
            try {
                mPort.closePort();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public String comportSelector() {
        // Reads the key that PageAutoDeviceDiscovery writes when a port is chosen in its combo.
        return mWizardData.get("selectedComPort").asText();
    }

    public void portSetter() {
        mSelectedComPort = comportSelector();
        mPortsAndInstance = StorageObject.dictInst();
        mPort = mPortsAndInstance.get(mSelectedComPort);

        FParserSeparator tStringParser = new FParserSeparator("\r\n") {

            @Override
            public void useString(String pString) {
                // Strips the "\r\n" separator from the end of each line.
                parseStringData(pString.substring(0, pString.length() - 2));
            }
        };

        FLink tLink = new FLink();
        tLink.addConsumer(tStringParser);
        mLogger.debug(String.valueOf(mPort));

        // Detaches all earlier consumers, so only this page's parser receives the reply.
        mPort.getUpLink().detachAll();
        mPort.getUpLink().attach(tLink);
    }

    public void parseStringData(String pData) {
        try {
            if (pData.contains("$Hardware:")) {

                int tIndex = pData.indexOf("$Hardware:");
                if (tIndex != -1) {
                    // For example, "$Hardware:ABC" stores "ABC". The map keeps one entry per port,
                    // a repeated port overwrites its entry, and the map's text form, such as
                    // "{COM3=ABC}", becomes "PortInUse".
                    mHolder = pData.substring(tIndex + "$Hardware:".length());
                    ((ObjectNode) mWizardData).put("hardware", mHolder);
                    String tSelectedComPort = comportSelector();
                    // Associate the selected COM port with the detected device name
                    mDeviceNameToPortMap.put(tSelectedComPort, mHolder);
                    ((ObjectNode) mWizardData).put("PortInUse", String.valueOf(mDeviceNameToPortMap));
                }
            }
        } catch (Exception ex) {
            mHolder = "Device not a Lantronix Device";
        }
    }

    public void start() {
        portSetter();

        FCommandManager tCmdManager = new FCommandManager(mPort);
        String tCmd = "$PFAL,msg.version.complete.ext";
        tCmdManager.send(tCmd, 5000, TimeUnit.MILLISECONDS);
        // Stores the name under the port and makes this port current; PageApnSelection reads
        // StorageObject.comPort() as its initial port.
        StorageObject.setString(mSelectedComPort, mHolder);
        StorageObject.setComPort(mSelectedComPort);
    }

    @Override
    public boolean onPrevious() {
        String tSelectedComPort = mWizardData.get("selectedComPort").asText();

        // The port is closed only when a name is present. An empty name or a failed close shows a
        // dialog and returns false.
        if (tSelectedComPort != null && !tSelectedComPort.isEmpty()) {
            try {
                mPort.closePort();
                return true;
            } catch (Exception e) {
                MessageDialog.openError(null, "Tried closing open port ", tSelectedComPort + " System error unable to close the port");
                return false;
            }
        } else {
            MessageDialog.openError(null, "Error ", "Initial COM port not found");
            return false;
        }
    }

    @Override
    public boolean onNext() {
        String tSelectedComPort = mWizardData.get("selectedComPort").asText();
        mInitialAPNsetup = StorageObject.initialAPNsetup();
        // Only checks that the name is non-empty. The port is left open, and later pages look it
        // up again by this name.
        if (tSelectedComPort != null && !tSelectedComPort.isEmpty()) {
            return true;
        } else {
            MessageDialog.openError(null, "Error ", "Initial COM port not found");
        }
        return false;
    }
}
