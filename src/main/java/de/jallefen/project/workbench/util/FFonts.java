/*
 * Hands out SWT fonts on one shared display, preferring font files under ./data/font and otherwise
 * falling back to plain face names. getDefaultFont and getMonospacedFont first work out a face
 * name by trying to load a bundled file, then build a new Font on every call. main exercises both
 * and prints the scalable fonts the display knows.
 */
package de.jallefen.project.workbench.util;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FFonts {
	
	/**
	 * A new Shell is created only to reach its display, once, when the class loads.
	 */
	public static final Display DISPLAY = new Shell().getDisplay();
	
	public static int getDefaultFontSize() {
		return 10;
	}
	
	public static int getDefaultFontStyle() {
		return 0;
	}
	
	public static String getDefaultFontName() {
		// The path is relative to the working directory, so "Ubuntu" is returned only when the
		// program starts from a folder that holds data/font.
		if(DISPLAY.loadFont("./data/font/Ubuntu-Regular.ttf"))
			return "Ubuntu";
		return "Default";
	}
	
	public static String getMonospacedFontName() {
		DISPLAY.loadFont("./data/font/JetBrainsMono-Light.ttf");
		if(DISPLAY.loadFont("./data/font/JetBrainsMono-Light.ttf"))
			return "JetBrains Mono";
		// Each file is tried in turn, and the first one that loads decides the name. "Courier New"
		// is used when none load.
		if(DISPLAY.loadFont("./data/font/UbuntuMono-Regular.ttf"))
			return "Ubuntu Mono";
		return "Courier New";
	}
	
	public static Font getDefaultFont(int pHeight, int pWeight) {
		return new Font( DISPLAY, getDefaultFontName(), pHeight, pWeight );
	}
	
	public static Font getMonospacedFont(int pHeight, int pWeight) {
		return new Font( DISPLAY, getMonospacedFontName(), pHeight, pWeight );
	}
	
	public static Font getFont(String pFontName, int pHeight, int pWeight) {
		// Only scalable faces count here. A face that exists only as a non-scalable font falls
		// back to "Default".
		if(checkFonts(pFontName, true))
			return new Font( DISPLAY, pFontName, pHeight, pWeight );
		return new Font(DISPLAY, "Default", pHeight, pWeight);
	}
	
	/**
	 * 
	 * @param pFaceName Name des FONT, ohne z.B. "Italic"
	 * @param pScaleable nach skalierbaren oder nicht skalierbaren FONTs suchen
	 * @return wenn der FONT auf dem DISPLAY vorhanden ist
	 */
	public static boolean checkFonts(String pFaceName, boolean pScaleable) {
		FontData[] fd = DISPLAY.getFontList(pFaceName, pScaleable);
		// An empty list means the display knows no face of that name.
		return fd.length > 0;
	}
	
	public static FontData[] getLoadedScalableFonts(){
		return DISPLAY.getFontList(null, true);
	}
	
	public static FontData[] getLoadedNonScalableFonts(){
		return DISPLAY.getFontList(null, false);
	}
	
	private static void displayAllLoadedFonts(){
		/* Loaded scalable fonts */
		FontData[] fd = getLoadedScalableFonts();
		for (FontData pFontData : fd) {
			System.out.println(pFontData.getName());
		}
	}
	
	public static void main(String[] pargs) {
		getDefaultFont(8, 0);
		
		getMonospacedFont(8, 0);
		
		displayAllLoadedFonts();
	}
	
}
