/*
 * Connects a downlink of text lines to a network-details window. initialize creates one FGPNET
 * record and a line parser that updates the record from "$GPNET" and "$GPGSM" lines and then
 * pushes the record to the view. The constructor then creates the FNETView, numbers its caption
 * from the plugin's view counter, bumps that counter and registers the view with the view manager.
 * A restored view is registered at its saved position.
 */
package de.jallefen.plugins.net;

import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.object.net.FGPNET;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.util.FUtil;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

public class FNETControl extends FSingleViewControl {

    /**
     * Concrete plugin type, needed for the view counter accessors.
     */
    private final FNETPlugin mPlugin;

    /**
     * Single record that every parsed line updates in place; the view reads it on each update.
     */
    private FGPNET mGPNET;

    public FNETControl(FPlugin pPlugin,FNode pNode) {
        super(pPlugin,pNode);

        // The parser callback calls getView() only when a line arrives, so it relies on setView
        // below having run by then.
        initialize();

        mPlugin=(FNETPlugin )pPlugin;

        setView(new FNETView(this,pNode));

        FView tView=getView();
        // With a counter of 3 the caption gets " 3" appended, and the counter then becomes 4.
        tView.setCaption(tView.getCaption()+" "+mPlugin.getViewCounter());
        // Bounds are used only for a restored view (pNode non-null), which is placed at their x
        // and y; a new view gets the manager's default placement.
        Rectangle tBounds=getView().getBounds();
        mPlugin.setViewCounter(mPlugin.getViewCounter()+1);
        if(pNode==null) FViewManager.getManager().addView(tView);
        else FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
    }


    private void initialize() {
        mGPNET=new FGPNET();

        addDownlink(new FLink(new FParserSeparator() {
            public void useString(String pString) {
                // Tags are matched case-insensitively anywhere in the line. Both kinds of line
                // update the same record, using the part that FUtil.getDelimitString extracts with
                // "," and "*". A line with neither tag leaves the record unchanged but still
                // triggers a view update.
                if(pString.toUpperCase().contains("$GPNET")) FGPNET.parse(mGPNET, FUtil.getDelimitString(pString, ",", "*"));
                else if(pString.toUpperCase().contains("$GPGSM")) FGPNET.parseGSM(mGPNET, FUtil.getDelimitString(pString, ",", "*"));

                ((FNETView)getView()).updateValues(mGPNET);
            }
        }));
    }


}
