package de.jallefen.project.workbench.util;

import de.jallefen.app.swt.FSwtApp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared SWT colors; the class must not be loaded before FSwtApp.SwtApp has a display, or every
 * field fails to initialise.
 */
public class FColors {
	public static final Color WHITE = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_WHITE);
	public static final Color GRAY = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_GRAY);
	public static final Color DARK_GRAY = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
	public static final Color BLACK = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_BLACK);
	public static final Color BLUE = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_BLUE);
	public static final Color DARK_BLUE = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
	/**
	 * Colors built with new hold native resources that need dispose(); the system colors from
	 * getSystemColor do not.
	 */
	public static final Color LIGHT_GREEN = new Color(FSwtApp.SwtApp.getDisplay(), 0, 255, 0);
	public static final Color GREEN = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_GREEN);
	public static final Color DARK_GREEN = new Color(FSwtApp.SwtApp.getDisplay(), 0, 128, 0);
	public static final Color DARK_RED = new Color(FSwtApp.SwtApp.getDisplay(), 128, 0, 0);
	public static final Color RED = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_RED);
	public static final Color ORANGE = new Color(FSwtApp.SwtApp.getDisplay(), 255, 200, 0);
	public static final Color YELLOW = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_YELLOW);
	public static final Color DARK_YELLOW = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW);
	public static final Color CYAN = FSwtApp.SwtApp.getDisplay().getSystemColor(SWT.COLOR_CYAN);
	public static final Color TURQOISE = new Color(FSwtApp.SwtApp.getDisplay(), 0, 128, 255);
	public static final Color CONTROL_BG = new Color(FSwtApp.SwtApp.getDisplay(), 85, 103, 145);
	public static final Color CONTROL_BG1 = new Color(FSwtApp.SwtApp.getDisplay(), 70, 90, 135);
	
	/**
	 * 
	 * @brief creates a new color by adding rgb values to the given color, clamped to 0..255
	 * 
	 * @param pColor
	 * @param pRed
	 * @param pGreen
	 * @param pBlue
	 * @return the new color, or null if pColor is null
	 */
	public static Color modify(Color pColor, int pRed, int pGreen, int pBlue){
		// Null passes through, so callers can chain modify without checking first.
		if(pColor == null) {
			return null;
		}
		// Sums may lie outside 0..255, e.g. 250 + 20 = 270, and are clamped to 255 below.
		int tRed = pColor.getRed() + pRed;
		int tGreen = pColor.getGreen() + pGreen;
		int tBlue = pColor.getBlue() + pBlue;
		
		// Each call makes a new Color that the caller has to dispose.
		return new Color(FSwtApp.SwtApp.getDisplay(), tRed < 0 ? 0 : tRed > 255 ? 255 : tRed,
													  tGreen < 0 ? 0 : tGreen > 255 ? 255 : tGreen,
													  tBlue < 0 ? 0 : tBlue > 255 ? 255 : tBlue);
	}
	
	/**
	 * <p>The second parameter is the color in hex format:</p>
	 * <p>For example in CSS: #FF00F0</p>
	 * <p>Red = FF;</p>
	 * <p>Green = 00;</p>
	 * <p>Blue = F0;</p>
	 * 
	 * @param display
	 * @param hex - CSS Code for Color
	 * @param defaultColor - returned if hex is not a valid #RRGGBB code
	 * @return
	 */
	public static Color hexToColor(Display display, String hex, Color defaultColor) {
		
		if (hex == null)
			return defaultColor;

		// Accepts only the exact form #RRGGBB; a short form such as #FFF returns the default.
		if (hex.length() != 7 || hex.charAt(0) != '#') {
			return defaultColor;
		}

		try {
			// Each pair is read as base 16, e.g. "#FF00F0" gives 255, 0, 240; a non-hex pair
			// throws NumberFormatException and returns the default.
			return new Color(display, new RGB(
					Integer.parseInt(hex.substring(1, 3), 16),
					Integer.parseInt(hex.substring(3, 5), 16),
					Integer.parseInt(hex.substring(5, 7), 16)));
		}
		catch (NumberFormatException nfe) {
			return defaultColor;
		}

	}

}
