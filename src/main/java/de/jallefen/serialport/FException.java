/*
 * Checked exception for this package, offering the standard constructors that take a message, a
 * cause, both, or neither.
 */
package de.jallefen.serialport;

public class FException extends Exception {

    private static final long serialVersionUID = -5580404665471358725L;

    public FException() {
    }

    public FException(String pMessage) {
        super(pMessage);
    }

    public FException(Throwable pCause) {
        super(pCause);
    }

    public FException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

}
