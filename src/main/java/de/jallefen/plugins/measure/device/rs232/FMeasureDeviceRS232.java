/*
 * Builds the same measurement panel as the GPIB variant, but with no device behind it. The
 * constructor calls initButtons, which wires a "clear all" button to a shared listener in a
 * twelve-column bar, runs the empty initIEEE hook and redraws. getFloat ignores its command and
 * returns 0, so any value read through it is zero.
 */
package de.jallefen.plugins.measure.device.rs232;

import de.jallefen.plugins.measure.FMeasureView;
import de.jallefen.plugins.measure.device.FMeasureDevice;
import de.jallefen.project.workbench.util.FColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolItem;

public class FMeasureDeviceRS232 extends FMeasureDevice {

	/**
	 * System colors are fetched from the display, not created, so they need no disposal.
	 */
	Color  mColorRed   = getDisplay().getSystemColor(SWT.COLOR_RED);
	Color  mColorBlack = getDisplay().getSystemColor(SWT.COLOR_BLACK);
	Color  mColorGreen = getDisplay().getSystemColor(SWT.COLOR_GREEN);
	Color  mColorBlue  = getDisplay().getSystemColor(SWT.COLOR_BLUE);


    public FMeasureDeviceRS232(final FMeasureView pMeasureView,Composite pParentComposite) {
        super(pMeasureView, pParentComposite);
        // The button bar is built as the last step of construction.
        initButtons();
	}

	protected void initButtons() {

        // One listener handles every wired control. The action is taken from the text of a
        // ToolItem or Button; otherwise it stays "none".
        mListener = new Listener() {

            public void handleEvent(Event event) {
                String tAction = "none";

                if (event.widget instanceof ToolItem) {
                    tAction = ((ToolItem)event.widget).getText();
                } else if (event.widget instanceof Button) {
                    tAction = ((Button)event.widget).getText();

                    if(tAction.equalsIgnoreCase("clear all")) {

                    } else if (tAction.equalsIgnoreCase(" ")) {

                    }

                }  else if (event.widget instanceof Spinner) {
                    // Spinners are identified by their tooltip text.
                    String tToolTipText=((Spinner)event.widget).getToolTipText();
                    if (tToolTipText.equalsIgnoreCase("position")) {

                    } else if (tAction.equalsIgnoreCase(" ")) {

                    }
                }

                if(tAction.equals("stop")  || (tAction.equalsIgnoreCase(" ")) ) {

                }

                // Repaints after every handled event.
                redraw();
            }
        };

        GridLayout tLayout = new GridLayout();
        // Leaves room for up to twelve controls in one row; only one button is added.
        tLayout.numColumns=12;

        mButtonTop.setLayout(tLayout);
        mButtonTop.setBackground(FColors.CONTROL_BG);


        Button tButton= new Button(mButtonTop, SWT.PUSH);
        tButton.setText("clear all");
        // The button's text "clear all" is what the listener matches, case-insensitively.
        tButton.addListener(SWT.Selection, mListener);

		mButtonTop.pack();

		// Setup hook, called after the bar is packed; empty here.
		initIEEE();
        redraw();
    }

	public void initIEEE() {
	}

	/**
	 * Returns 0 for any pCommand, since no device is attached to query.
	 */
	public float getFloat(String pCommand) {

		return 0;

	}

}
