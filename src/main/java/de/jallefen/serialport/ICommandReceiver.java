/*
 * Callback through which an implementer is handed each FCommandAnswer.
 */
package de.jallefen.serialport;

public interface ICommandReceiver
{
    public abstract void commandReceived(FCommandAnswer pRawAnswer);
}
