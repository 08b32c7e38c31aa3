package de.jallefen.module.deviceserver.dao;

import de.jallefen.module.deviceserver.dao.filter.FTransmissionFilter;
import de.jallefen.module.deviceserver.transmission.FTransmission;
import de.jallefen.module.deviceserver.transmission.ITransmission;
import de.jallefen.module.deviceserver.transmission.data.keyvalue.IKeyValue;

import java.util.List;

/**
 * The store of the transmissions the devices sent.
 */
public interface ITransmissionDao {

	/**
	 * @return the device's latest valid transmission, or null.
	 */
	ITransmission findLastValid(long pImei);

	/**
	 * @return the device's latest valid transmission of that class, or null.
	 */
	<T extends ITransmission> T findLastValid(Class<T> pTransmissionClass, long pImei);

	/**
	 * @return the key values of the device's latest valid transmission that carries any.
	 */
	List<? extends IKeyValue> findLastValidKeyValues(long pImei);

	/**
	 * @return the transmissions the filter selects, oldest first.
	 */
	List<ITransmission> findFiltered(FTransmissionFilter pFilter);

	/**
	 * @return the transmissions of that class the filter selects, oldest first.
	 */
	<T extends ITransmission> List<T> findFiltered(Class<T> pTransmissionClass, FTransmissionFilter pFilter);

	/**
	 * Stores one transmission. The find methods return only valid ones, so an invalid transmission
	 * saved here never comes back from findLastValid.
	 */
	void save(FTransmission pTransmission);
}
