package de.jallefen.plugins.port;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.FNetPortSettings;
import de.jallefen.plugins.port.net.FNetPortSettingsPane;
import de.jallefen.plugins.port.net.api.FPercepXionClientPort;
import de.jallefen.plugins.port.net.api.FPercepXionPortSettings;
import de.jallefen.plugins.port.net.api.FPercepXionPortSettingsPane;
import de.jallefen.plugins.port.net.ssh.FSSHPortClient;
import de.jallefen.plugins.port.net.ssh.FSSHPortForwardClient;
import de.jallefen.plugins.port.net.ssh.FSSHPortForwardSettings;
import de.jallefen.plugins.port.net.ssh.FSSHPortForwardSettingsPane;
import de.jallefen.plugins.port.net.ssh.FSSHPortSettings;
import de.jallefen.plugins.port.net.ssh.FSSHPortSettingsPane;
import de.jallefen.plugins.port.net.tcp.FTcpClientPort;
import de.jallefen.plugins.port.net.tcp.FTcpServerPort;
import de.jallefen.plugins.port.net.udp.FUdpClientPort;
import de.jallefen.plugins.port.net.udp.FUdpServerPort;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.serial.FSerialPort;
import de.jallefen.serialport.serial.FSerialPortSettings;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;

/**
 * One port of the port view: the type choice, Open/Close, Remove and the settings pane of the
 * type. The type ("type", the identifier caption) and the settings are kept in the item's config
 * node. The serial type is the serialport package's port; the other types are net ports (TCP, UDP,
 * SSH and the cloud API), each with the settings and pane of its type.
 */
public class FPortItem implements IPortListener {

   /**
    * The types that have a port class, in the order of the type choice.
    */
   private static final EPortTypes[] sTypes = { EPortTypes.SERIAL, EPortTypes.UDP_CLIENT, EPortTypes.UDP_SERVER,
         EPortTypes.TCP_CLIENT, EPortTypes.TCP_SERVER, EPortTypes.SSH_CLIENT, EPortTypes.SSH_PORT,
         EPortTypes.API_PERCEPXION };

   private final FLogger   mLogger = FLoggerFactory.getLogger( FPortItem.class );
   private final FPortView mView;
   private final FNode     mConfig;
   private final Group     mGroup;
   private final Combo     mType;
   private final Button    mOpen;
   private final Composite mSettingsPane;

   private FAbstractPort           mPort;
   private FAbstractSettingsPane   mPane;
   private FSerialPort             mSerialPort;
   private FSerialPortSettingsPane mSerialPane;

   public FPortItem( final FPortView pView, final Composite pParent, final FNode pConfig ) {
      mView = pView;
      mConfig = pConfig;

      mGroup = new Group( pParent, SWT.NONE );
      mGroup.setLayout( new GridLayout( 3, false ) );
      mGroup.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false ) );

      mType = new Combo( mGroup, SWT.READ_ONLY );
      for ( final EPortTypes tType : sTypes ) {
         mType.add( tType.getReadableCaption() );
      }
      // The choice's index is the index into sTypes; both are filled in the same order.
      mType.addListener( SWT.Selection, pEvent -> setType( sTypes[mType.getSelectionIndex()] ) );

      mOpen = new Button( mGroup, SWT.PUSH );
      // sized for the longer of its two texts
      mOpen.setText( "Close" );
      // Toggles by the port's actual state, not by the button's text.
      mOpen.addListener( SWT.Selection, pEvent -> {
         if ( isOpen() ) {
            closePort();
         }
         else {
            openPort();
         }
      } );

      final Button tRemove = new Button( mGroup, SWT.PUSH );
      tRemove.setText( "Remove" );
      // Removal goes through the view's control.
      tRemove.addListener( SWT.Selection, pEvent -> ( (FPortControl) mView.getControl() ).removePort( this ) );

      mSettingsPane = new Composite( mGroup, SWT.NONE );
      mSettingsPane.setLayout( new GridLayout( 2, false ) );
      final GridData tData = new GridData( SWT.FILL, SWT.TOP, true, false );
      tData.horizontalSpan = 3;
      mSettingsPane.setLayoutData( tData );

      // A node with no usable type, such as a new one, starts as serial.
      final EPortTypes tType = EPortTypes.value( mConfig.property( "type" ) );
      setType( tType != null ? tType : EPortTypes.SERIAL );
   }

   /**
    * Replaces the port by one of the type. A new type starts with empty settings; the links that
    * were attached to the old port's link are attached to the new one.
    */
   private void setType( final EPortTypes pType ) {
      // The link is taken while the old port still exists, so its attached links can be moved to
      // the new port below.
      FLink tOldLink = null;
      if ( ( mPort != null ) || ( mSerialPort != null ) ) {
         tOldLink = getLink();
         closePort();
      }
      if ( mPane != null ) {
         mPane.deleteContent();
      }
      if ( mSerialPane != null ) {
         mSerialPane.deleteContent();
      }
      // Exactly one of mPort and mSerialPort is set when this method ends; getLink and isOpen rely
      // on it.
      mPort = null;
      mPane = null;
      mSerialPort = null;
      mSerialPane = null;

      // Reselecting the saved type, as on restore, keeps the settings; a different type drops all
      // of the node's properties and records the new type.
      if ( !pType.getCaption().equals( mConfig.property( "type" ) ) ) {
         mConfig.clearProperties();
         mConfig.putProperty( "type", pType.getCaption() );
      }
      setCaption( pType.getReadableCaption() );

      switch ( pType ) {
         case UDP_CLIENT:
            setNetPort( new FUdpClientPort() );
            break;
         case UDP_SERVER:
            setNetPort( new FUdpServerPort() );
            break;
         case TCP_CLIENT:
            setNetPort( new FTcpClientPort() );
            break;
         case TCP_SERVER:
            setNetPort( new FTcpServerPort() );
            break;
         case SSH_CLIENT:
            // setPort comes first because the pane is given mPort, which setPort sets.
            setPort( new FSSHPortClient(), new FSSHPortSettings( mConfig ) );
            mPane = new FSSHPortSettingsPane( mSettingsPane, this, mPort );
            break;
         case SSH_PORT:
            setPort( new FSSHPortForwardClient(), new FSSHPortForwardSettings( mConfig ) );
            mPane = new FSSHPortForwardSettingsPane( mSettingsPane, this, mPort );
            break;
         case API_PERCEPXION:
            setPort( new FPercepXionClientPort(), new FPercepXionPortSettings( mConfig ) );
            mPane = new FPercepXionPortSettingsPane( mSettingsPane, this, mPort );
            break;
         default:
            // The serial port gets no listener, so its state is shown only after openPort and
            // closePort.
            mSerialPort = new FSerialPort();
            mSerialPort.setSettings( new FSerialPortSettings( mConfig ) );
            mSerialPane = new FSerialPortSettingsPane( mSettingsPane, this, mSerialPort );
            break;
      }

      if ( tOldLink != null ) {
         // A copy is walked because detaching changes the attached links.
         for ( final FLink tAttached : new ArrayList<FLink>( tOldLink.getAttachedLinks() ) ) {
            tOldLink.detach( tAttached );
            getLink().attach( tAttached );
         }
      }
      // select fires no Selection event, so this does not call setType again.
      for ( int i = 0; i < sTypes.length; i++ ) {
         if ( sTypes[i] == pType ) {
            mType.select( i );
         }
      }
      portState();
      // The new pane may have a different size.
      mView.pack();
   }

   private void setNetPort( final FNetPort pPort ) {
      setPort( pPort, new FNetPortSettings( mConfig ) );
      mPane = new FNetPortSettingsPane( mSettingsPane, this, pPort );
   }

   private void setPort( final FAbstractPort pPort, final FAbstractPortSettings pSettings ) {
      pPort.setSettings( pSettings );
      pPort.addListener( this );
      mPort = pPort;
   }

   public void setCaption( final String pCaption ) {
      mGroup.setText( pCaption );
   }

   public FNode getConfig() {
      return mConfig;
   }

   /**
    * @return the link of the port: what is sent on the links attached to it goes out of the port,
    *         what the port receives is sent to them
    */
   public FLink getLink() {
      // Relies on one of the two ports being set, which setType ensures.
      return mSerialPort != null ? mSerialPort.getUpLink() : mPort.getUpLink();
   }

   public boolean isOpen() {
      return mSerialPort != null ? mSerialPort.portIsConnected() : mPort.portIsConnected();
   }

   /**
    * Opens the port with its settings; a failure is logged and leaves the port closed.
    */
   public void openPort() {
      try {
         if ( mSerialPort != null ) {
            mSerialPort.openPort();
         }
         else {
            mPort.openPort();
         }
      }
      catch ( final Exception e ) {
         // Closing after a failed open releases whatever was opened partway.
         mLogger.error( "Cannot open the port: {}", e.getMessage(), e );
         closePort();
      }
      portState();
   }

   public void closePort() {
      try {
         if ( mSerialPort != null ) {
            mSerialPort.closePort();
         }
         else if ( mPort != null ) {
            mPort.closePort();
         }
      }
      catch ( final Exception e ) {
         mLogger.error( "Cannot close the port: {}", e.getMessage(), e );
      }
      portState();
   }

   /**
    * Closes the port and disposes the item's widgets.
    */
   public void dispose() {
      closePort();
      mGroup.dispose();
   }

   /**
    * Shows whether the port is open: the button, the type choice and the pane's fields.
    */
   private void portState() {
      // asyncExec may run this after the item was removed.
      if ( mGroup.isDisposed() ) {
         return;
      }
      final boolean tOpen = isOpen();
      mOpen.setText( tOpen ? "Close" : "Open" );
      // The type can change only while the port is closed.
      mType.setEnabled( !tOpen );
      if ( mPane != null ) {
         mPane.portConnected( tOpen );
      }
      if ( mSerialPane != null ) {
         mSerialPane.portConnected( tOpen );
      }
   }

   /**
    * Net ports tell of their state from their own threads, e.g. when the other side closes.
    */
   private void portStateLater() {
      final Display tDisplay = ( (FSwtApp) FApp.App ).getDisplay();
      // No state is posted once the application's display is gone.
      if ( !tDisplay.isDisposed() ) {
         tDisplay.asyncExec( this::portState );
      }
   }

   @Override
   public void portConnected( final FAbstractPort pPort ) {
      portStateLater();
   }

   @Override
   public void portDisconnected( final FAbstractPort pPort ) {
      portStateLater();
   }

   @Override
   public void portException( final FAbstractPort pPort, final Throwable pThrowable ) {
      // Only the message is logged, not the stack trace.
      mLogger.error( "Port {}: {}", pPort.getPortName(), pThrowable.getMessage() );
   }

   @Override
   public void dataSent( final long pDataAmount ) {
   }

   @Override
   public void dataReceived( final long pDataAmount ) {
   }
}
