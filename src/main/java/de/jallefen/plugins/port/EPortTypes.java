/*
 * Lists the port kinds the port plugin knows. Each kind has a caption equal to its constant name
 * and a readable label for display. value finds a kind by caption ignoring case and returns null
 * for a null or unknown name. valuesAsString returns every caption in declaration order.
 */
package de.jallefen.plugins.port;

public enum EPortTypes {
   SERIAL( "SERIAL", "Serial Port" ),
   UDP_CLIENT( "UDP_CLIENT", "UDP Client" ),
   UDP_SERVER( "UDP_SERVER", "UDP Server" ),
   TCP_CLIENT( "TCP_CLIENT", "TCP Client" ),
   TCP_SERVER( "TCP_SERVER", "TCP Server" ),
   MQTT_CLIENT( "MQTT_CLIENT", "MQTT Client" ),
   SSH_CLIENT( "SSH_CLIENT", "SSH Client" ),
   SSH_PORT( "SSH_PORT", "SSH PORT FORWARD" ),
   API_D2SPHERE( "API_D2SPHERE", "D2SPHERE" ),
   API_PERCEPXION( "API_PERCEPXION", "Percepxion" ),
   CLI_LOCAL( "CLI_LOCAL", "Local CLI" );

   private String mCaption;
   private String mReadableCaption;

   private EPortTypes( final String pCaption, final String pReadableCaption ) {
      mCaption = pCaption;
      mReadableCaption = pReadableCaption;
   }

   /**
    * Example: value("tcp_client") returns TCP_CLIENT, while value("tcp") and value(null) return
    * null.
    */
   public static EPortTypes value( final String pName ) {
      if ( pName != null ) {
         for ( final EPortTypes tType : values() ) {
            if ( tType.getCaption().equalsIgnoreCase( pName ) ) {
               return tType;
            }
         }
      }
      return null;
   }

   /**
    * Each values() call returns a fresh array, so the loop builds a new copy on every pass; the
    * result order matches declaration order.
    */
   public static String[] valuesAsString() {
      final String[] tValues = new String[values().length];

      for ( int i = 0; i < values().length; i++ ) {
         tValues[i] = values()[i].getCaption();
      }
      return tValues;
   }

   public String getCaption() {
      return mCaption;
   }

   public String getReadableCaption() {
      return mReadableCaption;
   }

}
