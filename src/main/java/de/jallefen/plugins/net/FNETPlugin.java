/*
 * Opens network-details windows on demand. start registers showControl as the callback for the
 * "net_show" action and stop removes it. Each showControl call builds a new control through the
 * factory. loadView rebuilds a control from a saved node and returns its view.
 */
package de.jallefen.plugins.net;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FNETPlugin  extends FPlugin {

    FNETControlFactory     mFactory = new FNETControlFactory();

    /**
     * Starts at 1; each new control appends it to its caption and then increments it.
     */
    private int                mViewCounter=1;



    public int getViewCounter() {
        return mViewCounter;
    }

    public void setViewCounter(int pViewCounter) {
        mViewCounter = pViewCounter;
    }



    @Override
    public boolean init(FNode pTree) {

        return super.init(pTree);
    }


    public boolean start() {
        // The method is bound by the string "showControl", so renaming the method requires
        // changing this name and the one in stop.
        FSwtActionManager.getManager().addCallback("net_show",this, "showControl");
        return true;
    }

    public boolean stop() {
        FSwtActionManager.getManager().removeCallback(this, "showControl");
        return true;
    }



    /**
     * Every call opens another window; nothing limits how many are open.
     */
    public void showControl(FSwtAction pAction) {
        mFactory.getControl(this);
    }


    @Override
    public FView loadView(FNode pSaved) {
        // Used to restore a saved window; the saved node is passed through to the control and its
        // view.
        return mFactory.getControl(this,pSaved).getView();
    }


}
