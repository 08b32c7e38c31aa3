package de.jallefen.object.gps;

/**
 * GSM data of a device (declared by FIoControl, not filled there; FGPNET.parseGSM reads $GPGSM).
 */
public class FGpsGpgsm {
}
