/*
 * Shows a device's digital states as checkboxes and its analog voltages as labels, in two
 * collapsible groups built by createContents. FIoControl pushes readings through setInputs,
 * setOutputs, setAnalogInputs and setAnalogPower. Each of these queues its widget changes on the
 * SWT display thread and skips them if the window is disposed by the time they run. Clicking an
 * output checkbox calls back into FIoControl.toggleOutput. Each group's collapsed state is kept in
 * the config node: collapsed and expanded write it, and createContents reads it back.
 */
package de.jallefen.plugins.io;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.view.widgets.FCompoundGroup;
import de.jallefen.view.widgets.FSimpleView;
import de.jallefen.view.widgets.ICollapsedListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FIoView extends FSimpleView implements ICollapsedListener {

	private Button           mBtnIn0;
	private Button           mBtnIn1;
	private Button           mBtnIn2;
	private Button           mBtnIn3;
	private Button           mBtnOut0;
	private Button           mBtnOut1;
	private Button           mBtnOut2;
	private Button           mBtnOut3;
	private Button           mBtnIgn;
	private Button           mBtnExt;

	/**
	 * Value labels in display order: the first four show analog inputs 1 to 4, the fifth external
	 * power and the sixth battery voltage.
	 */
	private Label            mLblIn0;
	private Label            mLblIn1;
	private Label            mLblIn2;
	private Label            mLblIn3;
	private Label            mLblIn4;
	private Label            mLblIn5;

	private FCompoundGroup   mDigitalGroup;
	private FCompoundGroup   mAnalogGroup;


	public FIoView(final FControl pControl, final FNode pSaved) {

		super(pControl, pSaved, SWT.DIALOG_TRIM);

		this.setText("I/O Details");

		// Only a new window records the plugin name and the io_show action, the same name
		// FIoPlugin.start registers; a restored node is left as it was saved.
		if (pSaved == null) {
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "io_show");
		}
		FSwtApp.SwtApp.getShell().forceFocus();
		FSwtApp.SwtApp.getShell().forceActive();
		// Width is held to at least 280; a minimum height of 1 puts no real limit on the height.
		this.setMinimumSize(280, 1);
	}


	@Override
	protected void createContents() {

		// Main Layout
		GridLayout tLayout = new GridLayout();
		tLayout.numColumns = 1;
		this.setLayout(tLayout);

		GridLayout tGridLayout = new GridLayout(1, false);
		tGridLayout.verticalSpacing = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.marginHeight = 0;
		this.setLayout(tGridLayout);

		GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tGridData.widthHint = 220;
		this.setLayoutData(tGridData);

		// +---------------------------------------------+
		// | DIGITAL (DIGITAL INPUT/OUTPUT) |
		// +---------------------------------------------+

		mDigitalGroup = new FCompoundGroup(this, 0);
		mDigitalGroup.setText("Digital");
		mDigitalGroup.getCompositeExpanded().setLayout(tGridLayout);
		mDigitalGroup.getCompositeExpanded().setLayoutData(tGridData);

		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 2;
		tGridLayout.marginWidth = 3;
		tGridLayout.marginHeight = 3;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 0;
		tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mDigitalGroup.getCompositeExpanded().setLayout(tGridLayout);
		mDigitalGroup.getCompositeExpanded().setLayoutData(tGridData);

		// --- Left Composite.
		final Composite tLeftPane = new Composite(mDigitalGroup.getCompositeExpanded(), 0);
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 1;
		tGridLayout.marginWidth = 5;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 4;
		tGridData = new GridData(SWT.LEFT, SWT.FILL, true, true);
		tLeftPane.setLayout(tGridLayout);
		tLeftPane.setLayoutData(tGridData);

		Label tLblName = new Label(tLeftPane, 0);
		tLblName.setText("In");

		tLblName = new Label(tLeftPane, 0);
		tLblName.setText("Out");

		tLblName = new Label(tLeftPane, 0);
		tLblName.setText("Ign.");

		tLblName = new Label(tLeftPane, 0);
		tLblName.setText("Charg.");

		// --- Right pane
		final Composite tRightPane = new Composite(mDigitalGroup.getCompositeExpanded(), 0);
		// Four columns give one row for the four input boxes and one for the four output boxes.
		// The ignition and charging boxes each take a full row through horizontalSpan 4. The rows
		// line up with the In, Out, Ign. and Charg. labels on the left.
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 4;
		tGridLayout.marginWidth = 0;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 1;
		tGridLayout.verticalSpacing = 5;
		tGridData = new GridData(SWT.RIGHT, SWT.FILL, true, true);
		tRightPane.setLayout(tGridLayout);
		tRightPane.setLayoutData(tGridData);

		// --- IN ---------------------------------------------
		mBtnIn0 = new Button(tRightPane, SWT.CHECK);
		mBtnIn1 = new Button(tRightPane, SWT.CHECK);
		mBtnIn2 = new Button(tRightPane, SWT.CHECK);
		mBtnIn3 = new Button(tRightPane, SWT.CHECK);
		// Inputs are display-only: the boxes are disabled, so only setInputs changes them.
		mBtnIn0.setEnabled(false);
		mBtnIn1.setEnabled(false);
		mBtnIn2.setEnabled(false);
		mBtnIn3.setEnabled(false);

		// --- OUT --------------------------------------------
		mBtnOut0 = new Button(tRightPane, SWT.CHECK);
		mBtnOut1 = new Button(tRightPane, SWT.CHECK);
		mBtnOut2 = new Button(tRightPane, SWT.CHECK);
		mBtnOut3 = new Button(tRightPane, SWT.CHECK);
		// Tooltips count from 1, while toggleOutput receives 0 to 3 and sends them as IO4 to IO7.
		mBtnOut0.setToolTipText("Out 1");
		mBtnOut1.setToolTipText("Out 2");
		mBtnOut2.setToolTipText("Out 3");
		mBtnOut3.setToolTipText("Out 4");

		// --- IGN. (IGNITION) --------------------------------
		tGridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		tGridData.horizontalSpan = 4;
		mBtnIgn = new Button(tRightPane, SWT.CHECK);
		mBtnIgn.setEnabled(false);
		mBtnIgn.setLayoutData(tGridData);

		// --- CHARG. (CHARGING POWER) -----------------------
		mBtnExt = new Button(tRightPane, SWT.CHECK);
		mBtnExt.setEnabled(false);
		mBtnExt.setLayoutData(tGridData);


		// Sends the new output state to the device when an Out button is clicked
		final SelectionListener tListener = new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent pEvent) {
				return;
			}


			@Override
			public void widgetSelected(final SelectionEvent pEvent) {

				// Passes the box index and its new state; checking the third box sends
				// "$PFAL,IO6.set=high" over the downlink.
				if (pEvent.getSource().equals(mBtnOut0)) {
					((FIoControl) getControl()).toggleOutput(0, mBtnOut0.getSelection());
				} else if (pEvent.getSource().equals(mBtnOut1)) {
					((FIoControl) getControl()).toggleOutput(1, mBtnOut1.getSelection());
				} else if (pEvent.getSource().equals(mBtnOut2)) {
					((FIoControl) getControl()).toggleOutput(2, mBtnOut2.getSelection());
				} else if (pEvent.getSource().equals(mBtnOut3)) {
					((FIoControl) getControl()).toggleOutput(3, mBtnOut3.getSelection());
				}

			}
		};
		mBtnOut0.addSelectionListener(tListener);
		mBtnOut1.addSelectionListener(tListener);
		mBtnOut2.addSelectionListener(tListener);
		mBtnOut3.addSelectionListener(tListener);


		// +---------------------------------------------+
		// | ANALOG |
		// +---------------------------------------------+
		mAnalogGroup = new FCompoundGroup(this, 0);
		mAnalogGroup.setText("Analog");
		// Two columns: names on the left, and values on the right in the same row order.
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 2;
		tGridLayout.marginWidth = 3;
		tGridLayout.marginHeight = 3;
		tGridLayout.horizontalSpacing = 10;
		tGridLayout.verticalSpacing = 4;
		tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mAnalogGroup.getCompositeExpanded().setLayout(tGridLayout);
		mAnalogGroup.getCompositeExpanded().setLayoutData(tGridData);

		// --- Left pane
		final Composite tLeftPaneAnal = new Composite(mAnalogGroup.getCompositeExpanded(), 0);
		tGridLayout = new GridLayout();
		tGridLayout.marginWidth = 0;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridData = new GridData(SWT.LEFT, SWT.FILL, true, true);
		tLeftPaneAnal.setLayout(tGridLayout);
		tLeftPaneAnal.setLayoutData(tGridData);

		tLblName = new Label(tLeftPaneAnal, 0);
		tLblName.setText("In 1");
		tLblName = new Label(tLeftPaneAnal, 0);
		tLblName.setText("In 2");
		tLblName = new Label(tLeftPaneAnal, 0);
		tLblName.setText("In 3");
		tLblName = new Label(tLeftPaneAnal, 0);
		tLblName.setText("In 4");
		tLblName = new Label(tLeftPaneAnal, 0);
		tLblName.setText("Power ext.");
		tLblName = new Label(tLeftPaneAnal, 0);
		tLblName.setText("Power bat.");

		// --- Right pane
		final Composite tRightPaneAnal = new Composite(mAnalogGroup.getCompositeExpanded(), 0);
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 1;
		tGridLayout.marginWidth = 3;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginRight = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridData = new GridData(SWT.RIGHT, SWT.FILL, true, true);
		tRightPaneAnal.setLayout(tGridLayout);
		tGridData.widthHint = 80;
		tRightPaneAnal.setLayoutData(tGridData);

		// --- Analog input values:
		mLblIn0 = new Label(tRightPaneAnal, SWT.RIGHT);
		// "--" stays until the first reading arrives through setAnalogInputs or setAnalogPower.
		mLblIn0.setText("--");
		mLblIn0.setLayoutData(tGridData);

		mLblIn1 = new Label(tRightPaneAnal, SWT.RIGHT);
		mLblIn1.setText("--");
		mLblIn1.setLayoutData(tGridData);

		mLblIn2 = new Label(tRightPaneAnal, SWT.RIGHT);
		mLblIn2.setText("--");
		mLblIn2.setLayoutData(tGridData);

		mLblIn3 = new Label(tRightPaneAnal, SWT.RIGHT);
		mLblIn3.setText("--");
		mLblIn3.setLayoutData(tGridData);

		mLblIn4 = new Label(tRightPaneAnal, SWT.RIGHT);
		mLblIn4.setText("--");
		mLblIn4.setLayoutData(tGridData);

		mLblIn5 = new Label(tRightPaneAnal, SWT.RIGHT);
		mLblIn5.setText("--");
		mLblIn5.setLayoutData(tGridData);


		mDigitalGroup.getCompositeExpanded().pack();
		mAnalogGroup.getCompositeExpanded().pack();

		// Restores the state written by collapsed and expanded; only a stored value of exactly "1"
		// collapses a group.
		mDigitalGroup.setCollapsed(getConfigNode().property("digitalgroup:collapsed").equals("1"));
		mAnalogGroup.setCollapsed(getConfigNode().property("analoggroup:collapsed").equals("1"));

		// Listeners are added after the restore, so restoring cannot call collapsed or expanded
		// and rewrite the config node.
		mDigitalGroup.addListener(this);
		mAnalogGroup.addListener(this);

		pack();

		forceActive();
	}


	public void setInputs(final byte pInputs) {

		if (isDisposed()) {
			return;
		}

		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (isDisposed()) {
					return;
				}
				// Bits 0 to 3 drive the four input boxes, bit 7 ignition and bit 6 charging; bits
				// 4 and 5 are not shown. For "11000101" parsed by FIoControl, bits 7, 6, 2 and 0
				// are set, which checks Ign., Charg. and the first and third input boxes. The byte
				// can be negative after eight bits, but these masks still test only the low eight
				// bits after sign extension.
				mBtnIn0.setSelection((pInputs & (1 << 0)) != 0);
				mBtnIn1.setSelection((pInputs & (1 << 1)) != 0);
				mBtnIn2.setSelection((pInputs & (1 << 2)) != 0);
				mBtnIn3.setSelection((pInputs & (1 << 3)) != 0);
				mBtnIgn.setSelection((pInputs & (1 << 7)) != 0);
				mBtnExt.setSelection((pInputs & (1 << 6)) != 0);
			}
		});

	}


	public void setOutputs(final byte pOutputs) {

		// Each update checks when it runs that the window is still open, as it may close meanwhile.
		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (isDisposed()) {
					return;
				}
				// In SWT, setSelection does not raise a selection event, so showing the
				// device-reported outputs does not call toggleOutput; only bits 0 to 3 are used.
				mBtnOut0.setSelection((pOutputs & (1 << 0)) != 0);
				mBtnOut1.setSelection((pOutputs & (1 << 1)) != 0);
				mBtnOut2.setSelection((pOutputs & (1 << 2)) != 0);
				mBtnOut3.setSelection((pOutputs & (1 << 3)) != 0);
				redraw();
			}
		});

	}


	public void setAnalogInputs(final double pIn1, final double pIn2, final double pIn3,
	                            final double pIn4) {

		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (isDisposed()) {
					return;
				}
				// Values are shown unrounded with a volt suffix; for example, 12.5 becomes "12.5
				// V" and a zero reading "0.0 V".
				mLblIn0.setText(String.valueOf(pIn1) + " V");
				mLblIn1.setText(String.valueOf(pIn2) + " V");
				mLblIn2.setText(String.valueOf(pIn3) + " V");
				mLblIn3.setText(String.valueOf(pIn4) + " V");
				redraw();
			}
		});

	}


	public void setAnalogPower(final double pIn1, final double pIn2) {

		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (isDisposed()) {
					return;
				}
				// External power goes to the fifth label (Power ext.) and battery voltage to the
				// sixth (Power bat.), matching the argument order FIoControl passes.
				mLblIn4.setText(String.valueOf(pIn1) + " V");
				mLblIn5.setText(String.valueOf(pIn2) + " V");
			}
		});

	}


	/**
	 * Zeros the control's stored readings; the boxes and labels keep what they show until one of
	 * the setters runs again.
	 */
	@Override
	public void clear() {

		((FIoControl) getControl()).resetValues();
		update();

	}


	/**
	 * Stores "1" under the collapsed group's key, which createContents reads when the window is
	 * next built. expanded writes "0" to the same keys, and any other group is ignored.
	 */
	@Override
	public void collapsed(final FCompoundGroup pGroup) {
		if (pGroup.equals(mDigitalGroup)) {
			getConfigNode().putProperty("digitalgroup:collapsed", "1");
		} else if (pGroup.equals(mAnalogGroup)) {
			getConfigNode().putProperty("analoggroup:collapsed", "1");
		}
	}


	@Override
	public void expanded(final FCompoundGroup pGroup) {
		if (pGroup.equals(mDigitalGroup)) {
			getConfigNode().putProperty("digitalgroup:collapsed", "0");
		} else if (pGroup.equals(mAnalogGroup)) {
			getConfigNode().putProperty("analoggroup:collapsed", "0");
		}
	}
}
