package de.jallefen.module.deviceserver.device;

import de.jallefen.module.deviceserver.domain.Device;
import de.jallefen.module.deviceserver.transmission.FTransmission;
import de.jallefen.module.deviceserver.transmission.extended.FServerLoginTransmission;

/**
 * A device the server knows: its IMEI, whether it is online, and the security keys of its
 * connection. Subclasses react to its login, its transmissions and events, and online changes.
 */
public abstract class FAbstractDevice implements Device {

	private long mImei;

	private boolean mOnline;

	private String mInSecurityKey;

	private String mOutSecurityKey;

	public abstract void onServerLogin(FServerLoginTransmission p_Transmission);

	public abstract void onChangeOnlineState();

	public abstract void onIncomingEvent(FTransmission p_Transmission);

	public abstract void onIncomingTransmission(FTransmission p_Transmission);

	@Override
	public long getImei() {
		return mImei;
	}

	public void setImei(long p_Imei) {
		mImei = p_Imei;
	}

	@Override
	public boolean isOnline() {
		return mOnline;
	}

	/**
	 * Calls onChangeOnlineState when the state changes.
	 */
	public void setOnline(boolean p_Online) {
		// Only a real change calls the hook, so setting the same state twice fires it once. The
		// field is set first, so onChangeOnlineState already sees the new state.
		if (mOnline != p_Online) {
			mOnline = p_Online;
			onChangeOnlineState();
		}
	}

	public String getInSecurityKey() {
		return mInSecurityKey;
	}

	public void setInSecurityKey(String p_InSecurityKey) {
		mInSecurityKey = p_InSecurityKey;
	}

	public String getOutSecurityKey() {
		return mOutSecurityKey;
	}

	public void setOutSecurityKey(String p_OutSecurityKey) {
		mOutSecurityKey = p_OutSecurityKey;
	}
}
