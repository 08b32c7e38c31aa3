/*
 * Receives datagrams on a local address through a MINA NIO datagram acceptor that limits
 * connections, runs the port's codec and closes its sessions when unbound. The single acceptor is
 * configured once in the constructor and registered under the port id. start() binds it to the
 * address given by setAddress() and stop() unbinds it, so the port can be started again. consume()
 * writes outgoing bytes to every session the acceptor manages.
 */
package de.jallefen.plugins.port.net.udp;

import de.jallefen.net.mina.filter.ConnectionLimitFilter;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.net.FNetCodecFactory;
import de.jallefen.plugins.port.net.FNetPort;

import java.net.SocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;

public class FUdpServerPort extends FNetPort {
    public FUdpServerPort() {
        super();
        
        // Set defaults
        mAcceptor.setCloseOnDeactivation(true);
        
        // Set the session handler
        mAcceptor.setHandler(this.mHandler);
        
        // Set session defaults
        mAcceptor.getSessionConfig().setReuseAddress(true);
        mAcceptor.getSessionConfig().setSendBufferSize(1024);
        mAcceptor.getSessionConfig().setReceiveBufferSize(1024);
        
        // Add connection limiter
        mAcceptor.getFilterChain().addLast("CONNECTION_LIMITER", new ConnectionLimitFilter(100));
        
        // Add protocol codec
        mAcceptor.getFilterChain().addLast("CODECS", new ProtocolCodecFilter(new FNetCodecFactory()));
        
        try {
            mServer.addAcceptor(Integer.toString(mId),mAcceptor);
        }
        catch (Exception e) {
            
        }
        
    }
    
    /**
     * Initialised before the constructor body runs, so the constructor can configure it; final and
     * never disposed here, so each restart binds the same acceptor.
     */
    private final NioDatagramAcceptor mAcceptor = new NioDatagramAcceptor();
    
    
    
    @Override
    public synchronized void start() throws Exception {
        try {
            // Binds to the default local address from setAddress(); bind failures are printed
            // and passed on to the caller.
            mAcceptor.bind();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    @Override
    public synchronized void stop() throws Exception {
        try {
            // Unbind failures are only printed, so stop() does not throw for them.
            mAcceptor.unbind();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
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
        return "udp://";
    }
    
    @Override
    public void consume(IoBuffer pBytes) {
        // Each session stands for one remote peer the acceptor tracks; with none, the bytes are
        // dropped.
        for (IoSession tSession : mAcceptor.getManagedSessions().values()) {
            tSession.write(pBytes);
        }
    }

	@Override
	public EPortTypes getPortType() {
		return EPortTypes.UDP_SERVER;
	}	
}
