package de.jallefen.ui.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An entry of an {@link FImageList}: an image over its caption. Listeners added to the item also
 * hear its labels, whose events name the label as widget.
 */
public class FImageListItem extends Composite {

    /**
     * Public, so the item's name can be read directly from the object.
     */
    public String mName;

    public FImageListItem(FImageList pList, Image pImage, String pCaption, String pName) {
        super(pList, SWT.NONE);
        mName = pName;
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        setBackground(pList.getBackground());
        Label tImage = new Label(this, SWT.CENTER);
        tImage.setImage(pImage);
        tImage.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
        Label tCaption = new Label(this, SWT.CENTER);
        tCaption.setText(pCaption);
        tCaption.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
    }

    @Override
    public void addListener(int pEventType, org.eclipse.swt.widgets.Listener pListener) {
        super.addListener(pEventType, pListener);
        // Only children present at the time of the call are reached. The constructor creates both
        // labels, so listeners added later reach the item and both labels.
        for (org.eclipse.swt.widgets.Control tChild : getChildren()) {
            tChild.addListener(pEventType, pListener);
        }
    }
}
