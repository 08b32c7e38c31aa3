/*
 * Subtype of FInvalidFormatException for checksum failures, so any handler for the format
 * exception also catches it.
 */
package de.jallefen.net.mina.util;

public class FInvalidChecksumException extends FInvalidFormatException {

	private static final long serialVersionUID = 5589182039969392181L;
	
    public FInvalidChecksumException( String pMessage ) {
		super( pMessage );
	}
    
    public FInvalidChecksumException( String pMessage, Throwable pCause ) {
    	super( pMessage, pCause );
    }
	
}
