/*
 * Builds a window that edits the firmware control's upload settings and starts or stops its
 * upload. Each widget writes into the control as soon as it changes: the file name on every edit
 * and the spinners on each modify. Start disables itself, enables Abort and calls the control's
 * upload, and only showResult turns the buttons back. showProgress and showResult post their work
 * to the SWT display thread and skip it once the window is disposed.
 */
package de.jallefen.plugins.firmware2;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FSimpleView;

import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * The firmware upload window: the file, the upload settings the control holds, Start and Abort,
 * and the progress and result the upload reports.
 */
public class FFirmwareView extends FSimpleView {

	private Text mFile;

	private Button mStart;

	private Button mAbort;

	private ProgressBar mProgress;

	private Label mResult;

	public FFirmwareView(final FFirmwareControl pControl, final FNode pSaved) {
		super(pControl, pSaved, SWT.RESIZE | SWT.CLOSE | SWT.MIN | SWT.TITLE);
		setText("Firmware");

		// Only a new view records which plugin and action created it.
		if (pSaved == null) {
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "firmware_show2");
			setSize(420, 420);
		}
	}

	@Override
	protected void createContents() {
		// The control has built its config before it creates this view.
		final FFirmwareControl tControl = (FFirmwareControl) getControl();

		setLayout(new GridLayout(1, false));

		Composite tFilePane = new Composite(this, SWT.NONE);
		tFilePane.setLayout(new GridLayout(3, false));
		tFilePane.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(tFilePane, SWT.NONE).setText("File");
		mFile = new Text(tFilePane, SWT.BORDER);
		mFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Every change fires Modify, including the setText from the browse button, so the
		// control's file name always matches the field; clearing the field passes an empty name.
		mFile.addListener(SWT.Modify, pEvent -> tControl.setFilename(mFile.getText()));
		Button tBrowse = new Button(tFilePane, SWT.PUSH);
		tBrowse.setText("...");
		tBrowse.addListener(SWT.Selection, pEvent -> {
			// open() returns null when the dialog is cancelled, which leaves the field and the
			// control as they were.
			String tName = new FileDialog(this, SWT.OPEN).open();
			if (tName != null) {
				mFile.setText(tName);
			}
		});

		Group tSettings = new Group(this, SWT.NONE);
		tSettings.setText("Settings");
		tSettings.setLayout(new GridLayout(2, false));
		tSettings.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		addSpinner(tSettings, "Packet size (bytes)", 1, 65535, tControl.getPacketSize(),
				pValue -> tControl.setPacketSize(pValue));
		// Slots and retries are stored as bytes; capping these spinners at 127 keeps the byte cast
		// from wrapping to a negative value.
		addSpinner(tSettings, "Slots", 1, 127, tControl.getSlotCount(),
				pValue -> tControl.setSlotCount((byte) pValue));
		addSpinner(tSettings, "Retries", 0, 127, (int) tControl.getMaxRetries(),
				pValue -> tControl.setMaxRetries((byte) pValue));
		// The upper bound of 3600000 ms is one hour.
		addSpinner(tSettings, "Timeout (ms)", 1, 3600000, tControl.getTimeout(),
				pValue -> tControl.setTimeout(pValue));
		final Button tKeep = new Button(tSettings, SWT.CHECK);
		tKeep.setText("Keep configuration");
		tKeep.setSelection(tControl.isKeepConfig());
		tKeep.addListener(SWT.Selection, pEvent -> tControl.setKeepConfig(tKeep.getSelection()));

		Composite tButtons = new Composite(this, SWT.NONE);
		tButtons.setLayout(new GridLayout(2, true));
		mStart = new Button(tButtons, SWT.PUSH);
		mStart.setText("Start");
		// Start turns itself off before upload() so a second click cannot begin another upload;
		// this handler never turns it back on, only showResult does.
		mStart.addListener(SWT.Selection, pEvent -> {
			mStart.setEnabled(false);
			mAbort.setEnabled(true);
			mProgress.setSelection(0);
			mResult.setText("Starting the upload ...");
			tControl.upload();
		});
		mAbort = new Button(tButtons, SWT.PUSH);
		mAbort.setText("Abort");
		mAbort.setEnabled(false);
		mAbort.addListener(SWT.Selection, pEvent -> tControl.abort());

		mProgress = new ProgressBar(this, SWT.HORIZONTAL);
		mProgress.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		mResult = new Label(this, SWT.WRAP);
		mResult.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	private void addSpinner(Composite pParent, String pCaption, int pMin, int pMax, int pValue,
			IntConsumer pSetter) {
		new Label(pParent, SWT.NONE).setText(pCaption);
		final Spinner tSpinner = new Spinner(pParent, SWT.BORDER);
		// Zero digits gives whole numbers, arrows step by 1 and page keys by 100; the value is set
		// before the listener exists, so the start value is not written back into the control.
		tSpinner.setValues(pValue, pMin, pMax, 0, 1, 100);
		tSpinner.addListener(SWT.Modify, pEvent -> pSetter.accept(tSpinner.getSelection()));
	}

	/**
	 * Shows how much of the file the device has taken; may be called from any thread.
	 */
	public void showProgress(final int pDone, final int pTotal) {
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
			if (!isDisposed()) {
				// SWT ignores a maximum that is not above the minimum of 0, so a total of 0 is
				// raised to 1; e.g. 512 of 2048 fills a quarter of the bar.
				mProgress.setMaximum(Math.max(pTotal, 1));
				mProgress.setSelection(pDone);
				mResult.setText(pDone + " of " + pTotal + " bytes sent");
			}
		});
	}

	/**
	 * Shows how the upload ended; may be called from any thread.
	 */
	public void showResult(final String pResult) {
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
			if (!isDisposed()) {
				mResult.setText(pResult);
				mStart.setEnabled(true);
				mAbort.setEnabled(false);
			}
		});
	}
}
