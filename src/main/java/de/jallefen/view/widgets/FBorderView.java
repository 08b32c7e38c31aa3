package de.jallefen.view.widgets;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A view with a caption whose contents sit in a bordered composite filling the window.
 */
public class FBorderView extends FView {

    private Composite mComposite;

    public FBorderView(final FControl pControl, final String pCaption, final FNode pSaved, final int pStyle) {
        super(pControl, pSaved, pStyle);
        setText(pCaption);
    }

    /**
     * Builds the bordered composite; subclasses call this first and fill {@link #getComposite()}.
     */
    @Override
    protected void createContents() {
        GridLayout tLayout = new GridLayout(1, false);
        tLayout.marginWidth = 0;
        tLayout.marginHeight = 0;
        setLayout(tLayout);
        mComposite = new Composite(this, SWT.BORDER);
        mComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mComposite.setLayout(new GridLayout(1, false));
    }

    public Composite getComposite() {
        return mComposite;
    }
}
