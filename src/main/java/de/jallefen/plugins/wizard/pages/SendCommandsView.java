package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.serialport.serial.FSerialPort;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Sends the commands of the configuration the wizard saved (the $PFAL lines of
 * data/wizard/&lt;fileNamebyUser&gt;) one after the other to the device on the wizard's port,
 * through PFALCommandsSender, and lists each command with its result (OK, ERROR or UNDEFINED).
 * The port, closed when the APN page was left, is opened again for the sending and closed at the
 * end. The sending runs beside the UI thread, since each command may wait 5 s for its answer.
 */
public class SendCommandsView {

    private final FLogger mLogger = FLoggerFactory.getLogger(SendCommandsView.class);

    private final JsonNode mPageData;

    private final JsonNode mWizardData;

    private Table mTable;

    public SendCommandsView(final JsonNode pPageData, final JsonNode pWizardData) {
        mPageData = pPageData;
        mWizardData = pWizardData;
    }

    /**
     * Opens the list beside pParent and starts sending.
     */
    public void startSend(final Shell pParent) {
        // The commands are read before the window opens, so each one gets its table row up front.
        final List<String> tCommands = readCommands();

        final Shell tShell = new Shell(pParent, SWT.DIALOG_TRIM | SWT.RESIZE);
        tShell.setText("Send configuration");
        tShell.setData(this);
        tShell.setLayout(new GridLayout(1, false));

        mTable = new Table(tShell, SWT.BORDER | SWT.FULL_SELECTION);
        mTable.setHeaderVisible(true);
        mTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        TableColumn tCommandColumn = new TableColumn(mTable, SWT.NONE);
        tCommandColumn.setText("Command");
        tCommandColumn.setWidth(450);
        TableColumn tResultColumn = new TableColumn(mTable, SWT.NONE);
        tResultColumn.setText("Result");
        tResultColumn.setWidth(100);
        for (String tCommand : tCommands) {
            // Row i holds command i. The sender thread writes the results by this index.
            new TableItem(mTable, SWT.NONE).setText(0, tCommand);
        }

        Button tClose = new Button(tShell, SWT.PUSH);
        tClose.setText("Close");
        tClose.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        tClose.addListener(SWT.Selection, e -> tShell.close());

        tShell.setSize(600, 400);
        tShell.open();

        final PFALCommandsSender tSender = new PFALCommandsSender(mPageData, mWizardData);
        // The port is looked up under the name the sender reports. The selection page must have
        // stored it.
        final FSerialPort tPort = StorageObject.dictInst().get(tSender.comPortSelector());
        final Display tDisplay = tShell.getDisplay();
        Thread tThread = new Thread(() -> {
            try {
                // A port that is already connected is used as it is.
                if (!tPort.portIsConnected()) {
                    tPort.openPort();
                }
            } catch (Exception e) {
                // A failed open is only logged, and the loop still runs.
                mLogger.error("Cannot open the port " + tSender.comPortSelector(), e);
            }
            for (int i = 0; i < tCommands.size(); i++) {
                final int tRow = i;
                final String tResult = tSender.start(tCommands.get(i));
                // Table updates go through asyncExec, because SWT widgets may only be touched on
                // the UI thread.
                tDisplay.asyncExec(() -> {
                    // If the user closes the window while sending, the results are dropped.
                    if (!mTable.isDisposed()) {
                        mTable.getItem(tRow).setText(1, tResult);
                    }
                });
            }
            // asyncExec runs jobs in the order they were queued, so this runs after all result
            // updates.
            tDisplay.asyncExec(tSender::onConclusion);
        }, "SendCommandsView");
        // As a daemon thread, it does not keep the application alive if the application exits
        // mid-send.
        tThread.setDaemon(true);
        tThread.start();
    }

    /**
     * @return the $PFAL lines of the saved file, trimmed (the saved text starts with a space)
     */
    private List<String> readCommands() {
        final List<String> tCommands = new ArrayList<>();
        // The path is resolved against the working directory.
        final Path tFile = Paths.get(System.getProperty("user.dir"), "data", "wizard", mWizardData.path("fileNamebyUser").asText());
        try {
            // Lines are read in the platform's default charset.
            for (String tLine : Files.readAllLines(tFile, Charset.defaultCharset())) {
                // Only lines starting with $PFAL after trimming are kept. Blank lines and other
                // lines are skipped.
                if (tLine.trim().startsWith("$PFAL")) {
                    tCommands.add(tLine.trim());
                }
            }
        } catch (IOException e) {
            // A read error leaves the list empty, so no command is sent.
            mLogger.error("Cannot read the saved configuration " + tFile, e);
        }
        return tCommands;
    }
}
