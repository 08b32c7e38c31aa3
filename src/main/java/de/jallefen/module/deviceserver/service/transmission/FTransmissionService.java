/*
 * Answers transmission, GPS and key-value queries for a device identified by imei by delegating to
 * two DAOs. It also builds, saves and converts event command transmissions. The DAOs arrive
 * through setters while the converter is injected by Spring into its field, and each must be
 * present before the methods that use it are called.
 */
package de.jallefen.module.deviceserver.service.transmission;

import de.jallefen.module.deviceserver.converter.TransmissionConverter;
import de.jallefen.module.deviceserver.dao.IGpsDao;
import de.jallefen.module.deviceserver.dao.ITransmissionDao;
import de.jallefen.module.deviceserver.dao.filter.FTransmissionFilter;
import de.jallefen.module.deviceserver.domain.transmission.Event;
import de.jallefen.module.deviceserver.domain.transmission.Transmission;
import de.jallefen.module.deviceserver.transmission.FCommandTransmission;
import de.jallefen.module.deviceserver.transmission.ITransmission;
import de.jallefen.module.deviceserver.transmission.data.event.EEventType;
import de.jallefen.module.deviceserver.transmission.data.event.FEvent;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;
import de.jallefen.module.deviceserver.transmission.data.keyvalue.IKeyValue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of the transmission service interface.
 */
public class FTransmissionService implements ITransmissionService, TransmissionService {

  /**
   * Injected by Spring into the field, unlike the DAOs; only createEventTransmission uses it.
   */
  @Autowired
  private TransmissionConverter transmissionConverter;

  private ITransmissionDao mTransmissionDao;

  private IGpsDao mGpsDao;

  /**
   * {@inheritDoc}
   */
  @Override
  public ITransmission getLastTransmission(long imei) {
    return mTransmissionDao.findLastValid(imei);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <T extends ITransmission> T getLastTransmission(Class<T> transmissionClass, long imei) {
    return mTransmissionDao.findLastValid(transmissionClass, imei);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IGps getLastPosition(long imei) {
    return mGpsDao.findLastValid(imei);
  }

  @Override
  public Map<String, String> getLastKeyValues(long imei) {
    List<? extends IKeyValue> keyValues = mTransmissionDao.findLastValidKeyValues(imei);
    // Collectors.toMap throws IllegalStateException when two key-values share a key and
    // NullPointerException on a null value; the map's iteration order is unspecified.
    return keyValues.stream()
        .collect(Collectors.toMap(IKeyValue::getKey, IKeyValue::getValue));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ITransmission> getTransmissions(FTransmissionFilter transmissionFilter) {
    return mTransmissionDao.findFiltered(transmissionFilter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <T extends ITransmission> List<T> getTransmissions(Class<T> transmissionClass,
                                                           FTransmissionFilter transmissionFilter) {
    return mTransmissionDao.findFiltered(transmissionClass, transmissionFilter);
  }

  @Override
  public Transmission createEventTransmission(long imei, Event event) {
    FCommandTransmission transmission = FCommandTransmission.createCommandTransmission();
    // A null from the factory is passed on as a null result, with nothing saved.
    if (transmission == null) {
      return null;
    }

    transmission.setImei(imei);
    // The transmission is stamped with the current time, while the event keeps its own time from
    // the Event, converted to epoch milliseconds.
    transmission.setTransmissionTimestamp(System.currentTimeMillis());
    transmission.setValid(true);

    FEvent createdEvent = transmission.createEvent();
    createdEvent.setEventTimestamp(event.getEventTime().toEpochMilli());
    // Enum valueOf needs the exact constant name; a type string matching no EEventType throws
    // IllegalArgumentException before anything is saved.
    createdEvent.setType(EEventType.valueOf(event.getType()));
    createdEvent.setSubType(event.getSubType());
    createdEvent.setMessage(event.getMessage());

    // The transmission is saved first, and the converter then turns it into the domain
    // Transmission returned to the caller.
    mTransmissionDao.save(transmission);
    return transmissionConverter.convert(transmission);
  }

  public void setTransmissionDao(ITransmissionDao pTransmissionDao) {
    mTransmissionDao = pTransmissionDao;
  }

  public void setGpsDao(IGpsDao pGpsDao) {
    mGpsDao = pGpsDao;
  }
}
