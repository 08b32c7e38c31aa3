package de.jallefen.module.deviceserver.dao;

import de.jallefen.module.deviceserver.transmission.data.gps.IGps;

/**
 * The store of the positions the devices sent.
 */
public interface IGpsDao {

	/**
	 * @return the device's latest valid position, or null.
	 */
	IGps findLastValid(long pImei);
}
