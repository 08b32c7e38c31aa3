package de.jallefen.module.deviceserver.server.sms.provider;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the HTTP GET request that sends an SMS through a provider's web service, and reads its
 * reply.
 */
public class FSmsProvider {

	private final ESmsProvider mProvider;

	private final String mUser;

	private final String mPassword;

	/**
	 * False by default: requests go over http until setSecure(true).
	 */
	private boolean mSecure;

	private FSmsProvider(ESmsProvider pProvider, String pUser, String pPassword) {
		mProvider = pProvider;
		mUser = pUser;
		mPassword = pPassword;
	}

	public static FSmsProvider getInstance(ESmsProvider pProvider, String pUser, String pPassword) {
		return new FSmsProvider(pProvider, pUser, pPassword);
	}

	/**
	 * @param pSecure
	 *            true: the provider's service is called over https.
	 */
	public void setSecure(boolean pSecure) {
		mSecure = pSecure;
	}

	/**
	 * @return the request's URL, credentials included.
	 */
	public String createSmsRequest(String pPhoneNumber, String pText) {
		// Each value is form-encoded in UTF-8 while the parameter names are used as they are. For
		// example, the text "a b&c" becomes "a+b%26c".
		return mProvider.getUrl(mSecure) + "?" + mProvider.getUserParameter() + "=" + encode(mUser) + "&"
				+ mProvider.getPasswordParameter() + "=" + encode(mPassword) + "&" + mProvider.getPhoneNumberParameter() + "="
				+ encode(pPhoneNumber) + "&" + mProvider.getTextParameter() + "=" + encode(pText);
	}

	/**
	 * @return true if the reply starts with the provider's success code.
	 */
	public boolean checkSuccess(String pResponse) {
		// Leading and trailing white space is ignored. A null reply throws NullPointerException.
		return pResponse.trim().startsWith(mProvider.getSuccessReply());
	}

	private static String encode(String pValue) {
		// A null user, password, phone number or text throws NullPointerException here.
		return URLEncoder.encode(pValue, StandardCharsets.UTF_8);
	}
}
