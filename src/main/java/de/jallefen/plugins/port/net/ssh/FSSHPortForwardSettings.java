/*
 * Holds the connection settings for the SSH forwarding client, backed by a configuration node. The
 * constructor reads each property and substitutes a fixed default when the stored text is empty,
 * and every setter writes both the field and the matching node property, so the node always holds
 * the values currently in use. All accessors synchronize on the object, so a reader never sees a
 * value halfway through being set.
 */
package de.jallefen.plugins.port.net.ssh;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.FAbstractPortSettings;

public class FSSHPortForwardSettings extends FAbstractPortSettings
{
	private String mAddress;
	private int mPortNumber;
	private String mUser;
	private String mPass;
	private String mKeyFile;
	private String mKeyPass;
	private int    mRemotePortNumber;

	public FSSHPortForwardSettings(final FNode pConfig)
	{
		super(pConfig);
		setAddress    (mConfig.property("address").length()       > 0 ? mConfig.property("address")	: "203.0.113.10");
		// Example: an empty portnumber yields 22 and an empty remoteportnumber yields 5555; text
		// that is not a number makes Integer.valueOf throw NumberFormatException, so construction
		// fails.
		setPortNumber (mConfig.property("portnumber").length()    > 0 ? Integer.valueOf(mConfig.property("portnumber")) : 22);
		setRemotePortNumber (mConfig.property("remoteportnumber").length()    > 0 ? Integer.valueOf(mConfig.property("remoteportnumber")) : 5555);
		setUser       (mConfig.property("user").length()          > 0 ? mConfig.property("user")		: "root");
		setPass       (mConfig.property("pass").length()          > 0 ? mConfig.property("pass")		: "[password]");
		setKeyFile    (mConfig.property("keyfile").length()       > 0 ? mConfig.property("keyfile")		: "./ssh/id_rsa");
		setKeyPass    (mConfig.property("keypass").length()       > 0 ? mConfig.property("keypass")		: "[a good passphrase]");
	}

	public final synchronized String getKeyPass()
	{
		return mKeyPass;
	}
	
	public final synchronized void setKeyPass(String pKeyPass)
	{
		mKeyPass = pKeyPass;
		// The value is written back to the node under the same key that the constructor reads.
		mConfig.putProperty("keypass", mKeyPass);
	}

	public final synchronized String getKeyFile()
	{
		return mKeyFile;
	}
	
	public final synchronized void setKeyFile(String pKeyFile)
	{
		mKeyFile = pKeyFile;
		mConfig.putProperty("keyfile", mKeyFile);
	}
	
	public final synchronized String getPass()
	{
		return mPass;
	}

	public final synchronized void setPass(String pPass)
	{
		mPass = pPass;
		mConfig.putProperty("pass", mPass);
	}
	
	
	public final synchronized String getUser()
	{
		return mUser;
	}

	public final synchronized void setUser(String pUser)
	{
		mUser = pUser;
		mConfig.putProperty("user", mUser);
	}
	
	public final synchronized String getAddress()
	{
		return mAddress;
	}

	public final synchronized void setAddress(String pAddress)
	{
		mAddress = pAddress;
		mConfig.putProperty("address", pAddress);
	}
	
	public final synchronized int getPortNumber()
	{
		return mPortNumber;
	}
	
	public final synchronized int getRemotePortNumber()
	{
		return mRemotePortNumber;
	}
	
	public final synchronized void setPortNumber(int pPort)
	{
		mPortNumber = pPort;
		// The int is stored in the node and read back as text by the constructor.
		mConfig.putProperty("portnumber", pPort);
	}
	public final synchronized void setRemotePortNumber(int pPort)
	{
		mRemotePortNumber = pPort;
		// Stored under the key that the constructor parses for the remote port.
		mConfig.putProperty("remoteportnumber", pPort);
	}
	
}
