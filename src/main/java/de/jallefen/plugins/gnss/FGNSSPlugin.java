package de.jallefen.plugins.gnss;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

/**
 * This class represents the GNSS Plugin that provides possibility to show GNSS
 * related data.
 */
public class FGNSSPlugin extends FPlugin
{

    /** The control factory */
    FGNSSControlFactory mFactory = new FGNSSControlFactory();

    /**
     * This member value holds the current view counter to be able to
     * differentiate between several views of this type
     */
    private int mViewCounter = 1;

    /**
     * Getter for the ViewCounter
     *
     * @return Returns the mViewCounter.
     */
    public int getViewCounter()
    {
        return mViewCounter;
    }

    /**
     * Setter for the ViewCounter
     *
     * @param pViewCounter
     *            The mViewCounter to set.
     */
    public void setViewCounter(int pViewCounter)
    {
        mViewCounter = pViewCounter;
    }

    /*
     * (non-Javadoc)
     * @see de.jallefen.plugins.FPlugin#init(de.jallefen.object.tree.FNode)
     */
    @Override
    public boolean init(FNode pTree)
    {
        return super.init(pTree);
    }


    /* (non-Javadoc)
     * @see de.jallefen.plugins.FPlugin#start()
     */
    @Override
    public boolean start()
    {
        // The action "gnss_show" calls showControl by name, so that method must keep its name and
        // signature.
        FSwtActionManager.getManager().addCallback("gnss_show", this, "showControl");
        return true;
    }


    /* (non-Javadoc)
     * @see de.jallefen.plugins.FPlugin#stop()
     */
    @Override
    public boolean stop()
    {
        // The callback is removed by method name, the counterpart of the registration in start.
        FSwtActionManager.getManager().removeCallback(this, "showControl");
        return true;
    }

    public void showControl(FSwtAction pAction)
    {
        // The created control registers its own view, so the returned object is not needed here.
        mFactory.getControl(this);
    }


    @Override
    public FView loadView(FNode pSaved)
    {
        // A restored view is built from the saved node and its position is taken from that state.
        return mFactory.getControl(this, pSaved).getView();
    }
}
