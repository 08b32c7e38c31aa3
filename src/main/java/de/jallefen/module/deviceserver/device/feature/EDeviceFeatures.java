/*
 * Maps device types to the optional features they support and answers whether a given type has a
 * given feature. Each constant pairs one device type with a varargs feature list. MAMBO2 is the
 * only entry that lists a feature, so hasFeature returns true only for MAMBO2 with MESSAGEBOX.
 */
package de.jallefen.module.deviceserver.device.feature;

import de.jallefen.module.deviceserver.device.types.EDeviceType;

public enum EDeviceFeatures {

	BOLERO_FEATURES(EDeviceType.BOLERO),
	BOLERO_LT_FEATURES(EDeviceType.BOLERO_LT),
	FOX_FEATURES(EDeviceType.FOX),
	FOX_IN_FEATURES(EDeviceType.FOX_IN),
	FOX_LT_FEATURES(EDeviceType.FOX_LT),
	MAMBO_FEATURES(EDeviceType.MAMBO),
	MAMBO2_FEATURES(EDeviceType.MAMBO2, EDeviceFeature.MESSAGEBOX),
	STEPPII_55_FEATURES(EDeviceType.STEPPII_55),
	STEPPII_55_LT_FEATURES(EDeviceType.STEPPII_55_LT),
	STEPPII_56_FEATURES(EDeviceType.STEPPII_56),
	STEPPII_56_LT_FEATURES(EDeviceType.STEPPII_56_LT),
	STEPPIII_FEATURES(EDeviceType.STEPPIII),
	PEGASUS_FEATURES(EDeviceType.PEGASUS),
	ROCK_FEATURES(EDeviceType.ROCK);

	private EDeviceType mDeviceType;
	private EDeviceFeature[] mDeviceFeatures;

	/**
	 * A constant given no features gets an empty array, not null.
	 */
	EDeviceFeatures(EDeviceType p_DeviceType, EDeviceFeature... p_DeviceFeatures) {
		mDeviceType = p_DeviceType;
		mDeviceFeatures = p_DeviceFeatures;
	}

	public final EDeviceType getDeviceType() {
		return mDeviceType;
	}

	public final EDeviceFeature[] getDeviceFeatures() {
		return mDeviceFeatures;
	}

	/**
	 * Scans every constant for a matching device type, then scans that constant's list for the
	 * feature. A null argument, an unlisted type, or a type without the feature all give false.
	 * For example, hasFeature(MAMBO, MESSAGEBOX) finds MAMBO_FEATURES, loops over its empty array
	 * and falls through to false.
	 */
	public static final boolean hasFeature(EDeviceType p_DeviceType, EDeviceFeature p_DeviceFeature) {
		if ( p_DeviceType != null && p_DeviceFeature != null ) {
			for ( EDeviceFeatures tDeviceFeatures : values() ) {
				if ( tDeviceFeatures.getDeviceType() == p_DeviceType ) {
					if ( tDeviceFeatures.getDeviceFeatures() == null ) {
						return false;
					} else {
						for ( EDeviceFeature tDeviceFeature : tDeviceFeatures.getDeviceFeatures() ) {
							if ( tDeviceFeature == p_DeviceFeature ) {
								return true;
							}
						}
					}
				}
			}
		}	
		return false;
	}
}
