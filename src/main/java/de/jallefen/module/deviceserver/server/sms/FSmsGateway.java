/*
 * Sends a text message over HTTP through a configured SMS provider. sendSms gets a provider object
 * built from the stored provider choice and credentials, and lets it build the request URL. It
 * reads the whole response body and hands it back to the provider to decide success. URL and
 * network errors are logged, not thrown, so after such an error the success check receives an
 * empty string.
 */
package de.jallefen.module.deviceserver.server.sms;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.server.sms.provider.ESmsProvider;
import de.jallefen.module.deviceserver.server.sms.provider.FSmsProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FSmsGateway {

	private FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private ESmsProvider mSmsProvider = null;
	private String mUser = null;
	private String mPassword = null;

	public FSmsGateway(ESmsProvider p_SmsProvider, String p_User, String p_Password) {
		super();
		mSmsProvider = p_SmsProvider;
		mUser = p_User;
		mPassword = p_Password;
	}

	/**
	 * A provider object is obtained on every call from the stored settings. The result is whatever
	 * the provider's check decides for the collected text. A null text throws at the length call
	 * before any request is made.
	 */
	public boolean sendSms(String p_PhoneNumber, String p_Text) {
		FSmsProvider tProvider = FSmsProvider.getInstance(mSmsProvider, mUser, mPassword);
		mLogger.info("Sending SMS [{}] with length {} to [{}]", p_Text, p_Text.length(), p_PhoneNumber);
		tProvider.setSecure(true);
		String tSmsRequest = tProvider.createSmsRequest(p_PhoneNumber, p_Text);
		StringBuilder tResponse = new StringBuilder();
		mLogger.debug("Sending SMS request [{}]", tSmsRequest);
		try {
			URL tUrl = new URL(tSmsRequest);
			URLConnection tConnection = tUrl.openConnection();
			BufferedReader tReader = new BufferedReader(new InputStreamReader(tConnection.getInputStream()));
			String tResponseLine;
			while ( (tResponseLine = tReader.readLine()) != null ) {
				tResponse.append(tResponseLine);
				// Each line gets a newline appended because readLine strips the line terminator.
				tResponse.append("\n");
				mLogger.debug("SMS response [{}]", tResponseLine);
			}
			tReader.close();
		} catch ( MalformedURLException tException ) {
			mLogger.error("invalid sms request url", tException);
		} catch ( IOException tException ) {
			mLogger.error("failure during sms request", tException);
		}
		return tProvider.checkSuccess(tResponse.toString());
	}

	/**
	 * Manual test entry point that sends one message with a fixed provider, credentials and
	 * number, then prints the outcome.
	 */
	public static void main(String[] args) {
		FSmsGateway tSmsGateway = new FSmsGateway(ESmsProvider.SMSKAUFEN, "smsuser", "YOUR_PASSWORD");
		boolean tSuccess = tSmsGateway.sendSms("00490000000000", "Hallo, das ist ein Test");
		if ( tSuccess ) {
			System.out.println("Success");
		} else {
			System.out.println("Failure");
		}
	}
}
