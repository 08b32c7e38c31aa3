/*
 * Owns the single FConnectionView in the workbench's work area. It creates the view hidden on
 * first use and lets callers show, hide or query it.
 */
package de.jallefen.project.workbench;

import de.jallefen.app.FApp;
import de.jallefen.project.workbench.app.FWorkbench2;

public class FConnectionManager
{
    private static FConnectionManager sManager;
    private FConnectionView mView;


    protected FConnectionManager()
    {
        // The instance is registered before initialize runs, so a getInstance call made while the
        // view is being built returns this object and does not construct a second one.
        sManager = this;
        initialize();
    }

    public static synchronized FConnectionManager getInstance()
    {
        // The first call builds the manager and its view, and every later call returns that same
        // object.
        return (sManager != null) ? sManager : new FConnectionManager();
    }

    private void initialize()
    {
        mView = new FConnectionView(((FWorkbench2) FApp.App).getWorkArea(), 4);
        mView.setVisible(false);
        ((FWorkbench2) FApp.App).getWorkArea().layout(true);
    }

    public void showView()
    {
        mView.setVisible(true);
    }

    public void hideView()
    {
        mView.setVisible(false);
    }

    public boolean isVisible()
    {
        return mView.isVisible();
    }
}
