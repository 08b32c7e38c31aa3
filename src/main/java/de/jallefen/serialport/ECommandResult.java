/*
 * Outcome of a command; an FCommandAnswer starts as UNDEFINED.
 */
package de.jallefen.serialport;

public enum ECommandResult {

	UNDEFINED, SUCCESS, ERROR;

}
