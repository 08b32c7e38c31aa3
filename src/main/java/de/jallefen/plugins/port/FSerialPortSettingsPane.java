/*
 * Builds the serial type's two fields into the item's settings container and writes each edit
 * straight into the port's settings, keeping the port's link caption and the item's caption on the
 * port name. The owning item calls deleteContent before switching type and portConnected whenever
 * the port state changes.
 */
package de.jallefen.plugins.port;

import de.jallefen.serialport.serial.EBaudRates;
import de.jallefen.serialport.serial.FSerialPort;
import de.jallefen.serialport.serial.FSerialPortSettings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Settings pane of the serial type, shaped like the net panes: the port (one of the ports found,
 * or a typed name) and the baud rate. Each change goes into the settings and so into the item's
 * config node.
 */
public class FSerialPortSettingsPane {

   protected Composite   mContainer;
   protected FPortItem   mPortItem;
   protected FSerialPort mPort;

   Label               mLblPort;
   Combo               mCbPort;
   Label               mLblBaudRate;
   Combo               mCbBaudRate;
   FSerialPortSettings mSettings;

   public FSerialPortSettingsPane( final Composite pContainer, final FPortItem pItem, final FSerialPort pPort ) {
      mContainer = pContainer;
      mPortItem = pItem;
      mPort = pPort;
      createContent();
   }

   protected void createContent() {
      // The settings read here are the port's own, so edits below change what openPort uses.
      mSettings = mPort.getSettings();

      mLblPort = new Label( mContainer, SWT.NONE );
      mLblPort.setText( "Port" );
      mCbPort = new Combo( mContainer, SWT.DROP_DOWN );
      mCbPort.setItems( FSerialPort.getPortNames() );
      // Listeners are attached only after the initial values are set, so filling the fields does
      // not write back into the settings.
      mCbPort.setText( mSettings.getPortName() );
      final GridData tData = new GridData( SWT.FILL, SWT.FILL, true, false );
      tData.widthHint = 160;
      mCbPort.setLayoutData( tData );

      mLblBaudRate = new Label( mContainer, SWT.NONE );
      mLblBaudRate.setText( "Baud rate" );
      mCbBaudRate = new Combo( mContainer, SWT.READ_ONLY );
      mCbBaudRate.setItems( EBaudRates.valuesAsString() );
      // The list index equals the enum ordinal, both here and in the selection listener that maps
      // the index back through values().
      mCbBaudRate.select( mSettings.getBaudRate().ordinal() );

      // Typing and choosing both modify the text.
      mCbPort.addListener( SWT.Modify, pEvent -> {
         mSettings.setPortName( mCbPort.getText() );
         setCaption();
      } );
      mCbBaudRate.addListener( SWT.Selection, pEvent -> mSettings.setBaudRate( EBaudRates.values()[mCbBaudRate.getSelectionIndex()] ) );

      // Called once here so the captions show the saved port name before any edit.
      setCaption();
      mContainer.layout( true );
   }

   /**
    * Removes only this pane's widgets, leaving the container free for the next type's pane.
    */
   protected void deleteContent() {
      mLblPort.dispose();
      mCbPort.dispose();
      mLblBaudRate.dispose();
      mCbBaudRate.dispose();
   }

   void setCaption() {
      // The link caption has two lines: the type's readable caption, then the port name.
      mPort.getUpLink().setCaption( mPort.getPortType().getReadableCaption() + "\n" + mSettings.getPortName() );
      mPortItem.setCaption( mSettings.getPortName() );
   }

   /**
    * Locks both fields while the port is open, unlocks them when it closes.
    */
   protected void portConnected( final boolean pIsConnected ) {
      mCbPort.setEnabled( !pIsConnected );
      mCbBaudRate.setEnabled( !pIsConnected );
   }
}
