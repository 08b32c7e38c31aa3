package de.jallefen.module.deviceserver.server.host;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoConnector;

/**
 * Host of the server side: acceptors (and connectors) registered under a name, bound and unbound
 * together. An acceptor binds to its default local address.
 */
public class FTcpServer {

   /**
    * Linked maps, so acceptors are bound and unbound in the order they were added.
    */
   private final Map<String, IoAcceptor>  mAcceptors  = new LinkedHashMap<String, IoAcceptor>();
   private final Map<String, IoConnector> mConnectors = new LinkedHashMap<String, IoConnector>();

   /**
    * A name registered again replaces the acceptor registered before.
    */
   public synchronized void addAcceptor( final String pName, final IoAcceptor pAcceptor ) {
      mAcceptors.put( pName, pAcceptor );
   }

   public synchronized void addConnector( final String pName, final IoConnector pConnector ) {
      mConnectors.put( pName, pConnector );
   }

   public synchronized void bind() throws IOException {
      for ( final IoAcceptor tAcceptor : mAcceptors.values() ) {
         // The first bind that fails throws. Acceptors bound before it stay bound, and those after
         // it are not bound.
         tAcceptor.bind();
      }
   }

   /**
    * Unbinds every acceptor; with pDispose they and the connectors are disposed too, else they
    * can be bound again.
    */
   public synchronized void unbind( final boolean pDispose ) {
      for ( final IoAcceptor tAcceptor : mAcceptors.values() ) {
         tAcceptor.unbind();
         if ( pDispose ) {
            // Each acceptor is disposed right after its own unbind.
            tAcceptor.dispose();
         }
      }
      // Connectors are never bound here, so they are only disposed, and only with pDispose.
      if ( pDispose ) {
         for ( final IoConnector tConnector : mConnectors.values() ) {
            tConnector.dispose();
         }
      }
   }
}
