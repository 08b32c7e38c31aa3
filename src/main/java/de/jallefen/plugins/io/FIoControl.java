/*
 * Receives device strings through a downlink, decodes those containing $GPIOP into digital input
 * and output bit masks plus analog voltages, and passes the results to its FIoView. It also sends
 * output commands back over the same link. The constructor registers the parser before the view
 * exists, and each parse starts from resetValues, so fields missing from a sentence show as zero.
 */
package de.jallefen.plugins.io;

import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.object.gps.EGprsState;
import de.jallefen.object.gps.FGpsGpgsm;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.util.FGpsUtil;
import de.jallefen.util.FUtil;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Rectangle;

public class FIoControl extends FSingleViewControl {

	private byte    mInputs;
	private byte    mOutputs;

	private double  mAnalogIn1;
	private double  mAnalogIn2;
	private double  mAnalogIn3;
	private double  mAnalogIn4;
	private double  mExternalPower;
	private double  mBatteryVoltage1;

	private final FIoPlugin mPlugin;

	@SuppressWarnings("unused")
    private FGpsGpgsm       mGsmInfo;
	@SuppressWarnings("unused")
    private EGprsState      mGprsState;


	public FIoControl(final FPlugin pPlugin, final FNode pNode) {

		super(pPlugin, pNode);

		initialize();
		mPlugin = (FIoPlugin) pPlugin;

		setView(new FIoView(this, pNode));

		final FView tView = getView();

		// With the plugin counter at 1, the caption gets " 1" appended and the counter moves to 2,
		// so each new window is numbered one higher.
		tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
		final Rectangle tBounds = getView().getBounds();

		mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);

		// A null node means a newly opened window, placed by the view manager. Otherwise the
		// window goes back to the x and y of the view's current bounds.
		if (pNode == null) {
			FViewManager.getManager().addView(tView);
		} else {
			FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
		}

	}


	private void initialize() {
		resetValues();

		final FLink tDownLink = new FLink(new FParserSeparator() {

			@Override
			public void useString(final String pString) {
				if (pString.toUpperCase().contains("$GPIOP")) {
					parseIoData(pString);
				}
			}
		});
		addDownlink(tDownLink);
	}


	public void toggleOutput(final int pChannel,
	                         final boolean pSelection) {

		// Uses the first downlink, which is the one initialize registers, so commands go out on
		// the same link the readings arrive on.
		final List<FLink> tLinks = getDownlinks();
		final FLink tLink = tLinks.get(0);

		if (tLink != null) {
			final StringBuffer tData = new StringBuffer();

			tData.append("$PFAL,IO");
			// Channels 0 to 3 map to IO4 to IO7; for example, channel 2 set high sends
			// "$PFAL,IO6.set=high" followed by CR LF.
			tData.append(pChannel + 4);
			tData.append(".set=");
			tData.append(pSelection ? "high\r\n" : "low\r\n");

			try {
				tLink.send(tData.toString().getBytes());
			} catch (final IOException e) {
				getLogger().error("Exception occured while sending PFal command to device.", e);
			}

		}

	}




	protected void parseIoData(final String pSentence) {

		resetValues();
		final String tIO = FGpsUtil.extract_gps_data(pSentence);
		// Padding each comma with spaces keeps empty fields in place. StringTokenizer skips empty
		// runs, so "a,,b" would give two tokens, while "a , , b" gives three, and the middle one
		// trims to an empty string.
		final StringTokenizer tTokenizer = new StringTokenizer(FUtil.replace(tIO, ",", " , "), ",",
		                                                       false);

		// The tokens are counted before any is consumed. Seven or more fields means the sentence
		// also carries analog inputs 3 and 4 and external power, which parseExt reads between
		// analog input 2 and the battery voltage.
		final boolean tExtended = tTokenizer.countTokens() > 6;

		if (tTokenizer.hasMoreTokens()) {
			tTokenizer.nextToken().trim();
		}

		if (tTokenizer.hasMoreTokens()) {

			final String tData = tTokenizer.nextToken().trim();
			// At most eight characters are read, each shifted in from the right, and any character
			// other than '0' counts as 1. "1001" gives 9, and "11000000" sets bits 7 and 6, which
			// the view shows as ignition and charging.
			for (int i = 0; (i < 8) && (i < tData.length()); i++) {
				mInputs <<= 1;
				mInputs |= (tData.charAt(i) == '0') ? 0 : 1;
			}

		}

		if (tTokenizer.hasMoreTokens()) {

			final String tData = tTokenizer.nextToken().trim();
			for (int i = 0; (i < 8) && (i < tData.length()); i++) {
				mOutputs <<= 1;
				mOutputs |= (tData.charAt(i) == '0') ? 0 : 1;
			}

		}

		if (tTokenizer.hasMoreTokens()) {

			final String tData = tTokenizer.nextToken().trim();
			try {
				// An empty or non-numeric field throws here; the error is logged and the value
				// stays zero from resetValues.
				mAnalogIn1 = Double.parseDouble(tData);
			} catch (final NumberFormatException e) {
				getLogger().error("Error while parsing numeric value for analog input 1: {}", e
				                  .getCause());
			}

		}

		if (tTokenizer.hasMoreTokens()) {

			final String tData = tTokenizer.nextToken().trim();
			try {
				mAnalogIn2 = Double.parseDouble(tData);
			} catch (final NumberFormatException e) {
				getLogger().error("Error while parsing numeric value for analog input 2: {}", e
				                  .getCause());
			}

		}

		// In the extended form the battery voltage is the ninth field; otherwise it is the sixth.
		if (tExtended) {
			parseExt(tTokenizer);
		}

		if (tTokenizer.hasMoreTokens()) {

			final String tData = tTokenizer.nextToken().trim();
			try {
				mBatteryVoltage1 = Double.parseDouble(tData);
			} catch (final NumberFormatException e) {
				getLogger().error("Error while parsing numeric value for battery voltage: {}", e
				                  .getCause());
			}
		}

		final FIoView tView = (FIoView) getView();
		tView.setInputs(mInputs);
		tView.setOutputs(mOutputs);
		tView.setAnalogInputs(mAnalogIn1, mAnalogIn2, mAnalogIn3, mAnalogIn4);
		tView.setAnalogPower(mExternalPower, mBatteryVoltage1);

	}


	/**
	 * Reads the three extra fields of the extended form in order: analog input 3, analog input 4,
	 * then external power. A missing or bad field leaves its value at zero.
	 */
	private void parseExt(final StringTokenizer pTokenizer) {

		if (pTokenizer.hasMoreTokens()) {

			final String tData = pTokenizer.nextToken().trim();

			try {
				mAnalogIn3 = Double.parseDouble(tData);
			} catch (final NumberFormatException e) {
				getLogger().error("Error while parsing numeric value for analog input 3: {}", e
				                  .getCause());
			}

		}

		if (pTokenizer.hasMoreTokens()) {

			final String tData = pTokenizer.nextToken().trim();

			try {
				mAnalogIn4 = Double.parseDouble(tData);
			} catch (final NumberFormatException e) {
				getLogger().error("Error while parsing numeric value for analog input 4: {}", e
				                  .getCause());
			}
		}

		if (pTokenizer.hasMoreTokens()) {

			final String tData = pTokenizer.nextToken().trim();

			try {
				mExternalPower = Double.parseDouble(tData);
			} catch (final NumberFormatException e) {
				getLogger().error("Error while parsing numeric value for external power: {}", e
				                  .getCause());
			}

		}

	}


	/**
	 * Zeros every reading without touching the view; the view's labels and boxes change only when
	 * parseIoData next pushes values at its end.
	 */
	public void resetValues() {

		mAnalogIn1 = 0;
		mAnalogIn2 = 0;
		mExternalPower = 0;
		mAnalogIn3 = 0;
		mAnalogIn4 = 0;
		mBatteryVoltage1 = 0;
		mInputs = 0;
		mOutputs = 0;

	}

}
