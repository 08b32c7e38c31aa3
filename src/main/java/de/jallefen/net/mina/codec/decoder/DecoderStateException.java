package de.jallefen.net.mina.codec.decoder;

/**
 * Raised when a decoder finds its session not set up for decoding (e.g. no transmission to fill).
 */
public class DecoderStateException extends Exception {

    private static final long serialVersionUID = 2841570316617455319L;

    /**
     * Checked, so the callers of a decoder must handle a session that is not set up.
     */
    public DecoderStateException(String pMessage) {
        super(pMessage);
    }
}
