/*
 * Stand-in for the device server's transmission store (its database is not rebuilt here): keeps
 * the transmissions handed to save in memory and answers the queries of ITransmissionDao from them.
 *   latest valid transmission (of a class)  -> the valid one with the latest transmission time
 *   key values                              -> the KEY=VALUE lines (a leading '$' dropped) of the
 *                                              device's latest valid command transmission that has any
 *   filtered                                -> the device's transmissions in the time span, oldest first
 * FGpsStore answers the position queries from the same transmissions.
 */
package stubs.deviceserver;

import de.jallefen.module.deviceserver.dao.ITransmissionDao;
import de.jallefen.module.deviceserver.dao.filter.FTransmissionFilter;
import de.jallefen.module.deviceserver.transmission.FCommandTransmission;
import de.jallefen.module.deviceserver.transmission.FTransmission;
import de.jallefen.module.deviceserver.transmission.ITransmission;
import de.jallefen.module.deviceserver.transmission.data.keyvalue.IKeyValue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FTransmissionStore implements ITransmissionDao {

	private final List<FTransmission> mTransmissions = new ArrayList<>();

	@Override
	public synchronized void save(FTransmission pTransmission) {
		mTransmissions.add(pTransmission);
	}

	@Override
	public ITransmission findLastValid(long pImei) {
		return findLastValid(ITransmission.class, pImei);
	}

	@Override
	public synchronized <T extends ITransmission> T findLastValid(Class<T> pTransmissionClass, long pImei) {
		FTransmission tLast = null;
		for (FTransmission tTransmission : mTransmissions) {
			if (tTransmission.getImei() == pImei && tTransmission.isValid() && pTransmissionClass.isInstance(tTransmission)
					&& (tLast == null || tTransmission.getTransmissionTimestamp() >= tLast.getTransmissionTimestamp())) {
				tLast = tTransmission;
			}
		}
		return pTransmissionClass.cast(tLast);
	}

	@Override
	public synchronized List<? extends IKeyValue> findLastValidKeyValues(long pImei) {
		List<IKeyValue> tLast = new ArrayList<>();
		long tLastTime = Long.MIN_VALUE;
		for (FTransmission tTransmission : mTransmissions) {
			if (tTransmission.getImei() != pImei || !tTransmission.isValid() || !(tTransmission instanceof FCommandTransmission)
					|| tTransmission.getTransmissionTimestamp() < tLastTime) {
				continue;
			}
			List<IKeyValue> tKeyValues = new ArrayList<>();
			for (String tLine : ((FCommandTransmission) tTransmission).getContentData()) {
				String tText = tLine.startsWith("$") ? tLine.substring(1) : tLine;
				int tEquals = tText.indexOf('=');
				if (tEquals > 0) {
					tKeyValues.add(new FKeyValue(tText.substring(0, tEquals), tText.substring(tEquals + 1)));
				}
			}
			if (!tKeyValues.isEmpty()) {
				tLast = tKeyValues;
				tLastTime = tTransmission.getTransmissionTimestamp();
			}
		}
		return tLast;
	}

	@Override
	public List<ITransmission> findFiltered(FTransmissionFilter pFilter) {
		return findFiltered(ITransmission.class, pFilter);
	}

	@Override
	public synchronized <T extends ITransmission> List<T> findFiltered(Class<T> pTransmissionClass, FTransmissionFilter pFilter) {
		List<T> tFound = new ArrayList<>();
		mTransmissions.stream()
				.filter(t -> t.getImei() == pFilter.getImei() && pTransmissionClass.isInstance(t)
						&& t.getTransmissionTimestamp() >= pFilter.getFrom() && t.getTransmissionTimestamp() <= pFilter.getTo())
				.sorted(Comparator.comparingLong(FTransmission::getTransmissionTimestamp))
				.forEach(t -> tFound.add(pTransmissionClass.cast(t)));
		return tFound;
	}

	/**
	 * @return a copy of the saved transmissions, in the order they were saved.
	 */
	synchronized List<FTransmission> getTransmissions() {
		return new ArrayList<>(mTransmissions);
	}

	private static class FKeyValue implements IKeyValue {

		private final String mKey;

		private final String mValue;

		FKeyValue(String pKey, String pValue) {
			mKey = pKey;
			mValue = pValue;
		}

		@Override
		public String getKey() {
			return mKey;
		}

		@Override
		public String getValue() {
			return mValue;
		}
	}
}
