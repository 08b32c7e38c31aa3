/*
 * Passes every message that a MINA session receives to the port's link, and only logs session
 * errors together with the remote address.
 */
package de.jallefen.plugins.port.net;

import de.jallefen.logging.FLoggerFactory;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * Session handler of a net port: what a session receives is sent on the port's link.
 */
public class FNetSessionHandler extends IoHandlerAdapter {

   protected final FNetPort mNetPort;

   public FNetSessionHandler( final FNetPort pPort ) {
      mNetPort = pPort;
   }

   @Override
   public void messageReceived( final IoSession pSession, final Object pMessage ) throws Exception {
      // The cast holds while FNetCodecFactory is the session's codec, since its decoder writes
      // only IoBuffer copies.
      mNetPort.getUpLink().send( (IoBuffer) pMessage );
   }

   @Override
   public void exceptionCaught( final IoSession pSession, final Throwable pCause ) {
      FLoggerFactory.getLogger( getClass() ).error( "Session {}: {}", pSession.getRemoteAddress(), pCause.getMessage() );
   }
}
