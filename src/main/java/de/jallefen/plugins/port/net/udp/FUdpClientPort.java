/*
 * Sends and receives datagrams through a MINA NIO datagram connector whose filter chain limits
 * connections and runs the port's codec. The constructor builds and configures the connector and
 * registers it under the port id. stop() disposes it, and the next start() rebuilds it with the
 * same settings and takes the remote address from the port settings before connecting. consume()
 * writes outgoing bytes on whatever sessions the connector manages, so nothing goes out until
 * start() has connected.
 */
package de.jallefen.plugins.port.net.udp;

import de.jallefen.net.mina.filter.ConnectionLimitFilter;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.net.FNetCodecFactory;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.FNetPortException;
import de.jallefen.plugins.port.net.FNetPortSettings;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;

public class FUdpClientPort extends FNetPort {
    
    public FUdpClientPort() {
        super();
        
        mConnector = new NioDatagramConnector();
        mConnector.setHandler(mHandler);
        
        // Set defaults
        mConnector.getSessionConfig().setReuseAddress(true);
        mConnector.getSessionConfig().setSendBufferSize(1024);
        mConnector.getSessionConfig().setReceiveBufferSize(1024);
        
        // Add connection limiter
        this.mConnector.getFilterChain().addLast( "CONNECTION_LIMITER", new ConnectionLimitFilter( 100 ) );
        
        // Add protocol codec
        this.mConnector.getFilterChain().addLast( "CODECS", new ProtocolCodecFilter( new FNetCodecFactory() ) );
        
        try {
            // Registration failures are swallowed, so construction does not fail on this step.
            mServer.addConnector(Integer.toString(mId),mConnector);
        }
        catch (Exception e) {
            
        }
    }
    
    /**
     * start() replaces this after stop() has disposed it; getAddress(), setAddress() and consume()
     * act on whichever instance is current.
     */
    private NioDatagramConnector mConnector;
    /**
     * Final and set on every connector this port builds, so session events reach the same handler
     * across restarts.
     */
    private final FUdpClientSessionHandler mHandler = new FUdpClientSessionHandler(this);
    
    @Override
    public synchronized void start() throws Exception {
        try {
            if (mConnector.isDisposed() || mConnector == null) {
                mConnector = new NioDatagramConnector();
                mConnector.setHandler(mHandler);
                
                // Set defaults
                mConnector.getSessionConfig().setReuseAddress(true);
                mConnector.getSessionConfig().setSendBufferSize(1024);
                mConnector.getSessionConfig().setReceiveBufferSize(1024);
                
                // Add connection limiter
                mConnector.getFilterChain().addLast("CONNECTION_LIMITER", new ConnectionLimitFilter( 100 ) );
                
                // Add protocol codec
                mConnector.getFilterChain().addLast("CODECS", new ProtocolCodecFilter( new FNetCodecFactory() ) );
                
                // Settings are read only while rebuilding a disposed connector; the first start()
                // uses whatever address setAddress() put on the constructor's connector.
                FNetPortSettings tSettings = (FNetPortSettings)this.getSettings();
                
                // A null or empty address, or port 0, makes start() throw FNetPortException before
                // any connect is tried.
                if (tSettings.getAddress() == null || tSettings.getAddress().isEmpty())
                    throw new FNetPortException("Server address can't be empty");
                if (tSettings.getPortNumber() == 0)
                    throw new FNetPortException("Server port can't be zero");
                
                String tName = tSettings.getAddress() + ":" + tSettings.getPortNumber();
                if (!tName.toLowerCase().startsWith(this.getProtocolType()))
                    tName = this.getProtocolType() + tName;
                
                // "all" in any letter case gives the wildcard address, e.g. all with port 5000
                // becomes the wildcard address on 5000; any other value is resolved as a host with
                // that port.
                if (tSettings.getAddress().equalsIgnoreCase("all"))
                    setAddress(new InetSocketAddress(tSettings.getPortNumber()));
                else
                    setAddress(new InetSocketAddress(tSettings.getAddress(), tSettings.getPortNumber()));
            }
            
            // Waits for the connect, so bytes sent right after start() have a session to go out on;
            // getSession() throws when the connect failed.
            mConnector.connect().awaitUninterruptibly().getSession();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    @Override
    public synchronized void stop() throws Exception {
        try {
            // dispose(false) returns without waiting for the connector's threads to end;
            // afterwards isDisposed() is true, which makes the next start() build a new connector.
            // Failures are printed, not thrown.
            mConnector.dispose(false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        mServer = null;
    }
    
    @Override
    public SocketAddress getAddress() {
        return mConnector.getDefaultRemoteAddress();
    }
    
    @Override
    public void setAddress(SocketAddress pAddress) {
        // Sets the default remote address used by start()'s argument-free connect(); a value set
        // after stop() is replaced, because start() builds a new connector and takes the address
        // from the settings.
        mConnector.setDefaultRemoteAddress(pAddress);
    }
    
    @Override
    public String getProtocolType() {
        return "udp://";
    }
    
    @Override
    public void consume(IoBuffer pBytes) {
        // Every managed session gets the same buffer; with no session the bytes are dropped
        // without error.
        for (IoSession tSession : mConnector.getManagedSessions().values()) {
            tSession.write(pBytes);
        }
    }

	@Override
	public EPortTypes getPortType() {
		return EPortTypes.UDP_CLIENT;
	}
}
