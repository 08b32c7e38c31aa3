package de.jallefen.module.deviceserver.transmission.data.keyvalue;

/**
 * A named value a device reported, e.g. a setting.
 */
public interface IKeyValue {

	/**
	 * Key and value are plain text; any typed reading is left to the caller.
	 */
	String getKey();

	String getValue();
}
