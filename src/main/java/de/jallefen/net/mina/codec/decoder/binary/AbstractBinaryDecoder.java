package de.jallefen.net.mina.codec.decoder.binary;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/** Abstract Binary Decoder <br>
 *************************************
 * Generic abstract binary decoder class<br>
 * 
 *
 */
public abstract class AbstractBinaryDecoder
	implements IBinaryDecoder
{
	/***************************************************************************
	 * Decode data block
	 * 
	 * @param      pSession - MINA I/O Session
	 * @param      pIn      - Buffer containing data to decode
	 * @param      pOut     - Decoder output that can be seen as a queue of messages
	 *
	 * @return     true if decoding of the data block was successful, otherwise false
	 * 
	 * @throws     Exception during decoding operations
	 **************************************/
	@Override
	public abstract boolean decode(final IoSession             pSession,
			                       final IoBuffer              pIn,
			                       final ProtocolDecoderOutput pOut)
		throws Exception;
}
