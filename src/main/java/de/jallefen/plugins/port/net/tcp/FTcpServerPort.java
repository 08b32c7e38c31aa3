package de.jallefen.plugins.port.net.tcp;

import de.jallefen.module.deviceserver.server.host.FTcpServer;
import de.jallefen.net.mina.filter.ConnectionLimitFilter;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.net.FNetCodecFactory;
import de.jallefen.plugins.port.net.FNetPort;

import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * TCP server port that registers its acceptor with an FTcpServer under the port id and binds
 * through that server.
 */
public class FTcpServerPort extends FNetPort {
    
    public FTcpServerPort() {
        super();
        
        createAcceptor();
    }
    
    /**
     * Builds the acceptor; stop() disposes it and builds the next one, which start() binds.
     */
    private void createAcceptor() {
        // Create a new NIO based acceptor
        mAcceptor = new NioSocketAcceptor();
        
        // Set defaults
        mAcceptor.setCloseOnDeactivation(true);
        
        // Set the session handler
        mAcceptor.setHandler(this.mHandler);
        // Sets reuse-address on the listening socket; the session config below sets it on each
        // accepted connection.
        mAcceptor.setReuseAddress(true);
        
        // Set session defaults
        mAcceptor.getSessionConfig().setKeepAlive(true);
        mAcceptor.getSessionConfig().setReuseAddress(true);
        mAcceptor.getSessionConfig().setTcpNoDelay(true);
        mAcceptor.getSessionConfig().setSendBufferSize(2*1024);
        mAcceptor.getSessionConfig().setReceiveBufferSize(2*1024);
        mAcceptor.getSessionConfig().setSoLinger(0);
        mAcceptor.getSessionConfig().setOobInline(false);
        
        // Add connection limiter
        mAcceptor.getFilterChain().addLast("CONNECTION_LIMITER", new ConnectionLimitFilter(100));
        
        // Add protocol codec
        mAcceptor.getFilterChain().addLast("CODECS", new ProtocolCodecFilter(new FNetCodecFactory()));
    }
    
    private NioSocketAcceptor mAcceptor;
    
    @Override
    public synchronized void start() throws Exception {
        try {
            if (mServer == null) mServer = new FTcpServer();
            
            // The acceptor is registered under mId as text; start() repeats this on every call,
            // even when mServer already existed.
            mServer.addAcceptor(Integer.toString(mId), mAcceptor);
            mServer.bind();
        }
        catch (Exception e) {
            // Start failures are printed and passed on to the caller.
            e.printStackTrace();
            throw e;
        }
    }
    
    @Override
    public synchronized void stop() throws Exception {
        // Fails with NullPointerException if start() never ran or stop() already ran, because
        // mServer is null then.
        // Disposing ends the acceptor's thread, which would keep the program running after Exit.
        mServer.unbind(true);
        
        mServer = null;
        createAcceptor();
    }
    
    @Override
    public SocketAddress getAddress() {
        return mAcceptor.getLocalAddress();
    }
    
    @Override
    public void setAddress(SocketAddress pAddress) {
        mAcceptor.setDefaultLocalAddress(pAddress);
    }
    
    @Override
    public String getProtocolType() {
        return "tcp://";
    }
    
    @Override
    public void consume(IoBuffer pBytes) {
        for (IoSession tSession : mAcceptor.getManagedSessions().values()) {
            tSession.write(pBytes);
        }
    }

	@Override
	public EPortTypes getPortType() {
		return EPortTypes.TCP_SERVER;
	}
}
