package de.jallefen.net.mina.codec.decoder.binary;

import de.jallefen.net.mina.codec.decoder.IDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Binary variant of the decoder. It may be called repeatedly while bytes accumulate, and returns
 * false until a whole packet is present.
 */
public interface IBinaryDecoder extends IDecoder {

  /**
   * Extracts one complete message from the provided buffer as soon as
   * available. Output messages are sent to the specified
   * decoder output.
   * 
   * @param session IoSession currently operating on
   * @param in Buffer providing the byte data input
   * @param out Output messages are written to this output data structure
   * @throws Exception Thrown when an error occurs during parsing
   * 
   * @return <i>true</i> if complete data packet was found and decoded,
   * <i>false</i> otherwise
   */
  public boolean decode( IoSession session,
                         IoBuffer in,
                         ProtocolDecoderOutput out) throws Exception;

}
