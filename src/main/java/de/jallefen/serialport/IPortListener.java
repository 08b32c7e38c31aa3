/*
 * Callbacks for port connection changes and exceptions, which carry the port, and for data
 * transfer, which carries an amount or a speed.
 */
package de.jallefen.serialport;

public interface IPortListener
{
    public void portConnected(FAbstractPort pPort);

    public void portDisconnected(FAbstractPort pPort);

    public void portException(FAbstractPort pPort, Throwable pThrowable);

    public void dataSent(long pDataAmount);

    public void dataSentSpeed(double pDataAmount);

    public void dataReceived(long pDataAmount);

    public void dataReceivedSpeed(double pDataAmount);

}
