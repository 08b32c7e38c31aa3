package de.jallefen.plugins.port.net;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Codec of the net ports: the bytes pass as they are. Each chunk read is handed on as a buffer
 * of its own, so the handler may keep it while the session reads on.
 */
public class FNetCodecFactory implements ProtocolCodecFactory {

   /**
    * One encoder and one decoder serve all sessions. They hold no per-session state, so sharing
    * them is possible.
    */
   private final ProtocolEncoder mEncoder = new ProtocolEncoderAdapter() {

      @Override
      public void encode( final IoSession pSession, final Object pMessage, final ProtocolEncoderOutput pOut ) {
         // The message is passed on unchanged. No conversion to bytes happens here.
         pOut.write( pMessage );
      }
   };

   private final ProtocolDecoder mDecoder = new ProtocolDecoderAdapter() {

      @Override
      public void decode( final IoSession pSession, final IoBuffer pIn, final ProtocolDecoderOutput pOut ) {
         // The copy is sized to exactly the bytes left in pIn. An empty read gives an empty
         // buffer.
         final IoBuffer tCopy = IoBuffer.allocate( pIn.remaining() );
         // put consumes all of pIn, so nothing is left over for the next read.
         tCopy.put( pIn );
         // flip makes the copy readable from its first byte.
         tCopy.flip();
         pOut.write( tCopy );
      }
   };

   @Override
   public ProtocolEncoder getEncoder( final IoSession pSession ) {
      return mEncoder;
   }

   @Override
   public ProtocolDecoder getDecoder( final IoSession pSession ) {
      return mDecoder;
   }
}
