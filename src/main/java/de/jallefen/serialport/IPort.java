/*
 * Lifecycle of a port named by a string: create, connect, disconnect, close, and query the
 * connection state.
 */
package de.jallefen.serialport;

public interface IPort
{
    public void portCreate(String pPortName) throws Exception;

    public void portClose() throws Exception;

    public void portConnect() throws Exception;

    public void portDisconnect() throws Exception;

    public boolean portIsConnected();
}
