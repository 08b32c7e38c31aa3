package de.jallefen.project.workbench.util.transmissions;

import de.jallefen.module.deviceserver.transmission.FCommandTransmission;

/**
 * A command answer received by the Workbench over a link.
 */
public class FWorkbenchCommandTransmission extends FCommandTransmission {
}
