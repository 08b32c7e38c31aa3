package de.jallefen.view.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A composite with one canvas that a {@link Paint} draws.
 */
public class FGraphicComposite extends Composite {

    /**
     * Draws the canvas area (x, y, width, height) with the given GC.
     */
    public interface Paint {
        void paint(GC pGC, int pX, int pY, int pWidth, int pHeight);
    }

    private Canvas mCanvas;

    public FGraphicComposite(Composite pParent, int pStyle) {
        super(pParent, pStyle);
        setLayout(new FillLayout());
    }

    /**
     * Creates the canvas; a double-buffered one draws without flicker.
     */
    public void makeCanvas(boolean pDoubleBuffered, final Paint pPaint) {
        // With double buffering the platform does not erase the background, because the paint
        // listener fills the whole client area itself.
        mCanvas = new Canvas(this, pDoubleBuffered ? SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND : SWT.NONE);
        // The canvas fills a subclass's GridLayout as it fills the FillLayout.
        mCanvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mCanvas.addPaintListener(pEvent -> {
            Rectangle tArea = mCanvas.getClientArea();
            // This clears the old pixels with the GC's background colour before the Paint draws.
            // The Paint gets the client area's own origin, not 0, 0.
            pEvent.gc.fillRectangle(tArea);
            pPaint.paint(pEvent.gc, tArea.x, tArea.y, tArea.width, tArea.height);
        });
    }

    /**
     * This returns null until makeCanvas has been called.
     */
    public Canvas getCanvas() {
        return mCanvas;
    }
}
