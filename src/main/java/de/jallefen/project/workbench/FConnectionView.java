/*
 * Draws a scaled-down map of the primary monitor's work area, with a rounded box for each view
 * known to FViewManager, and lets the user zoom that map between two sizes. The paint callback and
 * doZoom2 both redraw the background, views and zoom button from scratch through drawViewControl.
 * Each full draw also rebuilds the hit-test state: mViewInfos holds each view's box on the canvas
 * and mConnectors holds connector squares. checkViewHover reads that state on every mouse move to
 * highlight a view and switch the cursor. Outside an animation, mZoomMode and mZoomScale stay
 * paired (IN with 1, OUT with 2), because getDrawScale divides by mZoomScale.
 */
package de.jallefen.project.workbench;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.plugins.framework.FConnectionSettings;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FGraphicComposite;
import de.jallefen.view.widgets.FView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

public class FConnectionView
extends FGraphicComposite
{
    /**
     * These are shared by every instance and created when the class loads, so the application
     * display must already exist at that point.
     */
    private final static Color COLOR_BORDER1 = new Color(FSwtApp.SwtApp.getDisplay(), 220, 220, 210);
    private final static Font FONT_10 = new Font(((FSwtApp) FApp.App).getDisplay(), "Default", 10, SWT.NORMAL);
    private final static Font FONT_5 = new Font(((FSwtApp) FApp.App).getDisplay(), "Default", 5, SWT.NORMAL);
    private static final int sPreviewCornerRound = 6;
    private static final int sViewCornerRound = 4;
    /**
     * OUT pairs with mZoomScale 2 and IN with 1; a larger mZoomScale gives a smaller preview.
     */
    private EZoomMode mZoomMode;
    private double mZoomScale;
    /**
     * Holds the boxes of the views on the canvas as of the last full draw, in FViewManager order.
     */
    private List<FViewInfo> mViewInfos;
    private List<Rectangle> mConnectors;
    private Cursor mCursorDefault, mCursorSnap;
    /**
     * The view currently drawn highlighted, or null. It is compared by identity with the hover
     * result, so a box is redrawn only when the hover target changes.
     */
    private FViewInfo mLastActiveView;
    private boolean mZoomHover = false;


    public FConnectionView(Composite pParent, int pStyle)
    {
        super(pParent, pStyle);
        GridLayout tLayout = new GridLayout(1, false);
        tLayout.marginHeight = 0;
        tLayout.marginWidth = 0;
        setLayout(tLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setBackground(getParent().getBackground());
        // The callback ignores the damaged area it receives and always repaints the whole preview.
        makeCanvas(true, new Paint() {
            public void paint(GC pGC, int pX, int pY, int pWidth, int pHeight) {
                drawViewControl(pGC);
            }
        });
        Listener tListener = new Listener() {
            public void handleEvent(Event pEvent) {
                switch (pEvent.type) {
                    case SWT.MouseUp:
                        Rectangle tRect = getZoomButtonBounds();
                        // The comparisons are strict, so a click exactly on the button's edge does
                        // not count; a hit always switches to the opposite mode.
                        if ((pEvent.x > tRect.x && pEvent.y > tRect.y)
                                && (pEvent.x < (tRect.x + tRect.width) && pEvent.y < (tRect.y + tRect.height))) {
                            doZoom2((mZoomMode == EZoomMode.IN) ? EZoomMode.OUT : EZoomMode.IN);
                        }
                        break;
                    case SWT.MouseMove :
                        checkViewHover(pEvent);
                        checkZoomHover(pEvent);
                        break;
                    case SWT.KeyUp :
                        // '+' and '-' choose a mode directly, and pressing the key for the mode
                        // already active does nothing because doZoom2 returns early.
                        if (pEvent.character == '+') {
                            doZoom2(EZoomMode.IN);
                        } else if (pEvent.character == '-') {
                            doZoom2(EZoomMode.OUT);
                        }
                        break;
                }
            }
        };
        getCanvas().addListener(SWT.MouseMove, tListener);
        getCanvas().addListener(SWT.MouseUp, tListener);
        getCanvas().addListener(SWT.KeyUp, tListener);
        initialize();
    }

    /**
     * Every size in the preview is proportional to this rectangle.
     */
    private static Rectangle getDeskArea()
    {
        return FSwtApp.SwtApp.getDisplay().getPrimaryMonitor().getClientArea();
    }

    private void initialize()
    {
        mZoomMode = EZoomMode.OUT;
        // This matches the OUT mode set above; doZoom2 and getDrawScale rely on the pair staying
        // consistent.
        mZoomScale = 2;
        mViewInfos = new LinkedList<FViewInfo>();
        mConnectors = new LinkedList<Rectangle>();
        // The images go into the shared registry under fixed keys; only cursor_snap is read in
        // this class.
        FImageRegistry.getInstance().addImage("connector_left10", FApp.App.getPath("data") + "images/connector/arrowleft10.png");
        FImageRegistry.getInstance().addImage("connector_right10", FApp.App.getPath("data") + "images/connector/arrowright10.png");
        FImageRegistry.getInstance().addImage("connector_left20", FApp.App.getPath("data") + "images/connector/arrowleft20.png");
        FImageRegistry.getInstance().addImage("connector_right20", FApp.App.getPath("data") + "images/connector/arrowright20.png");
        FImageRegistry.getInstance().addImage("cursor_snap", FApp.App.getPath("data") + "images/connector/cursor_snap.png");
        Image tImage = FImageRegistry.getInstance().getImage("cursor_snap");
        // a null cursor restores the system default cursor
        mCursorDefault = null;
        // The hot spot is the image's top-left corner.
        mCursorSnap = new Cursor(FSwtApp.SwtApp.getDisplay(), tImage.getImageData(), 0, 0);
   }

    protected void checkZoomHover(Event pEvent)
    {
        Rectangle tRect = getZoomButtonBounds();
        boolean tHover = (pEvent.x > tRect.x && pEvent.y > tRect.y)
                && (pEvent.x < (tRect.x + tRect.width) && pEvent.y < (tRect.y + tRect.height));
        // Drawing happens only when the hover state flips, so moving the mouse within or outside
        // the button costs no repaint.
        boolean tRepaint = (tHover != mZoomHover);
        mZoomHover = tHover;
        if (tRepaint) {
            // The button is drawn straight onto the canvas outside a paint event, touching only
            // the button.
            GC tGC = new GC(getCanvas());
            drawZoomButton(tGC, tHover);
            tGC.dispose();
        }
    }

    protected void checkViewHover(Event pEvent)
    {
        FViewInfo tHoverView = null;
        // The pointer position comes from the display, not from the event, which is why doZoom2
        // can pass a null event.
        Point tP = FSwtApp.SwtApp.getDisplay().map(null, getCanvas(), FSwtApp.SwtApp.getDisplay().getCursorLocation());
        // find active view
        Iterator<FViewInfo> tIt = mViewInfos.iterator();
        while (tIt.hasNext()) {
            FViewInfo tInfo = tIt.next();
            // The hit area extends 4 pixels past the left and top edges only. The first match
            // wins, so when views overlap, the one earlier in the manager's list is chosen.
            if ((tP.x > tInfo.getModelBounds().x - 4 && tP.y > tInfo.getModelBounds().y - 4)
                    && (tP.x < (tInfo.getModelBounds().x + tInfo.getModelBounds().width) && tP.y < (tInfo.getModelBounds().y + tInfo.getModelBounds().height))) {
                tHoverView = tInfo;
                break;
            }
        }
        // view hover changed?
        if (mLastActiveView != tHoverView) {
            // The old highlight is cleared before the new one is drawn, so where the two overlap,
            // the newly highlighted box ends up on top.
            GC tGC = new GC(getCanvas());
            if (mLastActiveView != null) {
                mLastActiveView.setHighlighted(false);
                drawView(tGC, mLastActiveView);
            }
            if (tHoverView != null) {
                tHoverView.setHighlighted(true);
                drawView(tGC, tHoverView);
            }
            mLastActiveView = tHoverView;
            tGC.dispose();
        }
        // check for connector status
        boolean tMatch = false;
        // These are the squares of the view drawn last: after a hover change that is the newly
        // highlighted view, or the previous one when the pointer has left all views.
        Iterator<Rectangle> tConnIt = mConnectors.iterator();
        while (tConnIt.hasNext()) {
            Rectangle tRect = tConnIt.next();
            // The same 4-pixel left/top margin as the view test applies here.
            if ((tP.x > tRect.x - 4 && tP.y > tRect.y - 4)
                    && (tP.x < (tRect.x + tRect.width) && tP.y < (tRect.y + tRect.height))) {
                tMatch = true;
                break;
            }
        }
        getCanvas().setCursor(tMatch ? mCursorSnap : mCursorDefault);
    }

    /**
     * Animates from the current size to pMode's size by stretching a snapshot of the current
     * preview over several frames, then repaints properly at the new scale.
     */
    private void doZoom2(EZoomMode pMode)
    {
        if (mZoomMode == pMode) {
            return;
        }
        Rectangle tRect = getDeskArea();
        Rectangle tArea = getDrawableArea();
        double tScale = getDrawScale();
        int tOldWidth = (int) (tRect.width * tScale);
        int tOldHeight = (int) (tRect.height * tScale);
        // This snapshot holds the preview at its current size. drawViewControl paints it below
        // and, as a side effect, rebuilds mViewInfos.
        Image tForeImage = new Image(((FSwtApp) FApp.App).getDisplay(), tOldWidth, tOldHeight);
        // A plain background copy, used to erase what a larger frame left outside the new size.
        Image tBackImage = new Image(((FSwtApp) FApp.App).getDisplay(), tArea);
        GC tForeGC = new GC(tForeImage);
        GC tBackGC = new GC(tBackImage);
        GC tViewGC = new GC(getCanvas());
        // make background image
        tBackGC.setBackground(getCanvas().getBackground());
        tBackGC.fillRectangle(0, 0, tArea.width, tArea.height);
        drawViewControl(tForeGC);
        int tZoomSteps = FConnectionSettings.getZoomSteps();
        // Going from OUT to IN the step is negative, so mZoomScale falls from 2 toward 1; going
        // the other way it rises from 1. With 4 steps from OUT the frames use 1.75, 1.5 and 1.25.
        // With a step count of 1 or less, the loop draws no frame and the preview jumps.
        double tStep = 1d / ((mZoomMode == EZoomMode.OUT) ? (-tZoomSteps) : tZoomSteps);
        for (int i = 0; i < (tZoomSteps - 1); i++) {
            mZoomScale += tStep;
            tScale = getDrawScale();
            int tNewWidth = (int) (tRect.width * tScale);
            int tNewHeight = (int) (tRect.height * tScale);
            int tX, tY;
            // mZoomMode still holds the old mode here. Keeping the larger size when growing and
            // the smaller when shrinking always yields the new frame's edge.
            if (mZoomMode == EZoomMode.OUT) {
                tX = (tOldWidth < tNewWidth) ? tNewWidth : tOldWidth;
                tY = (tOldHeight < tNewHeight) ? tNewHeight : tOldHeight;
            } else {
                tX = (tOldWidth > tNewWidth) ? tNewWidth : tOldWidth;
                tY = (tOldHeight > tNewHeight) ? tNewHeight : tOldHeight;
            }
            // Erases the strip right of that edge and the strip below it, then stretches the
            // snapshot to the new size.
            int tW = tArea.width - tX, tH = tArea.height - tY;
            tViewGC.drawImage(tBackImage, tX, 0, tW, tArea.height, tX, 0, tW, tArea.height);
            tViewGC.drawImage(tBackImage, 0, tY, tX, tH, 0, tY, tX, tH);
            tViewGC.drawImage(tForeImage, 0, 0, tOldWidth, tOldHeight, 0, 0, tNewWidth, tNewHeight);
        }
        // initialize some attributes
        mZoomMode = pMode;
        // Resets to the exact endpoint, so rounding in the repeated additions cannot shift the
        // final scale.
        mZoomScale = (mZoomMode == EZoomMode.IN) ? 1 : 2;
        // make background image
        drawViewControl(tBackGC);
        // The final frame is fully drawn into the back buffer and copied in one call; that draw
        // also rebuilt mViewInfos for the new scale.
        tViewGC.drawImage(tBackImage, 0, 0);
        // cleanup
        tForeImage.dispose();
        tForeGC.dispose();
        tBackImage.dispose();
        tBackGC.dispose();
        tViewGC.dispose();
        // Re-runs the hover test against the rebuilt view list; the null event is never read.
        checkViewHover(null);
    }

    private void showPopup(Event pEvent)
    {
        Menu tPopup = new Menu(getShell(), SWT.NO_TRIM);
        tPopup.setVisible(true);
        Display tDisplay = getShell().getDisplay();
        while (!tPopup.isDisposed() && tPopup.isVisible()) {
            if (!tDisplay.readAndDispatch()) {
                tDisplay.sleep();
            }
        }
        tPopup.dispose();
    }

    /**
     * Paints the preview back to front: gray backing at the scaled desk size, the view boxes, the
     * idle zoom button, then the frame. For example, a 1600x900 desk at scale 0.25 gives a 400x225
     * backing.
     */
    protected void drawViewControl(GC pGC)
    {
        Rectangle tRect = getDeskArea();
        Rectangle tArea = getDrawableArea();
        double tScale = getDrawScale();
        // draw background
        pGC.setAntialias(SWT.ON);
        pGC.setBackground(FColors.GRAY);
        pGC.fillRoundRectangle(tArea.x, tArea.y, (int) (tRect.width * tScale), (int) (tRect.height * tScale), sPreviewCornerRound, sPreviewCornerRound);
        drawViews(pGC);
        drawZoomButton(pGC, false);
        // draw border
        pGC.setClipping(tArea.x, tArea.y, (int) (tRect.width * tScale), (int) (tRect.height * tScale));
        pGC.setClipping(getCanvas().getClientArea());
        pGC.setForeground(FColors.DARK_GRAY);
        pGC.setLineWidth(2);
        // The 2-pixel frame sits one pixel outside the backing on each side, so it surrounds the
        // preview's edge instead of covering it.
        pGC.drawRoundRectangle(tArea.x - 1, tArea.y - 1, 2 + (int) (tRect.width * tScale), 2 + (int) (tRect.height * tScale), sPreviewCornerRound, sPreviewCornerRound);
    }

    /**
     * Red when pActive. The horizontal bar is always drawn and the vertical bar only in OUT mode,
     * so the button shows a plus when a click will zoom in and a minus when it will zoom out.
     */
    protected void drawZoomButton(GC pGC, boolean pActive)
    {
        Rectangle tRect = getZoomButtonBounds();
        int tX = tRect.x;
        int tY = tRect.y;
        int tW = tRect.width;
        int tH = tRect.height;
        // draw button
        pGC.setAntialias(SWT.ON);
        pGC.setBackground(pActive ? FColors.RED : FColors.DARK_GRAY);
        pGC.fillOval(tX, tY, tW, tH);
        pGC.setForeground(pActive ? FColors.DARK_RED : COLOR_BORDER1);
        pGC.setLineWidth(2);
        pGC.drawOval(tX, tY, tW, tH);
        // draw plus or minus sign
        pGC.setLineWidth(2);
        if (mZoomMode == EZoomMode.OUT) {
            pGC.drawLine((tX + tW / 2), tY + 3, (tX + tW / 2), tY + tH - 3);
        }
        pGC.drawLine(tX + 3, tY + tH / 2, tX + tW - 3, tY + tH / 2);
        // reset antialiasing
        pGC.setAntialias(SWT.OFF);
    }

    protected void drawViews(GC pGC)
    {
        // The list is rebuilt on every full draw so hover tests use the bounds of the latest
        // scale; the highlighted view of the old list goes with it.
        mViewInfos.clear();
        mLastActiveView = null;
        FViewManager tManager = FViewManager.getManager();
        // With no view list there is nothing to hit-test, and mViewInfos stays empty.
        if (tManager.getViews() == null) {
            return;
        }
        Rectangle tArea = getDrawableArea();
        double tScale = getDrawScale();
        // draw views
        pGC.setAntialias(SWT.ON);
        Iterator<FView> tIt = tManager.getViews().iterator();
        while (tIt.hasNext()) {
            FView tView = tIt.next();
            Rectangle tBounds = tView.getBounds();
            // The bounds are scaled and shifted by the canvas origin. For example, a view at (400,
            // 200) sized 800x600 becomes (100, 50) sized 200x150 at scale 0.25.
            Rectangle tClipArea = new Rectangle(tArea.x + (int) (tBounds.x * tScale), tArea.y + (int) (tBounds.y * tScale), (int) (tBounds.width * tScale), (int) (tBounds.height * tScale));
            FViewInfo tInfo = new FViewInfo();
            tInfo.setModelBounds(tClipArea);
            tInfo.setReferenceView(tView);
            mViewInfos.add(tInfo);
            drawView(pGC, tInfo);
        }
        pGC.setAntialias(SWT.OFF);
    }

    /**
     * Draws one box from its stored bounds alone, which lets checkViewHover repaint a single view
     * without a full redraw.
     */
    protected void drawView(GC pGC, FViewInfo pInfo)
    {
        FView tView = pInfo.getReferenceView();
        Rectangle tBounds = pInfo.getModelBounds();
        // draw background
        pGC.setBackground(FColors.DARK_GRAY);
        pGC.setForeground(FColors.WHITE);
        pGC.fillRoundRectangle(tBounds.x, tBounds.y, tBounds.width, tBounds.height, sViewCornerRound, sViewCornerRound);
        pGC.setForeground(pInfo.isHighlighted() ? FColors.RED : COLOR_BORDER1);
        pGC.setLineWidth(2);
        pGC.drawRoundRectangle(tBounds.x, tBounds.y, tBounds.width, tBounds.height, sViewCornerRound, sViewCornerRound);
        // draw view caption
        pGC.setClipping(tBounds.x, tBounds.y, tBounds.width, tBounds.height);
        pGC.setForeground(FColors.WHITE);
        // The caption is clipped to the box; the small font serves OUT mode, where every box is
        // half the IN size.
        pGC.setFont(mZoomMode == EZoomMode.IN ? FONT_10 : FONT_5);
        pGC.drawText(tView.getCaption(), tBounds.x + 5, tBounds.y + 5, true);
        // Clipping is widened again before the connectors are drawn, because they reach one pixel
        // past the box.
        pGC.setClipping(getDeskArea());
        drawConnectors(pGC, pInfo);
    }

    /**
     * Places four 4x4 squares at the middle of the left, right, top and bottom edges, filled only
     * for a highlighted view. For example, bounds (100, 50, 80, 40) give squares at (100, 70),
     * (177, 70), (140, 49) and (140, 87).
     */
    protected void drawConnectors(GC pGC, FViewInfo pInfo)
    {
        Rectangle tBounds = pInfo.getModelBounds();
        // Clearing first means the list keeps only the squares of the most recently drawn view.
        mConnectors.clear();
        mConnectors.add(new Rectangle(tBounds.x, tBounds.y + tBounds.height / 2, 4, 4));
        mConnectors.add(new Rectangle(tBounds.x + tBounds.width - 3, tBounds.y + tBounds.height / 2, 4, 4));
        mConnectors.add(new Rectangle(tBounds.x + tBounds.width / 2, tBounds.y - 1, 4, 4));
        mConnectors.add(new Rectangle(tBounds.x + tBounds.width / 2, tBounds.y + tBounds.height - 3, 4, 4));
        if (pInfo.isHighlighted()) {
            pGC.setBackground(FColors.BLUE);
            Iterator<Rectangle> tIt = mConnectors.iterator();
            while (tIt.hasNext()) {
                pGC.fillRectangle(tIt.next());
            }
        }
    }

    private Rectangle getDrawableArea()
    {
        return getCanvas().getClientArea();
    }

    /**
     * Returns the largest scale at which the desk, enlarged by mZoomScale, fits the canvas both
     * ways. For example, with an 800x600 canvas, a 1600x900 desk and mZoomScale 2, the ratios are
     * 0.25 and about 0.33, so the result is 0.25; with mZoomScale 1 it is 0.5.
     */
    private double getDrawScale()
    {
        Rectangle tDeskArea = getDeskArea();
        Rectangle tArea = getDrawableArea();
        double tScaleX = tArea.width / (tDeskArea.width * mZoomScale);
        double tScaleY = tArea.height / (tDeskArea.height * mZoomScale);
        return (tScaleX < tScaleY) ? tScaleX : tScaleY;
    }

    /**
     * The 18x18 button ends 2 pixels inside the preview's right edge and starts 5 pixels below the
     * canvas top; a 400-pixel-wide preview puts it at x 380.
     */
    private Rectangle getZoomButtonBounds()
    {
        Rectangle tRect = getDeskArea();
        Rectangle tArea = getDrawableArea();
        double tScale = getDrawScale();
        return new Rectangle((int) (tRect.width * tScale) - (20), tArea.y + 5, 18, 18);
    }

    private static enum EZoomMode {
        IN, OUT
    }
}
