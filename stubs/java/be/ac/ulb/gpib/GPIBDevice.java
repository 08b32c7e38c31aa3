package be.ac.ulb.gpib;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the GPIB library's device (be.ac.ulb.gpib, served by no registry), with the power
 * supply it reaches: on each bus address a supply kept in this program, whose output the SCPI
 * commands "VOLTage &lt;volts&gt;" and "CURRent &lt;amperes&gt;" set (at first the system properties
 * gpib.voltage and gpib.current, else 0) and the queries "MEASure:VOLTage?" and "MEASure:CURRent?"
 * read back, e.g. "+1.25000E+01". Headers are matched in their long or short SCPI form, in any
 * case; anything else fails as a command the instrument does not answer.
 */
public class GPIBDevice {

	/**
	 * Output (volts, amperes) of the supply on each address.
	 */
	private static final Map<Integer, double[]> sOutputs = new HashMap<Integer, double[]>();

	private final int mAddress;

	public GPIBDevice(int pAddress) {
		mAddress = pAddress;
	}

	public String sendCommand(String pCommand) throws IOException {
		String[] tParts = pCommand.trim().split("\\s+", 2);
		synchronized (sOutputs) {
			double[] tOutput = sOutputs.get(mAddress);
			if (tOutput == null) {
				tOutput = new double[] { Double.parseDouble(System.getProperty("gpib.voltage", "0")),
						Double.parseDouble(System.getProperty("gpib.current", "0")) };
				sOutputs.put(mAddress, tOutput);
			}
			if (tParts.length == 1 && matches(tParts[0], "MEASure:VOLTage?")) {
				return String.format(Locale.ROOT, "%+.5E", tOutput[0]);
			}
			if (tParts.length == 1 && matches(tParts[0], "MEASure:CURRent?")) {
				return String.format(Locale.ROOT, "%+.5E", tOutput[1]);
			}
			if (tParts.length == 2 && matches(tParts[0], "VOLTage")) {
				tOutput[0] = Double.parseDouble(tParts[1]);
				return "";
			}
			if (tParts.length == 2 && matches(tParts[0], "CURRent")) {
				tOutput[1] = Double.parseDouble(tParts[1]);
				return "";
			}
		}
		throw new IOException("GPIB " + mAddress + ": no answer to " + pCommand);
	}

	/**
	 * @return whether each ':' part of the header is the pattern's part, long ("VOLTage") or short
	 *         (its capitals, "VOLT")
	 */
	private static boolean matches(String pHeader, String pPattern) {
		String[] tGot = pHeader.split(":");
		String[] tWant = pPattern.split(":");
		if (tGot.length != tWant.length) {
			return false;
		}
		for (int i = 0; i < tWant.length; i++) {
			String tShort = tWant[i].replaceAll("[a-z]", "");
			if (!tGot[i].equalsIgnoreCase(tWant[i]) && !tGot[i].equalsIgnoreCase(tShort)) {
				return false;
			}
		}
		return true;
	}
}
