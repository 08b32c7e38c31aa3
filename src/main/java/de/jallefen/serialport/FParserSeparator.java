/*
 * Splits the accumulated text at a separator string, "\r\n" by default, and hands each piece to
 * useString with its separator included. Any tail after the last separator waits for the next
 * consume. A null separator keeps everything buffered, and an empty one passes everything on at
 * once.
 */
package de.jallefen.serialport;

public abstract class FParserSeparator extends FParser
{
    private String mSeparator;

    public FParserSeparator()
    {
        this("\r\n");
    }

    public FParserSeparator(String pSeparator)
    {
        mSeparator = pSeparator;
    }

    public void setSeparator(String pSeparator)
    {
        mSeparator = pSeparator;
    }

    public String getSeparator()
    {
        return mSeparator;
    }

    @Override
    protected synchronized void parse(final StringBuffer pBuffer)
    {
        if (mSeparator == null)
        {
            return;
        }

        if (mSeparator.length() == 0)
        {
            super.parse(pBuffer);
            return;
        }

        int tPos = pBuffer.indexOf(mSeparator);
        int tLen = mSeparator.length();
        while (tPos >= 0)
        {
            // Example: the buffer "ab\r\ncd" yields "ab\r\n" and leaves "cd".
            String tLine = pBuffer.substring(0, tPos + tLen);
            useString(tLine);
            pBuffer.delete(0, tPos + tLen);

            if (mSeparator == null)
            {
                return;
            }

            tPos = pBuffer.indexOf(mSeparator);
        }
    }
}
