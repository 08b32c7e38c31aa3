package de.jallefen.app;

/**
 * An application error with its message.
 */
public class FAppError {

    private final String mMessage;

    /**
     * Keeps the message as given. Nothing checks it for null or empty.
     */
    public FAppError(String pMessage) {
        mMessage = pMessage;
    }

    public String getMessage() {
        return mMessage;
    }
}
