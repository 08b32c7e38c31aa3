/*
 * Single column of ToggleButtons, 10 pixels apart, that keeps one of them selected: a button's
 * select calls setSelectedButton, which deselects all the others.
 */
package de.jallefen.project.workbench.wizard.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ToggleButtonGroup extends Composite {

	private final List<ToggleButton> buttons = new ArrayList<>();
	private ToggleButton selectedButton;

	public ToggleButtonGroup(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 10;
		setLayout(gridLayout);
		setBackground(parent.getBackground());
	}

	public void addButton(ToggleButton button) {
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		buttons.add(button);
		button.setParentButtonGroup(this);
		button.setLayoutData(gridData);
	}

	public ToggleButton getSelectedButton() {
		return selectedButton;
	}

	/**
	 * Only records the button and deselects the rest; it does not repaint the given one, so
	 * callers use that button's select instead. Passing null deselects every button.
	 */
	public void setSelectedButton(ToggleButton selectedButton) {
		this.selectedButton = selectedButton;
		for (ToggleButton button : buttons) {
			if (!button.equals(selectedButton)) {
				button.deselect();
			}
		}
	}
}
