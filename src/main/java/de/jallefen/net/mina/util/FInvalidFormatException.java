package de.jallefen.net.mina.util;

/**
 * Raised when a message does not have the expected format.
 */
public class FInvalidFormatException extends Exception {

    private static final long serialVersionUID = -3275840968213304412L;

    public FInvalidFormatException(String pMessage) {
        super(pMessage);
    }

    /**
     * Keeps the underlying exception, for example a parse error, as the cause.
     */
    public FInvalidFormatException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
