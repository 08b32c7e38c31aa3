/*
 * A clickable SWT card that shows an image on a coloured left pane and two HTML text lines on the
 * right, with a selected look and a deselected look. A mouse-down on the card or any of its child
 * controls calls select. select repaints the card in the selected colours with white text and
 * reports to its ToggleButtonGroup, which deselects every other button in the group and so keeps
 * the selection single. The group link is set by ToggleButtonGroup.addButton; without it select
 * still repaints, but no other button is cleared.
 */
package de.jallefen.plugins.wizard.ui;

import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.widgets.HtmlStyledText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ToggleButton extends Composite {

    /**
     * Null until setParentButtonGroup is called; select checks for null before notifying.
     */
    private ToggleButtonGroup parentButtonGroup;
    private final Label imageLabel;
    private final HtmlStyledText mainLabel;
    private final HtmlStyledText subLabel;

    private final Composite leftPane;
    private final Composite rightPane;

    private final Image image;
    private final Color paneColorSelected;
    private final Color paneColorDeselected;

    private final Color imageColorSelected;
    private final Color imageColorDeselected;

    private Color textColorSelected;
    private Color textColorDeselected;

    private final String caption;
    private final String subCaption;

    /**
     * Starts false, so the constructor paints the deselected colours. The first text is the raw
     * caption with no colour span, unlike the text set after select or deselect.
     */
    private boolean selected = false;

    public ToggleButton(Composite pParent, int pStyle, Image pImage, String pText1, String pText2) {
        super(pParent, pStyle);

        this.caption = pText1;
        this.subCaption = pText2;
        this.image = pImage;


        this.paneColorSelected = FColors.hexToColor(getDisplay(), "#2d9bf0", getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        this.paneColorDeselected = FColors.hexToColor(getDisplay(), "#f0f0f0", getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        this.imageColorSelected = FColors.hexToColor(getDisplay(), "#d5eafb", getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        this.imageColorDeselected = FColors.hexToColor(getDisplay(), "#e6e6e6", getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

        GridLayout mainLayout = new GridLayout(2, false);
        mainLayout.marginWidth = 8;
        mainLayout.marginHeight = 8;
        this.setLayout(mainLayout);
        this.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        // Uses the composite's current width, which can still be zero at this point, and a height
        // of 100.
        this.setBounds(0, 0, this.getSize().x, 100);
        this.setBackground(this.selected ? this.paneColorSelected : this.paneColorDeselected);

        GridLayout leftLayout = new GridLayout();
        leftLayout.marginWidth = 0;
        leftLayout.marginHeight = 0;
        this.leftPane = new Composite(this, SWT.NONE);
        this.leftPane.setBackground(this.getBackground());
        // This image-area colour replaces the one set on the line above, so the left pane differs
        // from the card background.
        this.leftPane.setBackground(this.selected ? this.imageColorSelected : this.imageColorDeselected);
        this.leftPane.setLayout(leftLayout);
        GridData leftData = new GridData(SWT.BEGINNING, SWT.FILL, false, true, 1, 1);
        // A fixed 84-by-84 image area; with the 8-pixel top and bottom margins of the main layout
        // it adds up to 84+8+8 = 100 pixels, the height used in setBounds.
        leftData.heightHint = 84;
        leftData.widthHint = 84;
        this.leftPane.setLayoutData(leftData);

        this.imageLabel = new Label(leftPane, SWT.NONE);
        this.imageLabel.setImage(pImage);
        this.imageLabel.setBackground(this.selected ? this.imageColorSelected : this.imageColorDeselected);
        GridData imageGridData = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
        this.imageLabel.setLayoutData(imageGridData);

        GridLayout rightLayout = new GridLayout();
        rightLayout.marginWidth = 0;
        rightLayout.marginHeight = 0;
        this.rightPane = new Composite(this, SWT.NONE);
        // The right pane and both text widgets copy the card background, so the text sits on the
        // card colour.
        this.rightPane.setBackground(this.getBackground());
        this.rightPane.setLayout(rightLayout);
        GridData rightDate = new GridData(SWT.FILL, SWT.FILL, true, true);
        rightDate.horizontalIndent = 10;
        this.rightPane.setLayoutData(rightDate);

        this.mainLabel = new HtmlStyledText(rightPane, SWT.WRAP);
        this.mainLabel.setBackground(this.getBackground());
        // The caption is passed as HTML, so any markup in pText1 is rendered.
        this.mainLabel.setHtmlText(pText1);
        this.mainLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

        GridData subLabelGridData = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
        // Leaves a 5-pixel gap between the main line and the sub line.
        subLabelGridData.verticalIndent = 5;

        this.subLabel = new HtmlStyledText(rightPane, SWT.WRAP);
        this.subLabel.setBackground(this.getBackground());
        this.subLabel.setHtmlText(pText2);
        this.subLabel.setLayoutData(subLabelGridData);


        // One adapter is shared by every control in the card.
        MouseAdapter adapter = new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                select();
            }
        };

        // Must stay after all child controls are created, because only the controls present at
        // this point get the listener; a control added later would not react to clicks.
        this.addMouseListenerToChildren(this, adapter);
    }

    public void setParentButtonGroup(ToggleButtonGroup pParentButtonGroup) {
        this.parentButtonGroup = pParentButtonGroup;
    }

    public void setMainText(String pString) {
    }

    public void setSubText(String pString) {
    }

    /**
     * Paints the card first, and then each child copies getBackground(), so they all take the new
     * card colour. Both captions are wrapped in a white span and set again as HTML. Selecting a
     * button that is already selected repeats the repaint and notifies the group again.
     */
    public void select() {
        this.selected = true;
        this.setBackground(this.selected ? this.paneColorSelected : this.paneColorDeselected);
        this.leftPane.setBackground(this.selected ? this.imageColorSelected : this.imageColorDeselected);
        this.rightPane.setBackground(this.getBackground());
        this.mainLabel.setBackground(this.getBackground());
        this.subLabel.setBackground(this.getBackground());
        this.mainLabel.setHtmlText("<span style='color: #FFFFFF;'>" + this.caption + "</span>");
        this.subLabel.setHtmlText("<span style='color: #FFFFFF;'>" + this.subCaption + "</span>");

        if (this.parentButtonGroup != null) {
            // The group deselects every other button but does not call select back, so this cannot
            // recurse.
            this.parentButtonGroup.setSelectedButton(this);
        }
    }

    /**
     * Does not tell the group, so if this is called directly the group's selectedButton can still
     * point at this button.
     */
    public void deselect() {
        this.selected = false;
        this.setBackground(this.selected ? this.paneColorSelected : this.paneColorDeselected);
        this.leftPane.setBackground(this.selected ? this.imageColorSelected : this.imageColorDeselected);
        this.rightPane.setBackground(this.getBackground());
        this.mainLabel.setBackground(this.getBackground());
        this.subLabel.setBackground(this.getBackground());
        this.mainLabel.setHtmlText("<span style='color: #000000;'>" + this.caption + "</span>");
        this.subLabel.setHtmlText("<span style='color: #000000;'>" + this.subCaption + "</span>");

    }

    // registers the listener on the control and all of its descendants
    private void addMouseListenerToChildren(Control pControl, MouseAdapter pMouseAdapter) {
        // Adds the listener to this control before descending, then repeats the step for each
        // child of any Composite, covering the whole widget subtree.
        pControl.addMouseListener(pMouseAdapter);
        if (pControl instanceof Composite) {
            Composite composite = (Composite) pControl;
            for (Control child : composite.getChildren()) {
                ToggleButton.this.addMouseListenerToChildren(child, pMouseAdapter);
            }
        }
    }
}
