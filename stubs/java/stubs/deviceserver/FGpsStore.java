/*
 * Stand-in for the device server's position store (its database is not rebuilt here): answers the
 * queries of IGpsDao from the transmissions of an FTransmissionStore.
 *   latest valid position  -> the GPS of the device's latest valid history part that has one
 */
package stubs.deviceserver;

import de.jallefen.module.deviceserver.dao.IGpsDao;
import de.jallefen.module.deviceserver.transmission.FTransmission;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;
import de.jallefen.module.deviceserver.transmission.extended.FHistoryTransmissionPart;

public class FGpsStore implements IGpsDao {

	private final FTransmissionStore mTransmissions;

	public FGpsStore(FTransmissionStore pTransmissions) {
		mTransmissions = pTransmissions;
	}

	@Override
	public IGps findLastValid(long pImei) {
		FHistoryTransmissionPart tLast = null;
		for (FTransmission tTransmission : mTransmissions.getTransmissions()) {
			if (tTransmission.getImei() == pImei && tTransmission.isValid() && tTransmission instanceof FHistoryTransmissionPart
					&& ((FHistoryTransmissionPart) tTransmission).getGps() != null
					&& (tLast == null || tTransmission.getTransmissionTimestamp() >= tLast.getTransmissionTimestamp())) {
				tLast = (FHistoryTransmissionPart) tTransmission;
			}
		}
		return tLast == null ? null : tLast.getGps();
	}
}
