/*
 * Holds the six connection settings of the API client port and mirrors each one into the port's
 * configuration node. The constructor reads each property and falls back to a default when it is
 * empty. Each setter updates both the field and the node property. Access is synchronized on the
 * instance.
 */
package de.jallefen.plugins.port.net.api;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.FAbstractPortSettings;

/**
 * The (file based) settings of a Perceptxion API Client port
 *
 */
public class FPercepXionPortSettings extends FAbstractPortSettings
{
    private String  mAddress;
    private String  mUser;
    private String  mPass;
    private String  mPortal;
    private String  mTenant;
    private String  mDevice;

    public FPercepXionPortSettings(FNode pConfig)
    {
        super(pConfig);
        // property() is expected to return non-null here, since length() is called on it. The
        // non-address defaults are bracketed prompt texts; they are non-empty, so they pass
        // openPort()'s emptiness checks.
        setAddress( (mConfig.property("address").length() > 0) ? mConfig.property("address") : "https://api.gopercepxion.ai");
        setUser( (mConfig.property("user").length() > 0) ? mConfig.property("user") : "[your user name>");
        setPass( (mConfig.property("pass").length() > 0) ? mConfig.property("pass") : "[your password]");
        setTenant( (mConfig.property("tenant").length() > 0) ? mConfig.property("tenant") : "[your tenant]");
        setPortal( (mConfig.property("portal").length() > 0) ? mConfig.property("portal") : "[your portal]");
        setDevice( (mConfig.property("device").length() > 0) ? mConfig.property("device") : "[your device id]");
    }


    public final synchronized String getPortal()
    {
        return mPortal;
    }

    public final synchronized void setPortal(String pPortal)
    {
        mPortal = pPortal;
        // Writing to the node keeps the stored configuration in step with the field.
        mConfig.putProperty("portal", mPortal);
    }

    public final synchronized String getTenant()
    {
        return mTenant;
    }

    public final synchronized void setTenant(String pTenant)
    {
        mTenant = pTenant;
        mConfig.putProperty("tenant", mTenant);
    }

    public final synchronized String getDevice()
    {
        return mDevice;
    }

    public final synchronized void setDevice(String pDevice)
    {
        mDevice = pDevice;
        mConfig.putProperty("device", mDevice);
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
        // Writes the parameter, which holds the same value just stored in the field.
        mConfig.putProperty("address", pAddress);
    }
}
