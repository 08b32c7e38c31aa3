/*
 * Callbacks raised by the serial-port polling loop: the methods without arguments signal an event,
 * and the boolean ones report a state turning on or off.
 */
package de.jallefen.serialport.serial;

public interface ISerialPortStateChangeListener {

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
    public void hasException(boolean pState);
}
