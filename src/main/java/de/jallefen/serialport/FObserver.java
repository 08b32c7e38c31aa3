package de.jallefen.serialport;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Simplifies the implementing of filter-classes which do not touch the data they pass through.
 * Override observeUpStream and observeDownStream to inspect the data.
 */
public class FObserver extends FFilter {

    @Override
    public final IoBuffer filterUpstream(IoBuffer pInput) {
        return pInput;
    }

    @Override
    public final IoBuffer filterDownstream(IoBuffer pInput) {
        return pInput;
    }

}
