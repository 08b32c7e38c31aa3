/*
 * Shows a measurement panel backed by a GPIB device and reads numeric values from it. The
 * constructor stores the device and then calls initButtons. initButtons builds one shared
 * listener, lays out the inherited button bar with a "clear all" button wired to that listener,
 * runs the initIEEE hook and redraws. getFloat sends a query string to the device and parses the
 * reply as a float, which is how subclasses turn measurement keys into numbers.
 */
package de.jallefen.plugins.measure.device.ieee;

import be.ac.ulb.gpib.GPIBDevice;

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

public class FMeasureDeviceIeee extends FMeasureDevice {

    /**
     * Device that getFloat sends every command to; set once in the constructor.
     */
    private final GPIBDevice mIEEDevice;

	/**
	 * System colors belong to the display, so they are fetched here rather than created and need
	 * no disposal.
	 */
	Color  mColorRed   = getDisplay().getSystemColor(SWT.COLOR_RED);
	Color  mColorBlack = getDisplay().getSystemColor(SWT.COLOR_BLACK);
	Color  mColorGreen = getDisplay().getSystemColor(SWT.COLOR_GREEN);
	Color  mColorBlue  = getDisplay().getSystemColor(SWT.COLOR_BLUE);


    public FMeasureDeviceIeee(GPIBDevice pIEEDevice, final FMeasureView pMeasureView,Composite pParentComposite) {
        super(pMeasureView, pParentComposite);

        // Assigned before initButtons, so initIEEE, which initButtons calls, can already reach the
        // device.
        mIEEDevice=pIEEDevice;
        initButtons();
	}

	protected void initButtons() {

        // One listener serves every control wired to it. The action string comes from the text of
        // a ToolItem or Button; for any other widget it stays "none".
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
                    // Spinners are told apart by their tooltip text rather than by a label.
                    String tToolTipText=((Spinner)event.widget).getToolTipText();
                    if (tToolTipText.equalsIgnoreCase("position")) {

                    } else if (tAction.equalsIgnoreCase(" ")) {

                    }
                }

                if(tAction.equals("stop")  || (tAction.equalsIgnoreCase(" ")) ) {

                }

                // Repaints after every event, whichever branch matched.
                redraw();
            }
        };

        GridLayout tLayout = new GridLayout();
        // Twelve columns let up to twelve controls share one row of the bar; only "clear all" is
        // added here.
        tLayout.numColumns=12;

        mButtonTop.setLayout(tLayout);
        mButtonTop.setBackground(FColors.CONTROL_BG);


        Button tButton= new Button(mButtonTop, SWT.PUSH);
        tButton.setText("clear all");
        // Selections reach the shared listener, which matches the text "clear all"
        // case-insensitively.
        tButton.addListener(SWT.Selection, mListener);

		mButtonTop.pack();

		// Device-specific setup hook, run after the bar is built; empty here.
		initIEEE();
        redraw();
    }

	public void initIEEE() {
	}

	/**
	 * Sends pCommand and parses the reply with Float.parseFloat, so a reply of "12.5" gives 12.5f.
	 * Any exception, whether from the transport or from a null or non-numeric reply, is printed
	 * and 0 is returned, so a failed read and a real zero reading look the same.
	 */
	public float getFloat(String pCommand) {

		float value=0;
        try {
            value=Float.parseFloat(mIEEDevice.sendCommand(pCommand));
        } catch (Exception e) {
            e.printStackTrace();
        }
		return value;
	}
}
