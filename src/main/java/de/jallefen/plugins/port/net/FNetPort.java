package de.jallefen.plugins.port.net;

import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.server.host.FTcpServer;
import de.jallefen.plugins.port.FAbstractPort;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.service.IoHandler;

/**
 * Base of the TCP, UDP and other net ports: connecting starts the port, disconnecting stops it.
 * openPort() takes the address and port number from the {@link FNetPortSettings}.
 */
public abstract class FNetPort extends FAbstractPort {

   /**
    * Shared by all net ports. It is only read and changed through nextId, which is synchronized.
    */
   private static int sLastId = 0;

   /**
    * Number of the port within this run, e.g. the name it is registered under with a server.
    */
   protected final int mId;

   protected FTcpServer mServer;

   /**
    * Subclasses may assign another handler, since the field is protected and not final.
    */
   protected IoHandler mHandler = new FNetSessionHandler( this );

   public FNetPort() {
      super();
      // Ids start at 1 and grow by one for each port created in this run.
      mId = nextId();
   }

   private static synchronized int nextId() {
      return ++sLastId;
   }

   public abstract void start() throws Exception;

   public abstract void stop() throws Exception;

   public abstract SocketAddress getAddress();

   public abstract void setAddress( SocketAddress pAddress );

   /**
    * @return the prefix of the port's name, e.g. "tcp://"
    */
   public abstract String getProtocolType();

   @Override
   protected void doCreatePort() throws Exception {
   }

   @Override
   protected void doConnectPort() throws Exception {
      start();
   }

   @Override
   protected void doDisconnectPort() throws Exception {
      stop();
   }

   @Override
   protected void doClosePort() throws Exception {
   }

   /**
    * Names the port after its settings, e.g. "tcp://127.0.0.1:7070", and connects it. A failed
    * connect is logged, the port stopped and false returned.
    */
   @Override
   public boolean openPort() throws Exception {
      final FNetPortSettings tSettings = (FNetPortSettings) getSettings();
      // A null or empty address is refused before the port is named or created.
      if ( tSettings.getAddress() == null || tSettings.getAddress().isEmpty() )
         throw new FNetPortException( "Server address can't be empty" );
      // Port 0 would let the system pick a free port, so it is refused here.
      if ( tSettings.getPortNumber() == 0 )
         throw new FNetPortException( "Server port can't be zero" );

      String tName = tSettings.getAddress() + ":" + tSettings.getPortNumber();
      if ( !tName.toLowerCase().startsWith( getProtocolType() ) )
         tName = getProtocolType() + tName;
      portCreate( tName );

      // "all", in any letter case, binds the wildcard address with only the port number.
      if ( tSettings.getAddress().equalsIgnoreCase( "all" ) )
         setAddress( new InetSocketAddress( tSettings.getPortNumber() ) );
      else
         setAddress( new InetSocketAddress( tSettings.getAddress(), tSettings.getPortNumber() ) );
      try {
         portConnect();
      }
      catch ( final Exception e ) {
         FLoggerFactory.getLogger( getClass() ).error( "Cannot open {}: {}", tName, e.getMessage() );
         // Disconnecting after a failed connect calls stop(), so the port is left stopped.
         portDisconnect();
         return false;
      }
      // The result reports the state after connecting rather than assuming success.
      return portIsConnected();
   }

   @Override
   public boolean closePort() throws Exception {
      portDisconnect();
      // True once the port no longer reports itself connected.
      return !portIsConnected();
   }
}
