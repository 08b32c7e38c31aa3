package de.jallefen.net.mina.codec.decoder.binary;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.transmission.extended.FCameraDataTransmission;
import de.jallefen.net.mina.codec.decoder.DecoderStateException;
import de.jallefen.net.mina.common.SessionConfig;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/** Binary Decoder <br>
 *************************************
 * Decode binary camera picture<br>
 * 
 *
 */
public class BinaryCameraDecoder
	extends AbstractBinaryDecoder
{
	/***************************************************************************
     * LOGGER
     **************************************/
    private FLogger mLogger = FLoggerFactory.getLogger(getClass());

	/***************************************************************************
	 * Dump hex data as string
	 * 
	 * @param      pData     Hex data to log
	 * @param      pRowCount Row length
	 **************************************/
	public static final void dumpHex(final byte[] pData,
	                                 final int    pRowCount)
	{
		// One-based counter used for the row test and the printed offset; j indexes the array from
		// zero.
		int          i     = 1;
		StringBuilder tLine = new StringBuilder(pRowCount * 3);
		
		// Only full rows are printed, so any trailing bytes after the last multiple of pRowCount
		// are dropped.
		for (int j = 0; i <= pData.length; j++, i++)
		{
			String tByte = String.format("%1$X ", pData[j]);
			// Single hex digits are padded to two, so each byte takes three characters, e.g. 0x0A
			// gives "0A ".
			tLine.append(tByte.length() < 3 ? "0" : "").append(tByte);
			if ((i % pRowCount) == 0)
			{
				// The printed offset is the index of the row's first byte, e.g. 16 for the second
				// row when pRowCount is 16.
				System.out.println((i - pRowCount) + " : " + tLine);
				tLine = new StringBuilder(pRowCount * 3);
			}
		}
	}
	
	/***************************************************************************
	 * Decode data block<br>
	 * <b>Attention!</b><br>
	 * Data format:<br>
	 *       -----------------------------------------
	 *       Field name     Size in bytes   Start pos
	 *       -----------------------------------------
	 *       LT [2]         2               0
	 *       Picture data   x               2
	 *       -----------------------------------------
	 * 
	 * @param      pSession - MINA I/O Session
	 * @param      pIn      - Buffer containing data to decode
	 * @param      pOut     - Decoder output that can be seen as a queue of messages
	 *
	 * @return     true if full decoding of the data block was successful, otherwise false
	 * 
	 * @throws     Exception during decoding operations
	 **************************************/
	@Override
	public boolean decode(final IoSession             pSession,
			              final IoBuffer              pIn,
			              final ProtocolDecoderOutput pOut)
			throws Exception
	{
		// Init
		SessionConfig              tConfig        = (SessionConfig) pSession.getAttribute("CONFIG");
		// The cast requires the session transmission to be a camera transmission; any other type
		// throws ClassCastException.
		FCameraDataTransmission    tTransmission  = (FCameraDataTransmission) tConfig.getTransmission();

		if (tTransmission == null)
		{
			throw new DecoderStateException("No transmission object available on current session.");
		}
		
		// Returning false leaves the buffer for a later call once the 2-byte big-endian length has
		// arrived.
		if (pIn.remaining() < 2)
		{
			return false;
		}
		
		// Get Camera Data Size
		pIn.mark();
		int tSize = ((pIn.get() & 0xFF) << 8) | (pIn.get() & 0xFF);
		
		// Two masked bytes give 0 to 65535, so this branch never runs.
		if (tSize < 0)
		{
			mLogger.error("[{}] incorrect camera transmission size", tConfig.getSessionId());
			return true;
		}
		
		mLogger.debug("[{}] camera transmission size: {}", tConfig.getSessionId(), tSize);

		// Wait for complete buffer
		if (pIn.remaining() < tSize)
		{
			// The length bytes are given back, so a retry reads them again.
			pIn.reset();
			return false;
		}
		
		// Read binary message
		byte[] tData = new byte[tSize];
		pIn.get(tData, 0, tSize);
		tTransmission.setData(tData);
		// A zero-length block marks the picture as complete; any non-empty block leaves it not
		// ready.
		tTransmission.setReady(tSize == 0);

		return true;
	}
}
