package de.jallefen.plugins.port.net;

/**
 * A net port cannot be opened as its settings say.
 */
public class FNetPortException extends Exception {

   private static final long serialVersionUID = 1L;

   /**
    * Thrown by openPort when the address is empty or the port number is zero.
    */
   public FNetPortException( final String pMessage ) {
      super( pMessage );
   }
}
