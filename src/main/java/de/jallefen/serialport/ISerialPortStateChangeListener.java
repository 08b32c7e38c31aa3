/*
 * Receives serial line and error conditions from the state poller. sigRx and sigTx get true when
 * activity starts and false when it ends.
 */
package de.jallefen.serialport;

public interface ISerialPortStateChangeListener
{
    public void sigRxOverflow();

    public void sigDSR();

    public void sigCTS();

    public void sigCD();

    public void sigFrameErr();

    public void sigOverrun();

    public void sigParityErr();

    public void sigRing();

    public void sigBreak();

    public void sigRx(boolean pState);

    public void sigTx(boolean pState);
}
