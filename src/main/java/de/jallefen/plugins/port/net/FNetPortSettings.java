package de.jallefen.plugins.port.net;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.FAbstractPortSettings;

/**
 * Address and port number of a TCP or UDP port: the remote side of a client, the local side of a
 * server ("all" binds every local address).
 */
public class FNetPortSettings extends FAbstractPortSettings {

   private String mAddress;
   private int    mPortNumber;

   /**
    * Empty properties give an empty address and port number 0, which the port refuses to open
    * with.
    */
   public FNetPortSettings( final FNode pConfig ) {
      super( pConfig );

      setAddress( mConfig.property( "address" ) );
      // A portnumber that is not numeric makes Integer.valueOf throw NumberFormatException out of
      // the constructor.
      setPortNumber( mConfig.property( "portnumber" ).length() > 0 ? Integer.valueOf( mConfig.property( "portnumber" ) ) : 0 );
   }

   public final synchronized String getAddress() {
      return mAddress;
   }

   public final synchronized void setAddress( final String pAddress ) {
      // Every setter writes both the field and the config node, so the saved config follows the
      // last value set.
      mAddress = pAddress;
      mConfig.putProperty( "address", pAddress );
   }

   public final synchronized int getPortNumber() {
      return mPortNumber;
   }

   public final synchronized void setPortNumber( final int pPort ) {
      mPortNumber = pPort;
      mConfig.putProperty( "portnumber", pPort );
   }
}
