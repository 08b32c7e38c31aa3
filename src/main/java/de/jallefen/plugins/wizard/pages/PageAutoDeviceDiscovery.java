/*
 * Probes every serial port name the system reports and offers, in a read-only combo, the hardware
 * names of the ports that answer a version query with a "$Hardware:" line. For each port,
 * openAvailableComPorts opens it at 115200 baud, registers it in StorageObject, routes its
 * incoming lines to parseStringData through portSetter and sends the query. parseStringData sets
 * mHolder, which is reset to "" before each port, so an empty value means the port gave no answer.
 * mAnsweringPorts is filled in the same order as the combo items, so a combo index maps back to a
 * port name, which is written to the wizard data as "selectedComPort".
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.serialport.FCommandManager;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.serialport.serial.EBaudRates;
import de.jallefen.serialport.serial.FSerialPort;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PageAutoDeviceDiscovery extends BaseWizardPage {

    private Combo mComPortCombo;
    private String mSelectedComPort;
    public String mHolder = "";
    private FSerialPort mPort;
    // the ports that answered, in the order of their hardware names in the combo
    private final List<String> mAnsweringPorts = new ArrayList<>();

    private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

    private Map<String, FSerialPort> mPortsAndInstance = StorageObject.dictInst();

    public PageAutoDeviceDiscovery(JsonNode pPageData, JsonNode pWizardData) {
        super(pPageData, pWizardData);
    }

    @Override
    public void createControls(Composite pParent) {
        super.createControls(pParent);

        GridLayout tGridLayout = new GridLayout();
        tGridLayout.numColumns = 2;
        tGridLayout.marginHeight = 0;
        tGridLayout.marginWidth = 0;
        tGridLayout.verticalSpacing = 15;

        GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tGridData.verticalIndent = 40;

        Composite tContainer = getmContentPane();
        tContainer.setLayout(tGridLayout);
        tContainer.setLayoutData(tGridData);

        Label tLabel = new Label(tContainer, SWT.NONE);
        tLabel.setText("Select COM Port:");
        tLabel.setFont(new Font(tLabel.getDisplay(), tLabel.getFont().getFontData()[0].getName(),
                tLabel.getFont().getFontData()[0].getHeight(), SWT.BOLD));
        tLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

        mComPortCombo = new Combo(tContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
        mComPortCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Probing runs while the controls are built, and each port can wait up to the 5000 ms
        // command timeout.
        String[] tDetectedDevice = openAvailableComPorts();
        mComPortCombo.setItems(tDetectedDevice);
        mComPortCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The index matches because the combo items and mAnsweringPorts are appended
                // together. For example, if COM1, COM2 and COM3 are probed and only COM3 answers,
                // index 0 gives "COM3".
                mSelectedComPort = mAnsweringPorts.get(mComPortCombo.getSelectionIndex());
                mLogger.debug("Selected COM Port: " + mSelectedComPort);
                ((ObjectNode) wizardData).put("selectedComPort", mSelectedComPort);
            }
        });
    }

    private String[] getAvailableComPorts() {
        return FSerialPort.getPortNames();
    }

    public void portSetter(String pSelectedComPort) {
        mPortsAndInstance = StorageObject.dictInst();
        mPort = mPortsAndInstance.get(pSelectedComPort);

        FParserSeparator tStringParser = new FParserSeparator("\r\n") {
            @Override
            public void useString(String pString) {
                // Removes the trailing "\r\n" separator before parsing.
                parseStringData(pString.substring(0, pString.length() - 2));
            }
        };

        FLink tLink = new FLink();
        tLink.addConsumer(tStringParser);
        // Clears any previous consumers, so answers from this port reach only the current parser.
        mPort.getUpLink().detachAll();
        mPort.getUpLink().attach(tLink);
    }

    public void parseStringData(String pData) {
        try {
            if (pData.contains("$Hardware:")) {
                int tIndex = pData.indexOf("$Hardware:");
                if (tIndex != -1) {
                    // For example, "$Hardware:ABC" gives "ABC". Each answer also overwrites the
                    // single "hardware" entry, so the entry ends up holding the name from the last
                    // port that answered.
                    mHolder = pData.substring(tIndex + "$Hardware:".length());
                    ((ObjectNode) wizardData).put("hardware", mHolder);
                }
            }
        } catch (Exception ex) {
            // The fixed message is non-empty, so a port whose line throws here is still counted as
            // answering.
            mHolder = "Device not a Lantronix Device";
        }
    }

    private String[] openAvailableComPorts() {
        String[] tComPorts = getAvailableComPorts();
        List<String> tOutputList = new ArrayList<>();
        mAnsweringPorts.clear();

        for (int i = 0; i < tComPorts.length; i++) {
            // Reset per port, so that an earlier port's answer is not credited to this one.
            mHolder = "";
            try {
                mSelectedComPort = tComPorts[i];
                FSerialPort tPort = new FSerialPort();
                tPort.setPortName(tComPorts[i]);
                tPort.getSettings().setPortName(tComPorts[i]);
                tPort.getSettings().setBaudRate(EBaudRates.BR_115200);
                tPort.openPort();
                // Registered first, because portSetter reads the port back from
                // StorageObject.dictInst() by this name.
                StorageObject.setObject(tComPorts[i], tPort);
                portSetter(mSelectedComPort);

                FCommandManager tCmdManager = new FCommandManager(tPort);
                String tCmd = "msg.version.complete.ext";

                tCmdManager.send(tCmd, 5000, TimeUnit.MILLISECONDS);

                // Ports that answered stay open for later pages and are recorded with their
                // hardware name. Ports that gave no answer are closed.
                if (!Objects.equals(mHolder, "")) {
                    StorageObject.setString(tComPorts[i], mHolder);
                    tOutputList.add(mHolder); // Update the outputList
                    mAnsweringPorts.add(tComPorts[i]);
                } else {
                    tPort.closePort();
                }
            } catch (Exception ignore) {
                // Ports that cannot be opened or queried are skipped
            }
        }

        return tOutputList.toArray(new String[0]); // Convert List<String> to String[]
    }
}
