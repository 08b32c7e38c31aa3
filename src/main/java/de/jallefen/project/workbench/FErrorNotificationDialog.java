/*
 * Shows an error notice as a JFace title-area dialog, with a fixed title, an error message line
 * and a read-only, non-wrapping text box that holds the error text. The message given to the
 * constructor fills the box when the dialog area is built, and addMessage appends more text later.
 * createContents runs after createDialogArea, then sizes the shell to fit its contents and centers
 * it on the display.
 */
package de.jallefen.project.workbench;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FErrorNotificationDialog extends TitleAreaDialog {

    /**
     * Starts empty so that setText gets a non-null string when no message is passed in.
     */
    private String       mMessage = "";
    private StyledText   mTxtDescription;

    public FErrorNotificationDialog(Shell pShell) {
        super(pShell);
    }

    public FErrorNotificationDialog(String pMessage) {
        super(FSwtApp.SwtApp.getShell());
        mMessage = pMessage;
    }

    @Override
    protected Control createContents(Composite pParent) {
        Control tContents = super.createContents(pParent);

        // The window caption takes the application's version name, not a fixed string.
        getShell().setText(FApp.App.getVersion().getName());
        setTitle("Error notification");
        // IMessageProvider.ERROR makes the title area show an error icon.
        setMessage("An unexpected error occured.", IMessageProvider.ERROR);

        // Packing first gives the shell its preferred size; centering then uses that size, for
        // example (1920 - 600) / 2 = 660 across on a 1920-wide display.
        getShell().pack();
        Point tSize = getShell().getSize();
        Rectangle tScreen = getShell().getDisplay().getBounds();
        getShell().setBounds((tScreen.width - tSize.x) / 2, (tScreen.height - tSize.y) / 2, tSize.x, tSize.y);

        return tContents;
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        Composite tContent;
        GridLayout tGridLayout;
        GridData tGridData;
        Label tLblDesc;

        // Create root element.
        Composite tArea = (Composite) super.createDialogArea(pParent);

        tContent = new Composite(tArea, SWT.NONE);
        tGridLayout = new GridLayout(1, false);
        // With a single column this spacing has no visible effect; the label and the text box
        // stack vertically.
        tGridLayout.horizontalSpacing = 20;
        tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tContent.setLayout(tGridLayout);
        tContent.setLayoutData(tGridData);

        tLblDesc = new Label(tContent, SWT.FLAT);
        tLblDesc.setText("Content");
        tLblDesc.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));
        mTxtDescription = new StyledText(tContent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FLAT);
        mTxtDescription.setWordWrap(false);
        mTxtDescription.setEditable(false);
        // When the dialog is built with the Shell constructor, mMessage stays empty here.
        mTxtDescription.setText(mMessage);
        {
            // Size the text area to roughly 80 columns by 10 lines.
            GC gc = new GC(mTxtDescription);
            FontMetrics fm = gc.getFontMetrics();
            // The hints are in pixels and follow the text box's own font, so the box keeps its
            // 80-by-10 shape when the font changes.
            int width = 80 * fm.getAverageCharWidth();
            int height = 10 * fm.getHeight();
            gc.dispose();

            tGridData = new GridData(SWT.FILL, SWT.TOP, true, true);
            tGridData.heightHint = height;
            tGridData.widthHint = width;
            mTxtDescription.setLayoutData(tGridData);
        }

        return tArea;
    }

    /**
     * Appends the text directly after the current contents with no separator, and does nothing
     * until createDialogArea has created the text box.
     */
    public void addMessage(String pMessage) {
        if ( mTxtDescription != null ) {
            mTxtDescription.append(pMessage);
        }
    }

    @Override
    public void buttonPressed(int pId) {
        // Every button id gets the default dialog handling.
        switch (pId) {
            default:
                super.buttonPressed(pId);
                break;
        }
    }
}
