package de.jallefen.module.deviceserver.device.types;

/**
 * The kinds of devices the server knows.
 */
public enum EDeviceType {
	BOLERO, BOLERO_LT, FOX, FOX_IN, FOX_LT, MAMBO, MAMBO2, STEPPII_55, STEPPII_55_LT, STEPPII_56, STEPPII_56_LT, STEPPIII, PEGASUS, ROCK
}
