package de.jallefen.view.widgets;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.util.FColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A view whose contents sit on a composite inside a coloured border. A view that is not closable
 * is hidden, not disposed, when its window is closed.
 */
public class FBorderView extends FView {

    private Composite mComposite;

    private boolean mClosable = true;

    public FBorderView(final FControl pControl, final String pCaption, final FNode pSaved, final int pStyle) {
        super(pControl, pSaved, pStyle);
        setText(pCaption);
        addListener(SWT.Close, pEvent -> {
            // The flag is read at close time, so setClosable takes effect at any point. Closable
            // views, the default, close normally.
            if (!mClosable) {
                pEvent.doit = false;
                setVisible(false);
            }
        });
    }

    public FBorderView(final FControl pControl, final String pCaption, final int pStyle) {
        // Passes null as pSaved.
        this(pControl, pCaption, null, pStyle);
    }

    /**
     * Builds the border and the composite that {@link #getComposite()} returns; subclasses call it
     * first.
     */
    @Override
    protected void createContents() {
        GridLayout tLayout = new GridLayout(1, false);
        // The 3-pixel margins are where the view's background shows as the border.
        tLayout.marginWidth = 3;
        tLayout.marginHeight = 3;
        setLayout(tLayout);
        setColors(this);
        // getComposite() returns null until this has run.
        mComposite = new Composite(this, SWT.NONE);
        mComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public Composite getComposite() {
        return mComposite;
    }

    public void setClosable(boolean pClosable) {
        mClosable = pClosable;
    }

    /**
     * Gives the control the border's colours.
     */
    public void setColors(Control pControl) {
        pControl.setBackground(FColors.CONTROL_BG);
        pControl.setForeground(FColors.WHITE);
    }
}
