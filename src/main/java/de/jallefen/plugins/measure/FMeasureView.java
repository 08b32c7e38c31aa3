package de.jallefen.plugins.measure;

import be.ac.ulb.gpib.GPIBDevice;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.measure.device.FMeasureDevice;
import de.jallefen.plugins.measure.device.ieee.FMeasureDeviceIeee_HP66332;
import de.jallefen.view.widgets.FSimpleView;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;

/**
 * Measure window: the power supply on the GPIB address set here, and for each device each of its
 * values with its unit, read when "Read" is pressed.
 */
public class FMeasureView extends FSimpleView {

	/**
	 * The supply's GPIB address until one is set (the factory setting of the HP 66332).
	 */
	private static final int DEFAULT_ADDRESS = 5;

	private Spinner mAddress;

	private Composite mDevicePane;

	/**
	 * Each device with the value labels of its keys, in key order.
	 */
	private Map<FMeasureDevice, Label[]> mDevices;

	public FMeasureView(final FMeasureControl pControl, final FNode pSaved) {
		super(pControl, pSaved, SWT.SHELL_TRIM);
		setText("Measure");

		// Only new views record their plugin and creating action; saved nodes already hold them.
		if (pSaved == null) {
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "measure_show");
		}
	}

	@Override
	protected void createContents() {
		// Made here rather than at the field: this runs inside the base constructor, and an
		// initializer would reset the map afterwards. Insertion order keeps the devices in the
		// order they were added.
		mDevices = new LinkedHashMap<FMeasureDevice, Label[]>();
		setLayout(new GridLayout(3, false));

		Label tLabel = new Label(this, SWT.NONE);
		tLabel.setText("GPIB address");
		mAddress = new Spinner(this, SWT.BORDER);
		String tSaved = getConfigNode().property("gpib:address");
		// No saved address gives the default; a saved one must be a whole number, or parseInt
		// throws. The spinner runs from 0 to 30 in steps of 1.
		mAddress.setValues(tSaved.isEmpty() ? DEFAULT_ADDRESS : Integer.parseInt(tSaved), 0, 30, 0, 1, 5);
		Button tRead = new Button(this, SWT.PUSH);
		tRead.setText("Read");

		mDevicePane = new Composite(this, SWT.NONE);
		mDevicePane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		mDevicePane.setLayout(new GridLayout(1, false));

		Listener tListener = new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				if (pEvent.widget == mAddress) {
					// Each change is saved at once and replaces the supply with one on the new
					// address.
					getConfigNode().putProperty("gpib:address", mAddress.getSelection());
					addSupply(mAddress.getSelection());
				} else {
					read();
				}
			}
		};
		mAddress.addListener(SWT.Selection, tListener);
		tRead.addListener(SWT.Selection, tListener);

		addSupply(mAddress.getSelection());
		setSize(360, 240);
	}

	/**
	 * Replaces the devices by the power supply on the GPIB address.
	 */
	private void addSupply(final int pAddress) {
		// Disposing a device's parent removes the device and its value rows with it.
		for (FMeasureDevice tDevice : mDevices.keySet()) {
			tDevice.getParent().dispose();
		}
		mDevices.clear();

		Group tGroup = new Group(mDevicePane, SWT.NONE);
		tGroup.setText("HP 66332 at GPIB " + pAddress);
		tGroup.setLayout(new GridLayout(1, false));
		tGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		addDevice(new FMeasureDeviceIeee_HP66332(new GPIBDevice(pAddress), this, tGroup));
		// Lays out the whole tree again, since the pane's children changed.
		mDevicePane.layout(true, true);
	}

	/**
	 * Puts a row for each of the device's keys under it: the key, its value (read later), its unit.
	 */
	private void addDevice(final FMeasureDevice pDevice) {
		Composite tValues = new Composite(pDevice.getParent(), SWT.NONE);
		tValues.setLayout(new GridLayout(3, false));
		String[] tKeys = pDevice.getMeasureKeys();
		Label[] tLabels = new Label[tKeys.length];
		for (int i = 0; i < tKeys.length; i++) {
			new Label(tValues, SWT.NONE).setText(tKeys[i]);
			tLabels[i] = new Label(tValues, SWT.RIGHT);
			GridData tData = new GridData();
			// A fixed width keeps the row from resizing as values of other lengths appear.
			tData.widthHint = 80;
			tLabels[i].setLayoutData(tData);
			new Label(tValues, SWT.NONE).setText(pDevice.getUnit(tKeys[i]));
		}
		mDevices.put(pDevice, tLabels);
	}

	/**
	 * Reads every value of every device now, e.g. "12.500" beside "V".
	 */
	private void read() {
		for (Map.Entry<FMeasureDevice, Label[]> tEntry : mDevices.entrySet()) {
			String[] tKeys = tEntry.getKey().getMeasureKeys();
			for (int i = 0; i < tKeys.length; i++) {
				// Labels are matched by index, so getMeasureKeys must give the keys in the same
				// order as in addDevice. Locale.ROOT keeps the decimal dot: 12.5 shows as
				// "12.500".
				tEntry.getValue()[i].setText(String.format(Locale.ROOT, "%.3f", tEntry.getKey().getMeasureValue(tKeys[i])));
			}
		}
	}
}
