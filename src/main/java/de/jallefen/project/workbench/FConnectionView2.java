/*
 * Paints a scaled-down map of the workbench desk area and of every view that FViewManager holds,
 * so the user can see where each view window sits. The canvas paint callback calls
 * drawViewControl, which draws the views, covers the desk area with a gray rounded box, draws the
 * views again clipped to that box and then outlines it. Every coordinate is shifted by
 * mOrigX/mOrigY, multiplied by the factor from getDrawScale and placed inside the 2-pixel inset
 * area from getDrawableArea.
 */
package de.jallefen.project.workbench;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.project.workbench.app.FWorkbench2;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FGraphicComposite;
import de.jallefen.view.widgets.FView;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

public class FConnectionView2 extends FGraphicComposite {

    private static final int   IACT_NONE         = 0;
    private static final int   IACT_DRAG_DESKTOP = 1;
    private static final int   IACT_DRAG_VIEW    = 2;

    private int                mIAMode;
    /**
     * Offset in desk units added to each x coordinate before scaling, so the desk box and the
     * views shift together; mOrigY does the same for y.
     */
    private int                mOrigX;
    private int                mOrigY;
    private int                mMouseX;
    private int                mMouseY;
    private final boolean      mZoomed           = false;
    private Rectangle          mOrigBounds;
    private de.jallefen.view.widgets.FView mDragFrame;
    private Thread             mThread;
    private boolean            mNeedUpdate;
    private long               mLastUpdate;

    /**
     * Lays the composite out as a single column with no margins, lets it fill its parent, and
     * gives it the parent's background before the canvas is created.
     */
    public FConnectionView2(Composite pParent, int pStyle) {
        super(pParent, pStyle);

        GridLayout tLayout = new GridLayout(1, false);
        tLayout.marginHeight = 0;
        tLayout.marginWidth = 0;
        setLayout(tLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setBackground(getParent().getBackground());

        // Each repaint of the canvas redraws the whole map through drawViewControl, so the picture
        // always follows the current desk bounds and view list.
        makeCanvas(true, new Paint() {

            @Override
            public void paint(GC gc, int x, int y, int width, int height) {
                drawViewControl(gc);
            }
        });
    }

    /**
     * Casts the global app to FWorkbench2, so a ClassCastException follows if another app type is
     * running; the result is in desk units, not canvas pixels.
     */
    private static Rectangle getDeskArea() {
        return ((FWorkbench2) FSwtApp.SwtApp).getWorkArea().getBounds();
    }

    /**
     * Opens a popup menu on this shell and runs a nested event loop until the menu is hidden or
     * disposed, so the call returns only after the menu closes.
     */
    private void showPopup(Event pEvent) {
        Menu tPopup = new Menu(getShell(), SWT.POP_UP);

        tPopup.setVisible(true);
        Display tDisplay = getShell().getDisplay();
        while (!tPopup.isDisposed() && tPopup.isVisible()) {
            if ( !tDisplay.readAndDispatch() ) {
                tDisplay.sleep();
            }
        }
        tPopup.dispose();
    }

    /**
     * Draws in layers, and the order matters: views outside the desk appear from the first pass,
     * the gray fill hides that pass inside the desk, and the clipped second pass shows them on top
     * of the desk.
     */
    protected void drawViewControl(GC pGC) {
        Rectangle tRect;
        Rectangle tArea;
        double tScale;
        int tArc;

        drawViews(pGC);
        tRect = getDeskArea();
        tArea = getDrawableArea();
        tScale = getDrawScale();
        pGC.setAntialias(SWT.ON);
        pGC.setBackground(FColors.GRAY);
        tArc = 6;
        pGC.fillRoundRectangle(tArea.x + (int) (mOrigX * tScale), tArea.y + (int) (mOrigY * tScale), (int) (tRect.width * tScale),
                (int) (tRect.height * tScale), tArc, tArc);
        // Clips to the exact desk box so the second pass of views cannot paint past its edge.
        pGC.setClipping(tArea.x + (int) (mOrigX * tScale), tArea.y + (int) (mOrigY * tScale), (int) (tRect.width * tScale), (int) (tRect.height * tScale));
        drawViews(pGC);
        // Clipping is reset to the whole client area, otherwise the border, which lies 1 pixel
        // outside the desk box, would be cut off.
        pGC.setClipping(getCanvas().getClientArea());
        pGC.setForeground(FColors.DARK_GRAY);
        pGC.setLineWidth(2);
        pGC.drawRoundRectangle(tArea.x - 1 + (int) (mOrigX * tScale), tArea.y - 1 + (int) (mOrigY * tScale), 2 + (int) (tRect.width * tScale), 2 + (int) (tRect.height * tScale),
                tArc, tArc);
    }

    /**
     * Paints each view as a filled rectangle with a bevel, in desk coordinates mapped to canvas
     * pixels; it returns at once when the manager has no view list.
     */
    protected void drawViews(GC pGC) {
        FViewManager tManager = FViewManager.getManager();
        if ( tManager.getViews() == null ) {
            return;
        }

        Rectangle tArea = getDrawableArea();
        double tScale = getDrawScale();
        ArrayList<FView> tViews = tManager.getViews();
        // Walks the list backwards, so the view at index 0 is painted last and ends up on top.
        for (int i = tViews.size() - 1; i >= 0; i--) {
            Rectangle tBounds;
            boolean tFocus;

            FView tView = tViews.get(i);
            tBounds = tView.getBounds();
            tFocus = tView.getShell().isFocusControl();
            // A focused view gets this composite's background and yellow edges, and any other view
            // a dark gray fill with white edges.
            if ( tFocus ) {
                pGC.setBackground(getBackground());
                pGC.setForeground(FColors.YELLOW);
            } else {
                pGC.setBackground(FColors.DARK_GRAY);
                pGC.setForeground(FColors.WHITE);
            }
            // For example, with bounds.x 100, mOrigX 0, scale 0.2 and area.x 2, the left edge
            // lands at 2 + 20 = 22 pixels.
            pGC.fillRectangle(tArea.x + (int) ((tBounds.x + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + mOrigY) * tScale), (int) (tBounds.width * tScale),
                    (int) (tBounds.height * tScale));
            // The left and top edges use the light colour and the bottom and right edges the
            // darker one, which gives a raised look.
            pGC.drawLine(tArea.x + (int) ((tBounds.x + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + mOrigY) * tScale), tArea.x + (int) ((tBounds.x + mOrigX) * tScale),
                    tArea.y + (int) ((tBounds.y + tBounds.height + mOrigY) * tScale));
            pGC.drawLine(tArea.x + (int) ((tBounds.x + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + mOrigY) * tScale),
                    tArea.x + (int) ((tBounds.x + tBounds.width + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + mOrigY) * tScale));
            if ( tFocus ) {
                pGC.setForeground(FColors.DARK_YELLOW);
            } else {
                pGC.setForeground(FColors.DARK_GRAY);
            }
            pGC.drawLine(tArea.x + (int) ((tBounds.x + tBounds.width + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + tBounds.height + mOrigY) * tScale),
                    tArea.x + (int) ((tBounds.x + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + tBounds.height + mOrigY) * tScale));
            pGC.drawLine(tArea.x + (int) ((tBounds.x + tBounds.width + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + tBounds.height + mOrigY) * tScale),
                    tArea.x + (int) ((tBounds.x + tBounds.width + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + mOrigY) * tScale));
        }
    }

    /**
     * Draws the same beveled rectangles as drawViews, in the same back-to-front order and with the
     * same colours.
     */
    protected void drawViews2(GC pGC) {
        FViewManager tManager = FViewManager.getManager();
        if ( tManager.getViews() == null ) {
            return;
        }

        Rectangle tArea = getDrawableArea();
        double tScale = getDrawScale();
        ArrayList<FView> tViews = tManager.getViews();
        for (int i = tViews.size() - 1; i >= 0; i--) {
            Rectangle tBounds;
            boolean tFocus;

            FView tView = tViews.get(i);
            tBounds = tView.getBounds();
            tFocus = tView.getShell().isFocusControl();
            if ( tFocus ) {
                pGC.setBackground(getBackground());
                pGC.setForeground(FColors.YELLOW);
            } else {
                pGC.setBackground(FColors.DARK_GRAY);
                pGC.setForeground(FColors.WHITE);
            }
            pGC.fillRectangle(tArea.x + (int) ((tBounds.x + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + mOrigY) * tScale), (int) (tBounds.width * tScale),
                    (int) (tBounds.height * tScale));
            pGC.drawLine(tArea.x + (int) ((tBounds.x + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + mOrigY) * tScale), tArea.x + (int) ((tBounds.x + mOrigX) * tScale),
                    tArea.y + (int) ((tBounds.y + tBounds.height + mOrigY) * tScale));
            pGC.drawLine(tArea.x + (int) ((tBounds.x + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + mOrigY) * tScale),
                    tArea.x + (int) ((tBounds.x + tBounds.width + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + mOrigY) * tScale));
            if ( tFocus ) {
                pGC.setForeground(FColors.DARK_YELLOW);
            } else {
                pGC.setForeground(FColors.DARK_GRAY);
            }
            pGC.drawLine(tArea.x + (int) ((tBounds.x + tBounds.width + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + tBounds.height + mOrigY) * tScale),
                    tArea.x + (int) ((tBounds.x + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + tBounds.height + mOrigY) * tScale));
            pGC.drawLine(tArea.x + (int) ((tBounds.x + tBounds.width + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + tBounds.height + mOrigY) * tScale),
                    tArea.x + (int) ((tBounds.x + tBounds.width + mOrigX) * tScale), tArea.y + (int) ((tBounds.y + mOrigY) * tScale));
        }
    }

    /**
     * Keeps a 2-pixel margin on each side, so a 404 by 304 client area gives (2, 2, 400, 300); a
     * client area narrower than 4 pixels gives a negative size.
     */
    private Rectangle getDrawableArea() {
        Rectangle tClientArea = getCanvas().getClientArea();
        return new Rectangle(2, 2, tClientArea.width - 4, tClientArea.height - 4);
    }

    /**
     * Picks the smaller of the two axis ratios so that a region twice the desk's size fits in both
     * directions without distortion.
     */
    private double getDrawScale() {
        Rectangle tDeskArea = getDeskArea();
        Rectangle tArea = getDrawableArea();
        // For example, a 400 by 300 area and a 1000 by 500 desk give 400 / 2000 = 0.2 and 300 /
        // 1000 = 0.3, so 0.2 is used and the desk is drawn 200 by 100.
        double tScaleX = tArea.width / (((double) tDeskArea.width) * 2);
        double tScaleY = tArea.height / (((double) tDeskArea.height) * 2);
        return tScaleX < tScaleY ? tScaleX : tScaleY;
    }
}
