/*
 * Progress of a command; an FCommandAnswer starts in IDLE.
 */
package de.jallefen.serialport;

public enum ECommandState {

	IDLE, BUSY, READY, TIMEOUT;

}
