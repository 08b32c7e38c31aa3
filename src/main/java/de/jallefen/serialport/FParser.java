/*
 * Turns incoming byte buffers into text. consume decodes each buffer as UTF-8, appends it to a
 * shared StringBuffer and then calls parse. By default, parse passes everything accumulated to
 * useString and empties the buffer. Subclasses override parse to hand on only complete pieces.
 * send goes the other way, encoding a string as UTF-8 for the down link.
 */
package de.jallefen.serialport;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;

public abstract class FParser implements FDataConsumer
{
    /**
     * Limit on the characters left over after parse. Above it, consume passes the whole remainder
     * to useString, so text that never splits cannot grow without bound.
     */
    private static final int MAX_BUFFER_LENGTH = 1024;

    private final FLink            mDownLink;
    private final StringBuffer     mBuffer   = new StringBuffer();

    public FParser()
    {
        mDownLink = new FLink(this);
    }

    public FLink getDownLink()
    {
        return mDownLink;
    }

    public void send(String pSend) throws IOException
    {
        try
        {
            mDownLink.send(pSend.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException tE)
        {
            tE.printStackTrace();
        }
    }

    @Override
    public synchronized void consume(IoBuffer pBuffer)
    {
        int tPos = pBuffer.position();
        int tLim = pBuffer.limit();

        try
        {
            if (pBuffer.hasArray())
            {
                mBuffer.append(new String(pBuffer.array(), pBuffer.arrayOffset() + tPos, tLim - tPos, "UTF-8"));
            }
            else
            {
                byte tBytes[] = new byte[tLim - tPos];
                pBuffer.get(tBytes);
                mBuffer.append(new String(tBytes, "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException tE)
        {
            tE.printStackTrace();
        }

        parse(mBuffer);

        // Example: if a subclass's parse leaves 1030 unmatched characters, they are passed on as
        // one string and removed from the buffer.
        if (mBuffer.length() > MAX_BUFFER_LENGTH)
        {
            useString(mBuffer.toString());
            mBuffer.delete(0, mBuffer.length());
        }
    }

    public abstract void useString(String pString);

    protected void parse(final StringBuffer pBuffer)
    {
        synchronized (pBuffer)
        {
            useString(pBuffer.toString());
            pBuffer.delete(0, pBuffer.length());
        }
    }
}
