package de.jallefen.module.deviceserver.transmission.extended;

import de.jallefen.module.deviceserver.transmission.FTransmission;

/**
 * The transmission with which a device logs in to the server.
 */
public class FServerLoginTransmission extends FTransmission {
}
