/*
 * Sends one text command to the serial port chosen earlier in the wizard and reduces the reply to
 * one of three fixed strings. start first calls portSetter, which looks up the shared port for the
 * wizard's "selectedComPort" entry and routes its incoming lines to parseStringData, then sends
 * the command with a 5000 ms wait. onConclusion closes the port that portSetter stored in mPort.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.serialport.FCommandAnswer;
import de.jallefen.serialport.FCommandManager;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.serialport.serial.FSerialPort;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.MessageDialog;

public class PFALCommandsSender extends BaseWizardPage{

	private JsonNode mWizardData;
	private FSerialPort  mPort;
	private String mSelectedComPort;
	 FLogger mLogger =  FLoggerFactory.getLogger(getClass());
	private Map<String, FSerialPort> mPortsAndInstance = StorageObject.dictInst();
	public String mHolder = "";



	public PFALCommandsSender(JsonNode pPageData, JsonNode pWizardData) {
		super(pPageData, pWizardData);
		this.mWizardData = pWizardData;
	}


	public String comPortSelector() {
		return mWizardData.get("selectedComPort").asText();
	}

	public void portSetter() {
		mSelectedComPort = comPortSelector();
		mPortsAndInstance = StorageObject.dictInst();
		mPort = mPortsAndInstance.get(mSelectedComPort);


		FParserSeparator tStringParser = new FParserSeparator("\r\n") {

			@Override
			public void useString(String pString) {
				// Drops the last two characters, the length of the "\r\n" separator, before the
				// line is parsed.
				parseStringData(pString.substring(0, pString.length() - 2));
			}
		};

		FLink tLink = new FLink();
		tLink.addConsumer(tStringParser);

		// All earlier consumers are detached before this link is attached, so replies reach only
		// this page's parser and not the consumers another page attached to the same shared port
		// object.
		mPort.getUpLink().detachAll();
		mPort.getUpLink().attach(tLink);
	}

	public void parseStringData(String pData) {

	}

	public boolean onConclusion() {
		String tSelectedComPort =mWizardData.get("selectedComPort").asText();

		// Only a non-empty port name leads to a close attempt. An empty name shows the not-found
		// dialog, and a close that throws shows the error dialog; both paths return false.
		if (tSelectedComPort != null && !tSelectedComPort.isEmpty()) {
			try {
				mPort.closePort();
				return true;
			} catch (Exception e) {
				MessageDialog.openError(null,"Tried closing open port ",tSelectedComPort + " System error unable to close the port");
			}
		} else {

			MessageDialog.openError(null,"Error ","Initial COM port not found");
		}
		return false;
	}


	public String start(String pCmd) {
		portSetter();

		FCommandManager tCmdManager = new FCommandManager(mPort);
		FCommandAnswer tAnswer = tCmdManager.send(pCmd, 5000, TimeUnit.MILLISECONDS);
		mLogger.debug("Sending :" +pCmd);
		mLogger.debug("Content :" +tAnswer.getContent() );
		mLogger.debug("Result :" +tAnswer.getResult());

		// Compares the result's string form, so any result other than "UNDEFINED" or "ERROR" is
		// reported as "OK". That includes a null result, whose string form is "null".
		if (Objects.equals(String.valueOf(tAnswer.getResult()), "UNDEFINED")) {
			return "UNDEFINED";

		}
		else if (Objects.equals(String.valueOf(tAnswer.getResult()), "ERROR")) {
			return "ERROR";
		}



		else
		{
			return "OK";
		}
	}
}
