/*
 * Lays its ToggleButtons out in one vertical column with 10 pixels between them and keeps at most
 * one of the registered buttons in the selected look. A button joins through addButton, which
 * links it back to the group. The button's select then calls setSelectedButton, which records that
 * button and deselects every other registered button.
 */
package de.jallefen.plugins.wizard.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ToggleButtonGroup extends Composite {

    private final List<ToggleButton> buttons = new ArrayList<>();
    private ToggleButton selectedButton;

    public ToggleButtonGroup(Composite pParent, int pStyle) {
        super(pParent, pStyle);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 10;
        this.setLayout(gridLayout);
        this.setBackground(pParent.getBackground());
    }

    public void addButton(ToggleButton pButton) {
        // addButton neither creates nor reparents the button, so the button must already be a
        // child of this group for the layout data to take effect.
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        this.buttons.add(pButton);
        pButton.setParentButtonGroup(this);
        pButton.setLayoutData(gridData);
    }

    public ToggleButton getSelectedButton() {
        return this.selectedButton;
    }

    public void setSelectedButton(ToggleButton pButton) {
        // Any button is stored, including one never passed to addButton; in that case every
        // registered button gets deselected.
        this.selectedButton = pButton;
        for (ToggleButton button : this.buttons) {
            if (!button.equals(pButton)) {
                button.deselect();
            }
        }
    }

}
