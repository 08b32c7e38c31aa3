package de.jallefen.plugins.measure.device;

import de.jallefen.plugins.measure.FMeasureView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * A measuring device in a measure view: a panel with a button bar (filled by the subclass) that
 * names its measurements by key and reads each on demand. This base measures nothing.
 */
public class FMeasureDevice extends Composite {

	protected final FMeasureView mMeasureView;

	/**
	 * The device's button bar, at the top of its panel.
	 */
	protected Composite mButtonTop;

	/**
	 * The listener of the device's buttons, set by the subclass that makes them.
	 */
	protected Listener mListener;

	public FMeasureDevice(final FMeasureView pMeasureView, final Composite pParentComposite) {
		super(pParentComposite, SWT.NONE);
		mMeasureView = pMeasureView;
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Made first, so the button bar is the panel's first child and sits at the top.
		mButtonTop = new Composite(this, SWT.NONE);
	}

	/**
	 * @return the keys of the values the device measures, e.g. "voltage"
	 */
	public String[] getMeasureKeys() {
		// A new array each call; callers match value labels to keys by position.
		return new String[0];
	}

	/**
	 * @return the unit of the key's value, "none" for a key the device does not know
	 */
	public String getUnit(String pKey) {
		// Every key is unknown to this base.
		return "none";
	}

	/**
	 * Reads the key's value from the device now.
	 */
	public double getMeasureValue(String pKey) {
		// This base reads nothing and gives 0 for any key.
		return 0d;
	}
}
