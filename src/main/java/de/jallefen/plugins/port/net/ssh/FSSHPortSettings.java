/*
 * Holds the SSH connection settings (address, port number, user, password, key file and key
 * passphrase), backed by a configuration node. The constructor loads each value from the node, and
 * every setter writes the field and the node property together so both stay in step.
 */
package de.jallefen.plugins.port.net.ssh;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.FAbstractPortSettings;

/**
 * Definitions and storage of the SSH port
 *
 */

public class FSSHPortSettings extends FAbstractPortSettings 
{
	private String mAddress;
	private int mPortNumber;
	private String mUser;
	private String mPass;
	private String mKeyFile;
	private String mKeyPass;
	
	
	public FSSHPortSettings(FNode pConfig) 
	{
		super(pConfig);

		setAddress(mConfig.property("address").length() > 0 ? mConfig.property("address") : "192.168.1.1");
		// A non-empty port property that is not a number makes Integer.valueOf throw
		// NumberFormatException out of the constructor.
		setPortNumber(mConfig.property("portnumber").length() > 0 ? Integer.valueOf(mConfig.property("portnumber")) : 22);
		setUser(mConfig.property("user").length() > 0 ? mConfig.property("user") : "root");
		setPass(mConfig.property("pass").length() > 0 ? mConfig.property("pass") : "[password]");
		setKeyFile(mConfig.property("keyfile").length() > 0 ? mConfig.property("keyfile") : "./ssh/id_rsa");
		setKeyPass(mConfig.property("keypass").length() > 0 ? mConfig.property("keypass") : "[a good passphrase]");
	}

	/**
	 * Every accessor synchronizes on this instance, so calls from different threads see each
	 * field's latest value.
	 */
	public final synchronized String getKeyPass() {
		return mKeyPass;
	}

	public final synchronized void setKeyPass(String pKeyPass) {
		this.mKeyPass = pKeyPass;
		mConfig.putProperty("keypass", mKeyPass);
	}

	public final synchronized String getKeyFile() {
		return mKeyFile;
	}

	public final synchronized void setKeyFile(String pKeyFile) {
		this.mKeyFile = pKeyFile;
		mConfig.putProperty("keyfile", mKeyFile);
	}

	public final synchronized String getPass() {
		return mPass;
	}

	public final synchronized void setPass(String pPass) {
		this.mPass = pPass;
		mConfig.putProperty("pass", mPass);
	}

	public final synchronized String getUser() {
		return mUser;
	}

	public final synchronized void setUser(String pUser) {
		this.mUser = pUser;
		mConfig.putProperty("user", mUser);
	}

	public final synchronized String getAddress() {
		return mAddress;
	}

	public final synchronized void setAddress(String pAddress) {
		this.mAddress = pAddress;
		mConfig.putProperty("address", pAddress);
	}

	public final synchronized int getPortNumber() {
		return mPortNumber;
	}

	public final synchronized void setPortNumber(int pPort) {
		this.mPortNumber = pPort;
		mConfig.putProperty("portnumber", pPort);
	}
}
