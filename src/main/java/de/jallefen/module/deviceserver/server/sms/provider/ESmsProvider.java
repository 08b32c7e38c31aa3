package de.jallefen.module.deviceserver.server.sms.provider;

/**
 * The SMS providers whose web service the gateway can use: the address of the service (without
 * its scheme), the request's parameters for user, password, phone number and text, and the start
 * of the reply that tells success.
 * <p>
 * The system property sms.&lt;provider in lower case&gt;.url, e.g. sms.smskaufen.url, sets another
 * address of the service (with its scheme), e.g. a stand-in's.
 */
public enum ESmsProvider {

	/**
	 * The last value is the prefix of a success reply: checkSuccess accepts a trimmed reply such
	 * as "100 ..." because it starts with "100".
	 */
	SMSKAUFEN("www.smskaufen.com/sms/gateway/sms.php", "id", "pw", "empfaenger", "text", "100");

	private final String mAddress;

	private final String mUserParameter;

	private final String mPasswordParameter;

	private final String mPhoneNumberParameter;

	private final String mTextParameter;

	private final String mSuccessReply;

	ESmsProvider(String pAddress, String pUserParameter, String pPasswordParameter, String pPhoneNumberParameter,
			String pTextParameter, String pSuccessReply) {
		mAddress = pAddress;
		mUserParameter = pUserParameter;
		mPasswordParameter = pPasswordParameter;
		mPhoneNumberParameter = pPhoneNumberParameter;
		mTextParameter = pTextParameter;
		mSuccessReply = pSuccessReply;
	}

	/**
	 * @return the service's address: the setting if there is one, otherwise the provider's own over
	 *         https or http.
	 */
	public String getUrl(boolean pSecure) {
		// The property is read on every call, so a change applies to the next request. It replaces
		// the whole address, scheme included, so pSecure has no effect then. SMSKAUFEN reads
		// sms.smskaufen.url.
		return System.getProperty("sms." + name().toLowerCase() + ".url", (pSecure ? "https://" : "http://") + mAddress);
	}

	public String getUserParameter() {
		return mUserParameter;
	}

	public String getPasswordParameter() {
		return mPasswordParameter;
	}

	public String getPhoneNumberParameter() {
		return mPhoneNumberParameter;
	}

	public String getTextParameter() {
		return mTextParameter;
	}

	public String getSuccessReply() {
		return mSuccessReply;
	}
}
