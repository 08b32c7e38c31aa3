package de.jallefen.view.widgets;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.IView;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * A view window. Its config node lives under the profile's {@code gui/views/<view number>} and
 * keeps its bounds beside what the view stores ("plugin", "create", ...); a view without a plugin
 * keeps a node of its own that is not saved. {@link #createContents()} is called by this
 * constructor.
 */
public class FView extends Shell implements IView, DisposeListener {

    private final FControl mControl;

    private final FNode mConfigNode;

    private final int mViewNumber;

    public FView(final FControl pControl, final FNode pSaved, final int pStyle) {
        // This is a top-level shell on the application's display.
        super(FSwtApp.SwtApp.getDisplay(), pStyle);
        mControl = pControl;
        if (pSaved != null) {
            mConfigNode = pSaved;
            // The saved node's name is the view number, so a name that is not a number throws
            // NumberFormatException.
            mViewNumber = Integer.parseInt(pSaved.getName());
        } else if ((pControl == null) || (pControl.getPlugin() == null)) {
            // A view without a plugin is number 0. Its node is not under the profile, so closing
            // it removes nothing there.
            mViewNumber = 0;
            mConfigNode = new FNode("0");
        } else {
            FNode tViews = FApp.AppDb.getProfile().node("gui", "views");
            // This takes the lowest free number from 1. With views 1 and 3 present, the new view
            // is 2.
            int tNumber = 1;
            while (tViews.containsNodeName(String.valueOf(tNumber))) {
                tNumber++;
            }
            mViewNumber = tNumber;
            mConfigNode = tViews.node(String.valueOf(tNumber));
        }
        // This runs before the saved bounds are set and before the move and resize listener
        // exists, so bounds changes made here are not stored.
        createContents();
        // Bounds are restored only if "width" is set. Then "x", "y" and "height" must hold numbers
        // too, or parseInt throws.
        if (mConfigNode.property("width").length() > 0) {
            setBounds(Integer.parseInt(mConfigNode.property("x")), Integer.parseInt(mConfigNode.property("y")),
                    Integer.parseInt(mConfigNode.property("width")), Integer.parseInt(mConfigNode.property("height")));
        }
        // This is added after setBounds, so restoring the bounds does not write them back.
        addControlListener(new ControlAdapter() {

            @Override
            public void controlMoved(ControlEvent pEvent) {
                storeBounds();
            }

            @Override
            public void controlResized(ControlEvent pEvent) {
                storeBounds();
            }
        });
        addDisposeListener(this);
    }

    /**
     * Called by the constructor to build the view's widgets.
     */
    protected void createContents() {
    }

    /**
     * Every move or resize writes all four values into the config node.
     */
    private void storeBounds() {
        Rectangle tBounds = getBounds();
        mConfigNode.putProperty("x", tBounds.x);
        mConfigNode.putProperty("y", tBounds.y);
        mConfigNode.putProperty("width", tBounds.width);
        mConfigNode.putProperty("height", tBounds.height);
    }

    /**
     * A closed view leaves the view manager and the profile.
     */
    @Override
    public void widgetDisposed(DisposeEvent pEvent) {
        FViewManager.getManager().removeView(this);
        // Only numbered views remove their node from the profile.
        if (mViewNumber > 0) {
            FApp.AppDb.getProfile().node("gui", "views").removeNode(String.valueOf(mViewNumber));
        }
    }

    /**
     * SWT refuses Shell subclasses unless this check is overridden.
     */
    @Override
    protected void checkSubclass() {
        // views are subclasses of Shell
    }

    @Override
    public FControl getControl() {
        return mControl;
    }

    public FNode getConfigNode() {
        return mConfigNode;
    }

    public int getViewNumber() {
        return mViewNumber;
    }

    @Override
    public String getCaption() {
        return getText();
    }

    public void setCaption(String pCaption) {
        setText(pCaption);
    }

    @Override
    public void clear() {
    }
}
