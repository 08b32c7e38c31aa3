package de.jallefen.project.workbench.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.ResourceBundle;

public class FResourceBundle {

	/**
	 * The bundle loads on first use through the holder class, so the lookup runs only once.
	 */
	public static ResourceBundle getFactory() {
		return BundleHolder.bundle;
	}

	public static boolean hasKey(String key) {
		return BundleHolder.bundle.containsKey(key);
	}
	
	public static String getString(String key) {
		try {
			// Re-reads the value's bytes in the platform charset as UTF-8; the result is right
			// only when the properties file is UTF-8 and the charset matches how it was read.
			return new String(BundleHolder.bundle.getString(key).getBytes(Charset.defaultCharset()), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			// does not exist
			return key;
		}
	}

	public static void main(String[] agrs) {
		System.out.println(getString("test"));
		System.out.println(getString("gui.button.ok"));
		System.out.println(getString("yes"));
		System.out.println(getString("no"));
		System.out.println(getString("gui.button.yes"));
		System.out.println(getString("gui.button.no"));
	}

	private static class BundleHolder {
		/**
		 * Uses the FORMAT category locale rather than the DISPLAY locale, falling back to English.
		 */
		public static ResourceBundle bundle = ResourceBundle.getBundle("i18n.workbench", Locale.getDefault(Locale.Category.FORMAT) != null ? Locale.getDefault(Locale.Category.FORMAT) : Locale.ENGLISH); 
	}

}
