/*
 * A flat button serves as the title and toggles the content composite below it. setCollapsed keeps
 * three things in step: the title prefix ("+ " collapsed, "- " expanded), the composite's
 * visibility and its grid exclusion. It then repacks the shell and notifies the listeners. Widgets
 * are added to getCompositeExpanded.
 */
package de.jallefen.view.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A titled group whose contents collapse and expand with the arrow in its title.
 */
public class FCompoundGroup extends Composite {

    private final Button mTitle;

    private final Composite mExpanded;

    private final List<ICollapsedListener> mListeners = new ArrayList<>();

    private boolean mCollapsed = false;

    /**
     * Kept without a prefix, so setCollapsed can redraw the title with the other prefix.
     */
    private String mText = "";

    public FCompoundGroup(Composite pParent, int pStyle) {
        super(pParent, pStyle);
        GridLayout tLayout = new GridLayout(1, false);
        tLayout.marginWidth = 0;
        tLayout.marginHeight = 0;
        setLayout(tLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        mTitle = new Button(this, SWT.FLAT);
        mTitle.addListener(SWT.Selection, pEvent -> setCollapsed(!mCollapsed));
        mExpanded = new Composite(this, SWT.NONE);
        mExpanded.setLayout(new GridLayout(1, false));
        mExpanded.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public void setText(String pText) {
        mText = pText;
        mTitle.setText((mCollapsed ? "+ " : "- ") + pText);
    }

    public Composite getCompositeExpanded() {
        return mExpanded;
    }

    public void setCollapsed(boolean pCollapsed) {
        mCollapsed = pCollapsed;
        setText(mText);
        mExpanded.setVisible(!pCollapsed);
        ((GridData) mExpanded.getLayoutData()).exclude = pCollapsed;
        // Packing resizes the whole window to its preferred size, so collapsing shrinks the window
        // and expanding grows it.
        getShell().pack();
        // Iterates over a copy, so a listener can add listeners during the call without a
        // ConcurrentModificationException.
        for (ICollapsedListener tListener : new ArrayList<>(mListeners)) {
            if (pCollapsed) {
                tListener.collapsed(this);
            } else {
                tListener.expanded(this);
            }
        }
    }

    public void addListener(ICollapsedListener pListener) {
        mListeners.add(pListener);
    }
}
