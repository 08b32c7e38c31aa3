/*
 * Decodes length-prefixed binary history chunks from a MINA session into transmission parts with
 * GPS data on the session's FHistoryTransmission. The session-level decode reads a two-byte
 * big-endian length and waits until the whole chunk is buffered. It then hands the bytes to the
 * array-level decode. That method walks bit-packed records: the two top bits of a record pick a
 * field-order table. A full record resets the shared HistoryRecord, while delta records add time
 * and position differences to it. An optional extension block may follow each record. The
 * HistoryRecord is kept on the SessionConfig, so deltas continue across chunks of the same
 * session.
 */
package de.jallefen.net.mina.codec.decoder.binary;

import de.jallefen.serialport.FException;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;
import de.jallefen.module.deviceserver.transmission.data.io.IInOut;
import de.jallefen.module.deviceserver.transmission.data.trip.ETripState;
import de.jallefen.module.deviceserver.transmission.data.trip.FTripData;
import de.jallefen.module.deviceserver.transmission.extended.FHistoryTransmission;
import de.jallefen.module.deviceserver.transmission.extended.FHistoryTransmissionPart;
import de.jallefen.net.mina.codec.decoder.DecoderStateException;
import de.jallefen.net.mina.codec.decoder.util.HistoryRecord;
import de.jallefen.net.mina.common.SessionConfig;
import de.jallefen.util.ByteArray;
import de.jallefen.serialport.FBytes;
import de.jallefen.util.FGpsUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/** Binary Decoder <br>
 *************************************
 * Decodes a binary message<br>
 * 
 *
 */
public class BinaryHistoryDecoder
    extends AbstractBinaryDecoder
{
    /***************************************************************************
     * LOGGER
     **************************************/
    private FLogger mLogger = FLoggerFactory.getLogger(getClass());
    
    /** Milliseconds from Jan 1st 1970 to the GPS epoch Jan 6th 1980 */
    public        long mTimeMillisDif   = 0L;
    /** Offset in seconds added to small absolute time values */
    private static final int HIST_TIME_OFFSET = 1073741824;
    
    /** Extension bits: io, gsm, system, alarm, analog, user message, geofence, trip */
    public static int[] sExtensionPool = { HistoryConstants.sEXT_IO,
                                           HistoryConstants.sEXT_GSM,
                                           HistoryConstants.sEXT_SYSTEM,
                                           HistoryConstants.sEXT_ALARM,
                                           HistoryConstants.sEXT_ANALOG,
                                           HistoryConstants.sEXT_USER,
                                           HistoryConstants.sEXT_GEOFENCE,
                                           HistoryConstants.sEXT_TRIP };
    
    /**
     * Only the constructor uses this to compute mTimeMillisDif. It is switched to UTC there, so
     * the epoch does not shift with the host time zone.
     */
    Calendar          mCalendar = Calendar.getInstance();
    
    /**
     * Sets mTimeMillisDif to the UTC milliseconds of 1980-01-06 00:00:00. Every decoded absolute
     * time is added to this base.
     */
    public BinaryHistoryDecoder()
    {
        mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        mCalendar.setMinimalDaysInFirstWeek(1);
        mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Calendar months are zero-based, so 0 is January.
        mCalendar.set(1980, 0, 6, 0, 0, 0);
        // Calendar.set leaves the milliseconds taken from getInstance's current time in place, so
        // they are cleared here to keep the base exact.
        mCalendar.set(Calendar.MILLISECOND, 0);
        mTimeMillisDif = mCalendar.getTimeInMillis();
    }
    
    /***************************************************************************
     * Dump hex data as string
     * 
     * @param      pData     Hex data to log
     * @param      pRowCount Row length
     **************************************/
    public static final void dumpHex(final byte[] pData,
                                     final int    pRowCount)
    {
        // i counts bytes processed (1-based) while j indexes the array. A row is printed each time
        // i reaches a multiple of pRowCount.
        int          i     = 1;
        StringBuilder tLine = new StringBuilder(pRowCount * 3);
        
        for (int j = 0; i <= pData.length; j++, i++)
        {
            // %X formats a negative byte as unsigned, e.g. -1 as "FF ". A one-digit value such as
            // 0x0A gives "A ", which is shorter than 3 characters, so a leading 0 is added to keep
            // two-digit columns.
            String tByte = String.format("%1$X ", pData[j]);
            tLine.append(tByte.length() < 3 ? "0" : "").append(tByte);
            if ((i % pRowCount) == 0)
            {
                // The prefix is the offset of the row's first byte. With pRowCount 16 the rows are
                // labelled 0, 16, 32 and so on.
                System.out.println((i - pRowCount) + " : " + tLine);
                tLine = new StringBuilder(pRowCount * 3);
            }
        }
    }
    
    /***************************************************************************
     * Decode data block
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
        // The record is session state: it carries the last absolute time and position, so delta
        // records in a later chunk continue from the previous chunk's values.
        HistoryRecord              tRecord        = tConfig.getHistoryRecord();
        FHistoryTransmission       tHistoryTransmission  = (FHistoryTransmission) tConfig.getTransmission();
        
        // A session must have a transmission set before binary history arrives; otherwise decoding
        // stops with DecoderStateException.
        if (tHistoryTransmission == null)
        {
            throw new DecoderStateException("No transmission object available on current session.");
        }
        
        // The record is created on the first history chunk of a session and stored on the config,
        // so later calls reuse it.
        if (tRecord == null)
        {
            tRecord = new HistoryRecord();
            tConfig.setHistoryRecord(tRecord);
        }
        
        // Fewer than two bytes cannot hold the length, and nothing is consumed in that case.
        if (pIn.remaining() < 2)
        {
            return false;
        }
        
        // Get History Data Size
        pIn.mark();
        // The chunk length is an unsigned two-byte big-endian value, 0 to 65535. For example,
        // bytes 0x01 0x2C give 300.
        int tSize = ((pIn.get() & 0xFF) << 8) | (pIn.get() & 0xff);
        // An empty chunk consumes only its two length bytes and yields no parts.
        if (tSize == 0)
        {
            mLogger.debug("[{}] no binary data available.", tConfig.getSessionId());
            return true;
        }
        if (tSize < 0)
        {
            mLogger.error("[{}] incorrect history transmission size", tConfig.getSessionId());
            return true;
        }
        mLogger.debug("[{}] history transmission size: {}", tConfig.getSessionId(), tSize);

        // Wait for complete buffer
        if (pIn.remaining() < tSize)
        {
            // The length bytes are given back, so a later retry reads them again.
            pIn.reset();
            return false;
        }
        
        // Read binary message
        byte[] tData = new byte[tSize];
        // Exactly tSize bytes are taken, so bytes of any following message stay in pIn.
        pIn.get(tData, 0, tSize);
        
        // decode the binary data
        decode(tData, tRecord, tHistoryTransmission, tConfig.getSessionId().longValue());
        
        // The guard avoids building the size argument when debug logging is off.
        if (mLogger.isDebugEnabled())
        {
            mLogger.debug("history chunk decoding finished. " +
                                "history message contains {} positions.", 
                          tHistoryTransmission.getTransmissionParts().size());
        }
        
        // True here means one complete chunk was consumed and decoded.
        return true;
    }
    
    /***************************************************************************
     * Decode binary history message
     * 
     * @param      pData           - Binary data to decode
     * @param      pRecord         - History record data
     * @param      pTransmission   - History transmission receiving the decoded parts
     * @param      pId             - Device id set on each part
     *
     * @return     true if full decoding of the data block was successful, otherwise false
     * 
     * @throws     FException
     **************************************/
    @SuppressWarnings("unused")
    public boolean decode(final byte[]             pData           ,
                          final HistoryRecord      pRecord         ,
                          final FHistoryTransmission    pTransmission ,
                          final long               pId             )
        throws FException
    {
        // check input
        if (pData == null)
        {
            // Null data yields false. An empty array skips the loop and yields true.
            return false;
        }
        
        
        // Each pass of the loop decodes one record and creates one part. tPos points at the byte
        // being read and, at the end of a pass, lies past the record and its extension block.
        int          tSize = pData.length;
        int          tPos  = 0;
        while (tPos < tSize)
        {
            int[]       tFields    = null;
            int         tFieldCur  = 0;
            int         tFieldTyp  = 0;
            long        tBitData   = 0;
            // tBitStart is the next bit to read within pData[tPos], with 7 being the most
            // significant.
            int         tBitStart  = 5;
            int         tBitLen    = 0;
            long        tMaskBit   = 0;
            long        tExtension = 0;
            FHistoryTransmissionPart tTransmissionPart = pTransmission.createTransmissionPart();
            tTransmissionPart.setImei(pId);
            tTransmissionPart.setValid(true);
            // This is the host's wall-clock time at decoding. It is separate from the GPS
            // timestamp decoded from the record.
            tTransmissionPart.setTransmissionTimestamp(System.currentTimeMillis());
            
            if (tPos >= pData.length)
                throw new FException("Parsing violated history buffer bounds.");
            // record type is held in the two upper bits
            switch ((pData[tPos] >>> 6) & 0x03)
            {
                case HistoryConstants.sFMT_FULLRECORD: // full record
                    tFields = HistoryConstants.sORDER_FULLRECORD;
                    // Only full records reset the running record, so the delta records that follow
                    // start from the absolute values this record sets.
                    pRecord.reset();
                    break;
                case HistoryConstants.sFMT_MOTORWAY: // motorway
                    tFields = HistoryConstants.sORDER_MOTORWAY;
                    break;
                case HistoryConstants.sFMT_CITY: // city
                    tFields = HistoryConstants.sORDER_CITY;
                    break;
                case HistoryConstants.sFMT_STANDING: // standing
                    tFields = HistoryConstants.sORDER_STANDING;
                    break;
                default:
                    throw new FException("Unknown history record type found at position " + tPos + ".");
            }
            // Order tables hold pairs of field type and bit length. The first pair is skipped, and
            // reading starts at bit 5 because bits 7 and 6 of this byte were just read as the
            // record type.
            tFieldCur = 2;
            tFieldTyp = tFields[tFieldCur];
            tBitLen   = 0;
            tBitStart = 5;
            tBitData  = 0;
            tMaskBit  = 0;
            tExtension = 0;
            // The message is cleared per record so text from an earlier record is not repeated.
            // Only the user extension sets it again.
            pRecord.setUserMessage(null);
            
            // Decode record
            while (tFieldCur < tFields.length)
            {
                tFieldTyp = tFields[tFieldCur];
                // A bit length greater than 64 would shift earlier bits out of tBitData.
                tBitLen   = tFields[tFieldCur + 1];
                tBitData  = 0;
                
                // Get bits
                for (int i = tBitLen; i > 0; i--)
                {
                    // Bits run most significant first across byte boundaries. After bit 0 the
                    // cursor moves to bit 7 of the next byte, and reading past the array raises
                    // FException.
                    if (tBitStart < 0)
                    {
                        tBitStart = 7;
                        tPos++;
                        if (tPos >= pData.length)
                            throw new FException("Parsing violated history buffer bounds.");
                    }
                    // Example: for record byte 0x2C (0010 1100), a 3-bit field reads bits 5, 4 and
                    // 3 as 1, 0, 1, giving 5.
                    tBitData = (tBitData << 1) | (((pData[tPos] >>> (tBitStart--)) & 1));
                }
                
                // Map field
                switch (tFieldTyp)
                {
                    // satellite count
                    case HistoryConstants.sFIELD_FULL_SATCOUNT:
                    case HistoryConstants.sFIELD_MWAY_SATCOUNT:
                    case HistoryConstants.sFIELD_CITY_SATCOUNT:
                        pRecord.setSatCount(tBitData);
                        break;
                    // satellite fix
                    case HistoryConstants.sFIELD_FULL_SATFIX:
                    case HistoryConstants.sFIELD_MWAY_SATFIX:
                    case HistoryConstants.sFIELD_CITY_SATFIX:
                        pRecord.setSatFix(tBitData == 0 ? false : true);
                        break;
                    // extension flag
                    case HistoryConstants.sFIELD_FULL_EXT:
                    case HistoryConstants.sFIELD_MWAY_EXT:
                    case HistoryConstants.sFIELD_CITY_EXT:
                    case HistoryConstants.sFIELD_STAND_EXT:
                        // Any nonzero value means an extension block follows the record's bit
                        // fields.
                        tExtension = tBitData;
                        break;
                    // speed
                    case HistoryConstants.sFIELD_FULL_SPEED:
                    case HistoryConstants.sFIELD_MWAY_SPEED:
                    case HistoryConstants.sFIELD_CITY_SPEED:
                    case HistoryConstants.sFIELD_STAND_SPEED:
                        pRecord.setSpeed(tBitData);
                        break;
                    // absolute time
                    case HistoryConstants.sFIELD_FULL_TIMEABS:
                        // Raw values are seconds from the 1980 base. A raw 100 becomes (100 +
                        // HIST_TIME_OFFSET) * 1000 + mTimeMillisDif. A value at or above the
                        // threshold is only scaled to milliseconds and added to the base.
                        tBitData = ((tBitData < 946339200L)            // small values are shifted by HIST_TIME_OFFSET
                                ?
                                        (tBitData + HIST_TIME_OFFSET) * 1000L + mTimeMillisDif
                                        :
                                            (tBitData          ) * 1000L + mTimeMillisDif
                                        );
                        pRecord.setTimeAbs(tBitData);
                        break;
                    // absolute position X
                    case HistoryConstants.sFIELD_FULL_POSXABS:
                        // Position fields are sign-magnitude: the field's top bit is the sign and
                        // the remaining bits are the magnitude. For a 4-bit field, 1011 gives mask
                        // 1000 and magnitude 3, so -3; 0011 gives +3.
                        tMaskBit = tBitData & (1 << (tBitLen - 1));
                        pRecord.setPosAbsX(tMaskBit != 0 ? -(tBitData & ~tMaskBit) : (tBitData & ~tMaskBit));
                        break;
                    // absolute position Y
                    case HistoryConstants.sFIELD_FULL_POSYABS:
                        tMaskBit = tBitData & (1 << (tBitLen - 1));
                        pRecord.setPosAbsY(tMaskBit != 0 ? -(tBitData & ~tMaskBit) : (tBitData & ~tMaskBit));
                        break;
                    // absolute position Z
                    case HistoryConstants.sFIELD_FULL_POSZABS:
                        tMaskBit = tBitData & (1 << (tBitLen - 1));
                        pRecord.setPosAbsZ(tMaskBit != 0 ? -(tBitData & ~tMaskBit) : (tBitData & ~tMaskBit));
                        break;
                    // time difference
                    case HistoryConstants.sFIELD_MWAY_TIMEDIF:
                    case HistoryConstants.sFIELD_CITY_TIMEDIF:
                    case HistoryConstants.sFIELD_STAND_TIMEDIF:
                        pRecord.setTimeDif(tBitData);
                        // Time differences are seconds. Each one is added to the running absolute
                        // time, so the time accumulates over consecutive delta records.
                        pRecord.incTimeAbs(pRecord.getTimeDif() * 1000L);
                        break;
                    // position difference X
                    case HistoryConstants.sFIELD_MWAY_POSXDIF:
                    case HistoryConstants.sFIELD_CITY_POSXDIF:
                    case HistoryConstants.sFIELD_STAND_POSXDIF:
                        tMaskBit = tBitData & (1 << (tBitLen - 1));
                        // Differences use the same sign-magnitude rule and are added to the
                        // running absolute coordinate.
                        pRecord.incPosAbsX(tMaskBit != 0 ? -(tBitData & ~tMaskBit) : (tBitData & ~tMaskBit));
                        break;
                    // position difference Y
                    case HistoryConstants.sFIELD_MWAY_POSYDIF:
                    case HistoryConstants.sFIELD_CITY_POSYDIF:
                    case HistoryConstants.sFIELD_STAND_POSYDIF:
                        tMaskBit = tBitData & (1 << (tBitLen - 1));
                        pRecord.incPosAbsY(tMaskBit != 0 ? -(tBitData & ~tMaskBit) : (tBitData & ~tMaskBit));
                        break;
                    // position difference Z
                    case HistoryConstants.sFIELD_MWAY_POSZDIF:
                    case HistoryConstants.sFIELD_CITY_POSZDIF:
                    case HistoryConstants.sFIELD_STAND_POSZDIF:
                        tMaskBit = tBitData & (1 << (tBitLen - 1));
                        pRecord.incPosAbsZ(tMaskBit != 0 ? -(tBitData & ~tMaskBit) : (tBitData & ~tMaskBit));
                        break;
                    // satellite count with implied fix
                    case HistoryConstants.sFIELD_STAND_SATCOUNT:
                        // Standing records store the count halved and the code doubles it and adds
                        // one, e.g. 3 gives 7 satellites. A raw 0 gives 1 satellite, which counts
                        // as no fix.
                        pRecord.setSatCount((tBitData << 1) + 1);
                        pRecord.setSatFix(pRecord.getSatCount() > 1);
                        break;
                    // Field types not listed here still consume their bits, so later fields stay
                    // aligned, but their value is dropped.
                    default:
                        break;
                }
                // Moves on to the next type/length pair.
                tFieldCur += 2;
            }
            
            // Steps past the last byte the fields touched, so every record ends on a byte boundary
            // and unused low bits of that byte are ignored.
            tPos++;
            
            // decode extension
            if (tExtension > 0)
            {
                // At least three bytes must remain: the two header bytes and one more. Otherwise
                // the whole decode ends with true and this record gets no GPS values.
                if (tPos + 2 >= pData.length) return true;
                int tOrgPointer = tPos;
                // In the header, the first byte is the block length in two-byte units and the
                // second holds the bits of the extensions present. For example, 0x03 gives tExtLen
                // 6, counted from tPos, so it includes these two header bytes.
                int tExtLen     = (pData[tOrgPointer++] & 0xFF) * 2;
                int tExtIDs     = pData[tOrgPointer++] & 0xFF;
                // A zero length or no extension bits also ends the whole decode with true.
                if ((tExtLen == 0) || (tExtIDs == 0)) return true;
                // Payloads follow in the order of sExtensionPool. Each payload is read only when
                // its bit is set in tExtIDs.
                for (int tExtID : sExtensionPool)
                {
                    // Stops scanning extensions once the data is exhausted.
                    if (tOrgPointer >= pData.length) break;
                    if ((tExtIDs & tExtID) == tExtID)
                    {
                        switch(tExtID)
                        {
                            case HistoryConstants.sEXT_IO: // io
                            {
                                mLogger.debug("decode io extension");
                                // checkBounds throws FException when the fixed payload size would
                                // run past the array.
                                checkBounds(pData, tOrgPointer, 2);
                                // The analog extension shares this IInOut. It is created only if
                                // the part has none yet.
                                IInOut tDIO = (tTransmissionPart.getInOut() == null) ? tTransmissionPart.createInOut() : tTransmissionPart.getInOut();
                                // One byte for inputs and one for outputs, each split into bits by
                                // ByteArray.getBits.
                                tDIO.setDigitalIn (ByteArray.getBits(pData[tOrgPointer++]));
                                tDIO.setDigitalOut(ByteArray.getBits(pData[tOrgPointer++]));
                                
                                break;
                            }
                            case HistoryConstants.sEXT_GSM: // gsm
                            {
                                mLogger.debug("decode gsm extension ... n.a.");
                                checkBounds(pData, tOrgPointer, 10);
                                byte   tSignalStrength      = pData[tOrgPointer++];
                                FBytes.bytesToHex(pData, tOrgPointer, 2); tOrgPointer += 2;
                                FBytes.bytesToHex(pData, tOrgPointer, 2); tOrgPointer += 2;
                                byte   tFsmState            = pData[tOrgPointer++];
                                byte   tCallState           = pData[tOrgPointer++];
                                byte   tRegState            = pData[tOrgPointer++];
                                byte   tIncommingSmsCounter = pData[tOrgPointer++];
                                byte   tOutgoingSmsCounter  = pData[tOrgPointer++];
                                
                                break;
                            }
    
                            case HistoryConstants.sEXT_SYSTEM: // system
                            {
                                mLogger.debug("decode system extension ... n.a.");
                                checkBounds(pData, tOrgPointer, 8);
                                byte    tGprsState    = pData[tOrgPointer++];
                                byte    tPPPState     = pData[tOrgPointer++];
                                byte    tTcpState     = pData[tOrgPointer++];
                                byte    tMainTaskState= pData[tOrgPointer++];
                                FBytes.bytesToHex(pData, tOrgPointer, 4); tOrgPointer += 4;
                                break;
                            }
                            
                            case HistoryConstants.sEXT_ALARM: // alarm
                            {
                                mLogger.debug("decode alarm extension ... n.a.");
                                break;
                            }
                            
                            case HistoryConstants.sEXT_ANALOG: // analog io
                            {
                                mLogger.debug("decode analog extension");
                                checkBounds(pData, tOrgPointer, 4);
                                IInOut tAIO = (tTransmissionPart.getInOut() == null) ? tTransmissionPart.createInOut() : tTransmissionPart.getInOut();
                                
                                // Each analog value is an unsigned 16-bit big-endian number scaled
                                // by one tenth. For example, 0x01 0x2C is 300, stored as 30.0.
                                tAIO.getAnalogValues().add((float)(((pData[tOrgPointer++] & 0xFF) << 8 | pData[tOrgPointer++] & 0xFF ) / 10.0));
                                tAIO.getAnalogValues().add((float)(((pData[tOrgPointer++] & 0xFF) << 8 | pData[tOrgPointer++] & 0xFF ) / 10.0)); 
                                
                                break;
                            }
                            
                            case HistoryConstants.sEXT_USER: // user message
                            {
                                mLogger.debug("decode user extension");
                                // A length byte is followed by the text, and the length is capped
                                // at the bytes left. A length of 20 with only 10 bytes after it
                                // reads 10.
                                int    tLen = Math.min(pData[tOrgPointer] & 0xFF, pData.length - tOrgPointer - 1);
                                tOrgPointer++;
                                // The String is built with the platform default charset.
                                pRecord.setUserMessage(new String(pData, tOrgPointer, tLen));
                                tOrgPointer += tLen;
                                break;
                            }
                            
                            case HistoryConstants.sEXT_GEOFENCE: // geofence
                            {
                                mLogger.debug("decode geofence extension ... n.a.");
                                checkBounds(pData, tOrgPointer, 4);
                                byte[] tAreaStateBytes = new byte[4];
                                System.arraycopy(pData, tOrgPointer, tAreaStateBytes, 0, 4);
                                tOrgPointer += 4;
                                break;
                            }
                            case HistoryConstants.sEXT_TRIP: // trip
                            {
                                mLogger.debug("decode trip extension");
                                mLogger.debug("dte - data length =  {}", pData.length);
                                mLogger.debug("dte - org pointer =  {}", tOrgPointer);
                                mLogger.debug("dte - extlen =  {}", tExtLen);
               
                                // trip state (1 byte), distance (4 bytes), duration (4 bytes)
                                if (pData.length < (tOrgPointer + 9))
                                {
                                    // If fewer than nine bytes are left, the trip payload is not
                                    // read and this extension adds no trip data.
                                    break;
                                }
                                
                                ETripState tTripState = ETripState.getTripState(pData[tOrgPointer++]);
                                // Distance and duration are 32-bit big-endian signed ints. For
                                // example, 00 00 01 F4 gives 500.
                                int tDistance = ((pData[tOrgPointer++] & 0xFF) << 24) | ((pData[tOrgPointer++] & 0xFF) << 16) | ((pData[tOrgPointer++] & 0xFF) << 8) | (pData[tOrgPointer++] & 0xFF);
                                int tDuration = ((pData[tOrgPointer++] & 0xFF) << 24) | ((pData[tOrgPointer++] & 0xFF) << 16) | ((pData[tOrgPointer++] & 0xFF) << 8) | (pData[tOrgPointer++] & 0xFF);
                                
                                FTripData tTripData = tTransmissionPart.createTripData();
                                tTripData.setTripState(tTripState);
                                tTripData.setDistance(tDistance);
                                tTripData.setDuration(tDuration);
                            }
                        }
                    }
                }
                // Advancing by tExtLen instead of tOrgPointer lands on the next record even when
                // some payloads were not read.
                tPos += tExtLen;
            }
            tExtension = 0;
            
            // The GPS values come from the running record after all fields and extensions, so
            // delta records still yield absolute time and position.
            IGps tGps = tTransmissionPart.createGps();
            tGps.setGpsTimestamp(pRecord.getTimeAbs());
            tGps.setFix(pRecord.getSatFix());
            tGps.setHeading(pRecord.getHeading());
            tTransmissionPart.addContent((short) 8);
            
            tGps.setSpeed(pRecord.getSpeed());
            tTransmissionPart.addContent((short) 2);
            
            // The stored coordinates are doubled before the conversion. In the result, index 0 is
            // used as latitude, 1 as longitude and 2 as altitude.
            double[] tLongLat = FGpsUtil.ecefToLla
                    (
                            new double[]
                                    {
                                     pRecord.getPosAbsX() * 2.0,
                                     pRecord.getPosAbsY() * 2.0,
                                     pRecord.getPosAbsZ() * 2.0
                                    }
                    );
            // Latitude and longitude pass through the formatter's string and back, so they keep
            // only the precision that string carries.
            tGps.setLatitude(Double.parseDouble(FGpsUtil.formatLatitude(tLongLat[0])));
            tGps.setLongitude(Double.parseDouble(FGpsUtil.formatLongitude(tLongLat[1])));
            tTransmissionPart.addContent((short) 1);
            
            tGps.setAltitude(tLongLat[2]);
            tTransmissionPart.addContent((short) 4);
            
            // Trip markers in the user text become trip data instead of a user message. Any other
            // text is copied to the part.
            String userText = pRecord.getUserMessage();
            if (userText != null)
            {
                userText = userText.trim();
                // Matching uses the trimmed text. A text starting with <sfal.trip that is neither
                // start nor stop still gets trip data, with no state set.
                if (userText.startsWith("<sfal.trip"))
                {
                    mLogger.debug("[{}] Trip event detected", tTransmissionPart.getImei());
                    FTripData tripData = tTransmissionPart.createTripData();
                    if (userText.startsWith("<sfal.trip.start"))
                    {
                        mLogger.debug("[{}] Trip start detected", tTransmissionPart.getImei());
                        tripData.setTripState(ETripState.TRIP_START);
                        continue;
                    }
                    if (userText.startsWith("<sfal.trip.stop"))
                    {
                        mLogger.debug("[{}] Trip stop detected", tTransmissionPart.getImei());
                        tripData.setTripState(ETripState.TRIP_STOP);
                        continue;
                    }
                }
                else
                {
                    // The message is stored as decoded, untrimmed.
                    tTransmissionPart.setUserMessage(pRecord.getUserMessage());
                }
            }
        }
        // False is returned only for null input. An unmatched record type or reading past the
        // array raises FException instead.
        return true;
    }

    /**
     * Throws when pLen bytes from pPos do not fit. For example, with length 10, pos 8 and len 4,
     * the end is 12, which is greater than 10.
     */
    private static void checkBounds(final byte[] pData, final int pPos, final int pLen)
        throws FException
    {
        if (pPos < 0 || pPos + pLen > pData.length)
            throw new FException("Parsing violated history buffer bounds.");
    }

}
