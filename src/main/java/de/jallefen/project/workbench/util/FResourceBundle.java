/*
 * Looks up localized texts in the i18n.workbench bundle. When a lookup throws, the key itself is
 * returned, so a missing translation shows up as its key instead of failing.
 */
package de.jallefen.project.workbench.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class FResourceBundle {

	public static ResourceBundle getFactory() {
		return BundleHolder.bundle;
	}

	public static boolean hasKey(String key) {
		return BundleHolder.bundle.containsKey(key);
	}
	
	public static String getString(String key) {
		try {
			// The bundle has read the properties file's text already (UTF-8, else ISO-8859-1).
			return BundleHolder.bundle.getString(key);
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

	/**
	 * The nested holder loads the bundle only on first use. It uses the default FORMAT locale, or
	 * English when that is null.
	 */
	private static class BundleHolder {
		public static ResourceBundle bundle = ResourceBundle.getBundle("i18n.workbench", Locale.getDefault(Locale.Category.FORMAT) != null ? Locale.getDefault(Locale.Category.FORMAT) : Locale.ENGLISH); 
	}

}
