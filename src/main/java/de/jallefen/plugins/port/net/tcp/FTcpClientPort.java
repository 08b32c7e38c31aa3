package de.jallefen.plugins.port.net.tcp;

import de.jallefen.serialport.FDataConsumer;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.net.mina.filter.ConnectionLimitFilter;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.net.FNetCodecFactory;
import de.jallefen.plugins.port.net.FNetPort;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * TCP client port built on a MINA NIO connector; start() connects to the default remote address
 * and stop() disposes the connector so the next start() rebuilds it.
 */
public class FTcpClientPort extends FNetPort {
    
    public FTcpClientPort() {
        super();
        
        // Create a new NIO based connector
        mConnector = new NioSocketConnector();
        
        // Set the session handler
        mConnector.setHandler(mHandler);
        
        // Set connector defaults
        mConnector.getSessionConfig().setKeepAlive(true);
        mConnector.getSessionConfig().setReuseAddress(true);
        mConnector.getSessionConfig().setTcpNoDelay(true);
        mConnector.getSessionConfig().setSendBufferSize(1024);
        mConnector.getSessionConfig().setReceiveBufferSize(1024);
        // A linger of zero makes close send a reset at once instead of waiting for unsent data.
        mConnector.getSessionConfig().setSoLinger(0);
        mConnector.getSessionConfig().setOobInline(false);
        
        // Add connection limiter
        mConnector.getFilterChain().addLast("CONNECTION_LIMITER", new ConnectionLimitFilter(100));
        
        // Add protocol codec
        mConnector.getFilterChain().addLast("CODECS", new ProtocolCodecFilter(new FNetCodecFactory()));
        
        // Set connect timeout
        mConnector.setConnectTimeoutMillis(5000);
    }
    
    /**
     * Demo: connects, prints received strings and raw bytes as hex, sends one login message, waits
     * 10 seconds, then disconnects. The server address is the first argument, by default the
     * device server.
     */
    public static void main(String[] pArgs) {
        FTcpClientPort tPort = new FTcpClientPort();
        try {
            URI tServer = URI.create(pArgs.length > 0 ? pArgs[0] : "tcp://device-server.example:1999");
            tPort.portCreate(tServer.toString());
            tPort.setAddress(new InetSocketAddress(tServer.getHost(), tServer.getPort()));
            tPort.portConnect();
            
            FParserSeparator tParser = new FParserSeparator(){
                public void useString(String pString) { System.out.println("Received string " + pString); }
            };
            tPort.getUpLink().attach(tParser.getDownLink());
            
            tPort.getUpLink().attach(new FLink(new FDataConsumer(){
                public void consume(IoBuffer pBytes) {
                    while (pBytes.hasRemaining()) {
                        System.out.format(" %X", pBytes.get());
                    }
                }
            }));
            
            String tCmd = "$<MSG.Info.ServerLogin>\r\n$DeviceName=Virtual TCP Port\r\n$Software=Workbench suite\r\n$Hardware=Desktop PC\r\n$LastValidPosition=$GPRMC,000000.000,V,0000.0000,N,00000.0000,E,0.0,0.0,000000,,\r\n$IMEI=111111111111111\r\n$LocalIP=0.0.0.0\r\n$CmdVersion=0\r\n$SUCCESS\r\n$<end>\r\n";
            // Sent from the parser's link, so the port writes it to the server.
            tParser.getDownLink().send(tCmd.getBytes());
            // A interrupted sleep returns without disconnecting the port.
            try { Thread.sleep(10000); } catch (Exception e) { return; };
            tPort.portDisconnect();
        }
        catch (Exception e) {
            System.out.println("Port exception occured.");
        }
    }
    
    private FTcpClientSessionHandler mHandler = new FTcpClientSessionHandler(this);
    private NioSocketConnector mConnector;
    private IoSession mIOSession;
    
    @Override
    public synchronized void start() throws Exception {
        FLoggerFactory.getLogger(getClass()).debug("Port start()");
        
        // Create new port resources
        if (mHandler == null) {
            mHandler = new FTcpClientSessionHandler(this);
        }
        
        // stop() disposes the connector, so a restart rebuilds it here with the same settings as
        // the constructor and the remote address of the old one.
        if (mConnector.isDisposed()) {
            SocketAddress tAddress = mConnector.getDefaultRemoteAddress();
            // Create a new NIO based connector
            mConnector = new NioSocketConnector();
            if (tAddress != null) mConnector.setDefaultRemoteAddress(tAddress);
            
            // Set the session handler
            mConnector.setHandler(mHandler);
            
            // Set connector defaults
            mConnector.getSessionConfig().setKeepAlive(true);
            mConnector.getSessionConfig().setReuseAddress(true);
            mConnector.getSessionConfig().setTcpNoDelay(true);
            mConnector.getSessionConfig().setSendBufferSize(1024);
            mConnector.getSessionConfig().setReceiveBufferSize(1024);
            mConnector.getSessionConfig().setSoLinger(0);
            mConnector.getSessionConfig().setOobInline(false);
            
            // Add connection limiter
            mConnector.getFilterChain().addLast("CONNECTION_LIMITER", new ConnectionLimitFilter(100));
            
            // Add protocol codec
            mConnector.getFilterChain().addLast("CODECS", new ProtocolCodecFilter(new FNetCodecFactory()));
            
            // Set connect timeout
            mConnector.setConnectTimeoutMillis(5000);
        }
        
        try {
            // Connects to the default remote address, so setAddress() must have been called on
            // this connector first; the call blocks until the connect finishes or the 5000 ms
            // timeout passes.
            ConnectFuture future = mConnector.connect();
            future.awaitUninterruptibly();
            // getSession() rethrows a failed connect as RuntimeIoException, which the catch below
            // turns into a checked Exception after marking the port disconnected.
            mIOSession = future.getSession();
        }
        catch (RuntimeIoException e) {
            FLoggerFactory.getLogger(getClass()).debug("Port start()",e);
            setConnected(false);
            throw new Exception("Exception while open Port : " + e.getMessage());
        }
    }
    
    @Override
    public synchronized void stop() throws Exception {
        FLoggerFactory.getLogger(getClass()).debug("Port stop()");
        // Close channels if open
        try {			
            // The connector is disposed before the session is closed; the disposed connector keeps
            // the address until a later start() builds a new one.
            if (mConnector != null) {
                mConnector.dispose();
            }
            
            if (mIOSession != null) {
                mIOSession.close(true);
                mIOSession = null;
            }
            mHandler = null;
        }
        catch (Exception e) {
            FLoggerFactory.getLogger(getClass()).debug("Port close()",e);
        }
        // Runs even when closing threw, so the port is always reported as disconnected afterwards.
        setConnected(false);
    }
    
    @Override
    public SocketAddress getAddress() {
        return this.mConnector.getDefaultRemoteAddress();
    }
    
    @Override
    public void setAddress(SocketAddress pAddress) {
        mConnector.setDefaultRemoteAddress(pAddress);
    }
    
    @Override
    public String getProtocolType() {
        return "tcp://";
    }
    
    @Override
    public void consume(IoBuffer pBytes) {
        // Writes the same buffer to every managed session; with no open session the data is
        // dropped without error.
        for (IoSession tSession : mConnector.getManagedSessions().values()) {
            tSession.write(pBytes);
        }
    }

	@Override
	public EPortTypes getPortType() {
		return EPortTypes.TCP_CLIENT;
	}
}
