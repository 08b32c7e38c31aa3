/*
 * The persisted device class, mapped to the devices table with full field mapping. It overrides
 * four device callbacks: server login, online-state change, incoming event and incoming
 * transmission. Each override has an empty body, so a device of this class does nothing when these
 * calls arrive.
 */
package de.jallefen.module.deviceserver.device;

import de.jallefen.mapping.base.EFieldMode;
import de.jallefen.mapping.base.annotations.AMappable;
import de.jallefen.mapping.persistence.annotations.APersistable;
import de.jallefen.module.deviceserver.transmission.FTransmission;
import de.jallefen.module.deviceserver.transmission.extended.FServerLoginTransmission;

@AMappable(
	FieldMode=EFieldMode.FULL
)
@APersistable(
	Table="devices"
)
public class FDevice extends FAbstractDevice {
	@Override
	public void onServerLogin(FServerLoginTransmission p_Transmission) { }
	@Override
	public void onChangeOnlineState() { }
	@Override
	public void onIncomingEvent(FTransmission p_Transmission) { }
	@Override
	public void onIncomingTransmission(FTransmission p_Transmission) { }
}
