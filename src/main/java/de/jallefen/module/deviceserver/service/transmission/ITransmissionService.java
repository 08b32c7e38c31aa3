/*
 * Read-only lookups of a device's transmissions and GPS positions, keyed by imei. Overloads that
 * take a class narrow the results to one ITransmission subtype, and the list variants return what
 * an FTransmissionFilter selects.
 */
package de.jallefen.module.deviceserver.service.transmission;

import de.jallefen.module.deviceserver.dao.filter.FTransmissionFilter;
import de.jallefen.module.deviceserver.transmission.ITransmission;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;

import java.util.List;

public interface ITransmissionService {

    ITransmission getLastTransmission(long imei);

    <T extends ITransmission> T getLastTransmission(Class<T> transmissionClass, long imei);

    IGps getLastPosition(long imei);

    List<ITransmission> getTransmissions(FTransmissionFilter transmissionFilter);

    <T extends ITransmission> List<T> getTransmissions(Class<T> transmissionClass,
                                                       FTransmissionFilter transmissionFilter);

}
