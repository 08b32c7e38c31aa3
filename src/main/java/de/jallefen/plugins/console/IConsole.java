package de.jallefen.plugins.console;

import org.eclipse.swt.graphics.Font;

/** Interface with common methods of the console implementations */
public interface IConsole 
{
    /** Constant for filter type - simple expression */
    public int FILTER_SIMPLE     = 1;
    /** Constant for filter type - expression used as regular expression */
    public int FILTER_REGEXP     = 2;

    public void clear();
    public void setBlock( boolean pBlock );
    /**
     * The flag tells outgoing text apart from incoming text.
     */
    public void addText( String pText, boolean pIsOutgoing );
    public String[] getOutFilter();
    public void setOutFilter( String pOutFilter );
    public void setHighLight( String pHighLight );
    public String[] getFilter();
    public void setFilter( String pFilter );
    /**
     * Returns FILTER_SIMPLE or FILTER_REGEXP, which decide how the filter strings are matched.
     */
    public int getFilterType();
    public void setFilterType( int pFilterType );

    public void addNormalText( String pText, boolean pIsOutgoing );
    public void updateScroll();
    public void setFont( Font pFont );
}
