/*
 * Subtype of FInvalidFormatException for header errors, caught by any handler for that parent
 * type.
 */
package de.jallefen.net.mina.util;

public class FInvalidHeaderException extends FInvalidFormatException {

	private static final long serialVersionUID = 8016689135996026952L;

    public FInvalidHeaderException( String pMessage ) {
		super( pMessage );
	}
    
    public FInvalidHeaderException( String pMessage, Throwable pCause ) {
    	super( pMessage, pCause );
    }
	
}
