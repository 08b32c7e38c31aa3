/*
 * A clickable card that shows an image tile beside a caption and a sub-caption, and acts as one
 * option of a ToggleButtonGroup. A mouse press on the card or any of its children calls select.
 * Select recolors the card and rewrites both texts in white, then tells the group. The group then
 * calls deselect on every other member, which repaints it in black text on light colors. The group
 * sets its own reference here, and select still works on a card that has no group.
 */
package de.jallefen.project.workbench.wizard.ui;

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
	 * Starts false, so the constructor paints the deselected colors; only select and deselect
	 * change it.
	 */
	private boolean selected = false;

	public ToggleButton(Composite parent, int style, Image image, String text1, String text2) {
		super(parent, style);
		this.caption = text1;
		this.subCaption = text2;

		this.image = image;
		paneColorSelected = FColors.hexToColor(getDisplay(), "#2d9bf0",
				getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		paneColorDeselected = FColors.hexToColor(getDisplay(), "#f0f0f0",
				getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		imageColorSelected = FColors.hexToColor(getDisplay(), "#d5eafb",
				getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		imageColorDeselected = FColors.hexToColor(getDisplay(), "#e6e6e6",
				getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// Two columns, with the fixed image tile on the left and the text pane on the right, and
		// an 8-pixel margin around both.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 8;
		layout.marginHeight = 8;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		setBounds(0, 0, getSize().x, 100);
		setBackground(selected ? paneColorSelected : paneColorDeselected);

		GridLayout leftPaneLayout = new GridLayout();
		leftPaneLayout.marginWidth = 0;
		leftPaneLayout.marginHeight = 0;
		leftPane = new Composite(this, SWT.NONE);
		leftPane.setBackground(getBackground());
		leftPane.setBackground(selected ? imageColorSelected : imageColorDeselected);
		leftPane.setLayout(leftPaneLayout);
		// The tile is fixed at 84 by 84 pixels and does not grab spare width, so the text pane
		// gets the rest of the row.
		GridData leftData = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
		leftData.heightHint = 84;
		leftData.widthHint = 84;
		leftPane.setLayoutData(leftData);

		imageLabel = new Label(leftPane, SWT.NONE);
		imageLabel.setImage(image);
		imageLabel.setBackground(selected ? imageColorSelected : imageColorDeselected);
		GridData imageGridData = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		imageLabel.setLayoutData(imageGridData);

		GridLayout rightPaneLayout = new GridLayout();
		rightPaneLayout.marginWidth = 0;
		rightPaneLayout.marginHeight = 0;
		rightPane = new Composite(this, SWT.NONE);
		rightPane.setBackground(getBackground());
		rightPane.setLayout(rightPaneLayout);
		GridData rightData = new GridData(SWT.FILL, SWT.FILL, true, true);
		rightData.horizontalIndent = 10;
		rightPane.setLayoutData(rightData);

		mainLabel = new HtmlStyledText(rightPane, SWT.WRAP);
		mainLabel.setBackground(getBackground());
		// The first texts are set as given, without the color span that select and deselect later
		// wrap around them.
		mainLabel.setHtmlText(text1);
		mainLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		GridData data = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		data.verticalIndent = 5;
		subLabel = new HtmlStyledText(rightPane, SWT.WRAP);
		subLabel.setBackground(getBackground());
		subLabel.setHtmlText(text2);
		subLabel.setLayoutData(data);

		MouseAdapter adapter = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				ToggleButton.this.select();
			}
		};

		// Must run after every child exists, because the walk only reaches the controls present at
		// this point; a child added later would not react to clicks.
		addMouseListenerToChildren(this, adapter);
	}

	public void setParentButtonGroup(ToggleButtonGroup parentButtonGroup) {
		this.parentButtonGroup = parentButtonGroup;
	}

	public void setMainText(String text) {

	}

	public void setSubText(String text) {

	}

	public void select() {
		selected = true;
		// The card background is set first because the lines below copy it through getBackground;
		// reversing the order would give the panes and labels the old color.
		setBackground(selected ? paneColorSelected : paneColorDeselected);
		leftPane.setBackground(selected ? imageColorSelected : imageColorDeselected);
		rightPane.setBackground(getBackground());
		mainLabel.setBackground(getBackground());
		subLabel.setBackground(getBackground());
		// The caption is wrapped in a white span here, while deselect wraps it in black.
		mainLabel.setHtmlText("<span style='color: #FFFFFF;'>" + caption + "</span>");
		subLabel.setHtmlText("<span style='color: #FFFFFF;'>" + subCaption + "</span>");
		// The group is told last, after this card is repainted, and it deselects the others; a
		// button with no group simply stays selected.
		if (parentButtonGroup != null) {
			parentButtonGroup.setSelectedButton(this);
		}
	}

	/**
	 * Does not notify the group, so calling this directly leaves the group's recorded selection
	 * unchanged.
	 */
	public void deselect() {
		selected = false;
		setBackground(selected ? paneColorSelected : paneColorDeselected);
		leftPane.setBackground(selected ? imageColorSelected : imageColorDeselected);
		rightPane.setBackground(getBackground());
		mainLabel.setBackground(getBackground());
		subLabel.setBackground(getBackground());
		mainLabel.setHtmlText("<span style='color: #000000;'>" + caption + "</span>");
		subLabel.setHtmlText("<span style='color: #000000;'>" + subCaption + "</span>");
	}

	/**
	 * Depth-first walk that adds the same listener to the control and, for composites, to every
	 * descendant.
	 */
	private void addMouseListenerToChildren(Control control, MouseAdapter adapter) {
		control.addMouseListener(adapter);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				addMouseListenerToChildren(child, adapter);
			}
		}
	}
}
