/*
 * Holds three mutable int counts, for characters, lines and removed, as public fields.
 */
package de.jallefen.plugins.console;

public class FRemoveLineParameter 
{
    public int mChars;
    public int mLines;
    public int mRemoved;

    public FRemoveLineParameter( int pChars, int pLines, int pRemoved ) 
    {
        mChars = pChars;
        mLines = pLines;
        mRemoved = pRemoved;
    }
}
