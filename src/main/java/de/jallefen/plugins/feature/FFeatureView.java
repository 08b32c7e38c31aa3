package de.jallefen.plugins.feature;

import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FSimpleView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Sends a PFAL command (with id and checksum) to the device and shows its answer, or sends the
 * bytes written as hex digits ("24 50 0D 0A") as they are.
 */
public class FFeatureView extends FSimpleView {

    private Text mCommand;

    private Text mAnswer;

    public FFeatureView(FFeatureControl pControl, FNode pSaved) {
        super(pControl, pSaved, SWT.SHELL_TRIM);
        setText("Feature");

        // Only a new window records its plugin and create action; a restored one has them.
        if (pSaved == null) {
            getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
            getConfigNode().putProperty("create", "feature_show");
        }
    }

    @Override
    protected void createContents() {
        // Four columns: caption, command field, Send and Send bytes. The answer area below spans
        // all four.
        setLayout(new GridLayout(4, false));

        new Label(this, SWT.NONE).setText("Command");
        mCommand = new Text(this, SWT.BORDER | SWT.SINGLE);
        GridData tData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        tData.widthHint = 260;
        mCommand.setLayoutData(tData);
        // Enter sends the command as the Send button does.
        mCommand.addListener(SWT.DefaultSelection, pEvent -> sendCommand());

        Button tSend = new Button(this, SWT.PUSH);
        tSend.setText("Send");
        tSend.addListener(SWT.Selection, pEvent -> sendCommand());

        Button tSendBinary = new Button(this, SWT.PUSH);
        tSendBinary.setText("Send bytes");
        tSendBinary.addListener(SWT.Selection, pEvent -> sendBytes());

        mAnswer = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        tData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
        tData.heightHint = 200;
        mAnswer.setLayoutData(tData);

        pack();
    }

    /**
     * Writes the command and shows it with the device's answer lines and result.
     */
    private void sendCommand() {
        // A null command is reported as having no device to send to, and nothing more is shown.
        FCmdObject tCmd = ((FFeatureControl) getControl()).writeCrcCommand(mCommand.getText());
        if (tCmd == null) {
            mAnswer.append("Not connected to a device.\n");
            return;
        }
        mAnswer.append("> " + tCmd.getCommand() + "\n");
        for (String tLine : tCmd.getAnswer().getContent()) {
            mAnswer.append(tLine + "\n");
        }
        // The answer's state and result follow its lines, so each exchange ends with one "<" line.
        mAnswer.append("< " + tCmd.getAnswer().getState() + " " + tCmd.getAnswer().getResult() + "\n");
    }

    /**
     * Writes the bytes given as hex digits; the device's answer to them is not collected.
     */
    private void sendBytes() {
        // Whitespace is dropped, so "24 50 0D 0A" and "24500D0A" give the same four bytes.
        String tHex = mCommand.getText().replaceAll("\\s", "");
        // Only whole pairs are accepted. An empty field and an odd digit count, such as "24 5",
        // are both rejected.
        if (!tHex.matches("([0-9A-Fa-f]{2})+")) {
            mAnswer.append("Bytes are written as pairs of hex digits, e.g. 24 50 0D 0A.\n");
            return;
        }
        byte[] tBytes = new byte[tHex.length() / 2];
        for (int i = 0; i < tBytes.length; i++) {
            // Each pair is parsed as 0..255 and narrowed to a byte, so "0D" gives 13 and "FF"
            // gives -1.
            tBytes[i] = (byte) Integer.parseInt(tHex.substring(2 * i, 2 * i + 2), 16);
        }
        ((FFeatureControl) getControl()).writeBinCommand(tBytes);
        // Only the byte count is shown, because no answer is read back.
        mAnswer.append("> " + tBytes.length + " bytes\n");
    }
}
