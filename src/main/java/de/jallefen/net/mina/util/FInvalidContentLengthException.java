/*
 * Subtype of FInvalidFormatException for content-length errors; both constructors only pass the
 * message and the cause to the parent.
 */
package de.jallefen.net.mina.util;

public class FInvalidContentLengthException extends FInvalidFormatException {

	private static final long serialVersionUID = 1597137724313050767L;

    public FInvalidContentLengthException( String pMessage ) {
		super( pMessage );
	}
    
    public FInvalidContentLengthException( String pMessage, Throwable pCause ) {
    	super( pMessage, pCause );
    }
	
}
