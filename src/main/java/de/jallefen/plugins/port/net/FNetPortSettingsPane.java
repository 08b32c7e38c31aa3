/*
 * Builds the address and port-number fields of a net port's settings pane from its
 * FNetPortSettings, writes each edit straight back into those settings and keeps the captions of
 * the port's link and of the port item in step with them. createContent must run before setCaption
 * or portConnected, since both use the widgets and mSettings that it sets. deleteContent disposes
 * the four widgets that createContent made.
 */
package de.jallefen.plugins.port.net;

import de.jallefen.plugins.port.FAbstractPort;
import de.jallefen.plugins.port.FAbstractSettingsPane;
import de.jallefen.plugins.port.FPortItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Settings pane of the TCP and UDP ports: address and port number.
 */
public class FNetPortSettingsPane extends FAbstractSettingsPane {

   Label            mLblAddress;
   Text             mTxtAddress;
   Label            mLblPort;
   Text             mTxtPort;
   FNetPortSettings mSettings;

   public FNetPortSettingsPane( final Composite pContainer, final FPortItem pItem, final FAbstractPort pPort ) {
      super( pContainer, pItem, pPort );
   }

   @Override
   protected void createContent() {
      // The port's settings must be FNetPortSettings, or this cast throws ClassCastException.
      mSettings = (FNetPortSettings) mPort.getSettings();

      mLblAddress = new Label( mContainer, SWT.NONE );
      mLblAddress.setText( "Address" );
      mTxtAddress = new Text( mContainer, SWT.SINGLE | SWT.BORDER );
      mTxtAddress.setText( mSettings.getAddress() );
      final GridData tData = new GridData( SWT.FILL, SWT.FILL, true, false );
      tData.widthHint = 120;
      mTxtAddress.setLayoutData( tData );

      mLblPort = new Label( mContainer, SWT.NONE );
      mLblPort.setText( "Port" );
      mTxtPort = new Text( mContainer, SWT.SINGLE | SWT.BORDER );
      // Port number 0 means that no port is set, so it is shown as an empty field rather than "0".
      mTxtPort.setText( mSettings.getPortNumber() == 0 ? "" : String.valueOf( mSettings.getPortNumber() ) );
      mTxtPort.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );

      // Each key release writes the field into the settings and the config node.
      mTxtAddress.addKeyListener( new KeyListener() {
         public void keyPressed( KeyEvent pE ) {}
         public void keyReleased( KeyEvent pE ) {
            mSettings.setAddress( mTxtAddress.getText().trim() );
            setCaption();
         }
      } );

      mTxtPort.addKeyListener( new KeyListener() {
         public void keyPressed( KeyEvent pE ) {}
         // For example, " 7070" is stored as 7070, while "70a" or an empty field is stored as 0,
         // which openPort refuses.
         public void keyReleased( KeyEvent pE ) {
            // Text that is no port number counts as none.
            mSettings.setPortNumber( mTxtPort.getText().trim().matches( "\\d{1,5}" ) ? Integer.parseInt( mTxtPort.getText().trim() ) : 0 );
            setCaption();
         }
      } );

      // Called once here so the captions match the loaded settings before any key is pressed.
      setCaption();

      mContainer.layout( true );
   }

   @Override
   protected void deleteContent() {
      mLblAddress.dispose();
      mTxtAddress.dispose();
      mLblPort.dispose();
      mTxtPort.dispose();
   }

   void setCaption() {
      final String tName = ( (FNetPort) mPort ).getProtocolType() + mSettings.getAddress() + ':' + mSettings.getPortNumber();
      mPort.getUpLink().setCaption( mPort.getPortType().getReadableCaption() + "\n" + tName );
      mPortItem.setCaption( tName );
   }

   /**
    * While connected, the address and the port number cannot be changed.
    */
   @Override
   protected void portConnected( final boolean pIsConnected ) {
      mTxtAddress.setEnabled( !pIsConnected );
      mTxtPort.setEnabled( !pIsConnected );
   }
}
