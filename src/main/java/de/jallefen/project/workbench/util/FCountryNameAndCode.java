/*
 * Builds a map from each locale's display country name to its country code and variant, prints
 * every ISO language code, and then prints the map sorted by country name.
 */
package de.jallefen.project.workbench.util;

import java.util.Locale;
import java.util.TreeMap;

public class FCountryNameAndCode {
	
	static TreeMap<String, String> mCountriesMap = new TreeMap<String, String>();

	public static void main(String[] args) {
		Locale[] tLocales = Locale.getAvailableLocales();
		for (Locale tLocale : tLocales) {
			tLocale.getLanguage();
			String tCountryName = tLocale.getDisplayCountry();
			// Locales without a country give an empty name and are skipped. A later locale with
			// the same name replaces the earlier one.
			if (tCountryName.length() > 0) {
				String tCountryCode = tLocale.getCountry();
				mCountriesMap.put(tCountryName, tCountryCode +" "+tLocale.getVariant());
			}
		}

		for (String lan : Locale.getISOLanguages()) {
			System.out.println(" XXXX " +lan);
		}

		System.out.println("Below is the country codes and names list sorted by country names:");
		for (String countryName : mCountriesMap.keySet()) {// is already sorted by keys
			String countryCode = mCountriesMap.get(countryName);
			System.out.println(countryCode + "  " + countryName);
		}
	}

}
