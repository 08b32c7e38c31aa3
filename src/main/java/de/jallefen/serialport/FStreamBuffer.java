/*
 * Fixed-size ring buffer exposed as a blocking InputStream. A producer calls addToBuffer, which
 * appends bytes and wakes waiting readers; consumers read, skip or ask how much is available.
 * mStart indexes the oldest byte and mSize counts the bytes held, with positions wrapping at
 * 65536. When new data would exceed capacity, the oldest bytes are dropped and the writer never
 * blocks.
 */
package de.jallefen.serialport;

import java.io.IOException;
import java.io.InputStream;

public class FStreamBuffer extends InputStream
{
    private static int       sINPUT_BUFFER_SIZE = 65536;
    private final byte       mBuffer[]          = new byte[sINPUT_BUFFER_SIZE];
    private int              mSize              = 0;
    private int              mStart             = 0;

    public synchronized void clearBuffer()
    {
        mSize = 0;
        mStart = 0;
    }

    public void addToBuffer(byte pBytes[])
    {
        addToBuffer(pBytes, pBytes.length);
    }

    public synchronized void addToBuffer(byte pBytes[], int pLen)
    {
        int tE;
        int tStart = 0;

        // An input longer than the buffer keeps only its last 65536 bytes. For example, pLen 70000
        // gives tStart 4464 and pLen 65536.
        tE = pLen - sINPUT_BUFFER_SIZE;
        if (tE > 0)
        {
            tStart = tE;
            pLen -= tE;
        }
        // Makes room by moving mStart past the oldest bytes. For example, mSize 65000 with pLen
        // 1000 drops 464 bytes.
        tE = mSize + pLen - sINPUT_BUFFER_SIZE;
        if (tE > 0)
        {
            mStart = (mStart + tE) % sINPUT_BUFFER_SIZE;
            mSize -= tE;
        }
        int tBufStart = (mStart + mSize) % sINPUT_BUFFER_SIZE;
        // A write that runs past the array end is split: pLen - tE bytes fill to the end and the
        // remaining tE bytes wrap to index 0.
        tE = tBufStart + pLen - sINPUT_BUFFER_SIZE;
        if (tE > 0)
        {
            System.arraycopy(pBytes, tStart, mBuffer, tBufStart, pLen - tE);
            System.arraycopy(pBytes, tStart + pLen - tE, mBuffer, 0, tE);
        }
        else
        {
            System.arraycopy(pBytes, tStart, mBuffer, tBufStart, pLen);
        }
        mSize += pLen;

        notifyAll();
    }

    /**
     * @see java.io.InputStream#read()
     */
    @Override
    public synchronized int read() throws IOException
    {
        int ret;

        // Blocks until addToBuffer notifies. An interrupt returns -1, which callers read as end of
        // stream.
        while (mSize == 0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
                return -1;
            }
        }
        // The mask turns the signed byte into 0..255, so a 0xFF byte is not mistaken for -1.
        ret = mBuffer[mStart] & 0xFF;
        mStart = (mStart + 1) % sINPUT_BUFFER_SIZE;
        mSize--;

        return ret;
    }

    /**
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public synchronized int read(byte[] pBytes, int pOff, int pLen) throws IOException
    {
        int ret;
        int tE;

        if (pLen == 0) return 0;

        while (mSize == 0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
                return -1;
            }
        }
        // Returns whatever is buffered, up to pLen, without waiting for a full pLen bytes.
        ret = mSize;
        if (ret > pLen) ret = pLen;
        tE = mStart + ret - sINPUT_BUFFER_SIZE;
        if (tE > 0)
        {
            System.arraycopy(mBuffer, mStart, pBytes, pOff, ret - tE);
            System.arraycopy(mBuffer, 0, pBytes, pOff + ret - tE, tE);
        }
        else
        {
            System.arraycopy(mBuffer, mStart, pBytes, pOff, ret);
        }
        mStart = (mStart + ret) % sINPUT_BUFFER_SIZE;
        mSize -= ret;

        return ret;
    }

    /**
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public synchronized long skip(long pLen) throws IOException
    {
        long ret;

        if (pLen == 0) return 0;

        while (mSize == 0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
                return -1;
            }
        }
        ret = mSize;
        if (ret > pLen) ret = pLen;
        // Skipped bytes are discarded by moving mStart. The count is limited to mSize, and the
        // call blocks like read when the buffer is empty.
        mStart = (mStart + (int) ret) % sINPUT_BUFFER_SIZE;
        mSize -= ret;
        return ret;
    }

    /**
     * @see java.io.InputStream#available()
     */
    @Override
    public synchronized int available() throws IOException
    {
        return mSize;
    }
}
