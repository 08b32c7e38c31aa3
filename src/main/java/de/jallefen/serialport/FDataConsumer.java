/*
 * Receives each buffer of data delivered to an FLink it is registered on.
 */
package de.jallefen.serialport;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

public interface FDataConsumer {
    public void consume(IoBuffer pInput) throws IOException;
}
