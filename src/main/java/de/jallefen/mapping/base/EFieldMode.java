package de.jallefen.mapping.base;

/**
 * Which fields of a mappable class are mapped; FULL maps all of them.
 */
public enum EFieldMode {
	/**
	 * The only mode. AMappable must name it because FieldMode has no default.
	 */
	FULL
}
