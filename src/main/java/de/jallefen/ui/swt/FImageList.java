/*
 * Stacks its items in a single grid column and takes the parent's background, which each
 * FImageListItem copies in turn.
 */
package de.jallefen.ui.swt;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A vertical list of {@link FImageListItem}s.
 */
public class FImageList extends Composite {

    public FImageList(Composite pParent, int pStyle) {
        super(pParent, pStyle);
        setLayout(new GridLayout(1, false));
        setBackground(pParent.getBackground());
    }
}
