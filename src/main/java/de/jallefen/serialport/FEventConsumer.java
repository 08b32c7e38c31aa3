/*
 * Receives each event object an attached FLink passes on through sendEvent.
 */
package de.jallefen.serialport;

public interface FEventConsumer {
    public void consumeEvent(Object pEvt);
}
