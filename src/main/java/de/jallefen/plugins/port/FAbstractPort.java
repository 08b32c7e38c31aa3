/*
 * Base for ports that pass data through an FLink bound to this instance. portConnect and
 * portDisconnect run the subclass hooks in a fixed order and then tell the registered
 * IPortListeners. portCreate closes any open connection before taking a new name. Name and
 * settings accessors lock on the port, while the listener list has its own lock.
 */
package de.jallefen.plugins.port;

import de.jallefen.serialport.FDataConsumer;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.IPort;
import de.jallefen.serialport.serial.FSerialPortStateChangeCheck;
import de.jallefen.serialport.serial.ISerialPortStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FAbstractPort implements IPort, FDataConsumer {

   private final FLink               mLink;
   private String                    mPortName;
   private boolean                   mConnected;
   private FAbstractPortSettings     mSettings;
   protected final List<IPortListener> mListeners;
   /**
    * Stays null until addStateChangeListener is called, so the other state-change methods require
    * that call first.
    */
   private FSerialPortStateChangeCheck mStateChangeCheck = null;

   public FAbstractPort() {
      mLink = new FLink( this );
      mListeners = new ArrayList<IPortListener>();
   }

   /**
    * Each call replaces the check with a new instance, so the current check holds only the
    * listener passed in the latest call.
    */
   public void addStateChangeListener( ISerialPortStateChangeListener pListener ) {
      mStateChangeCheck = new FSerialPortStateChangeCheck();
      mStateChangeCheck.addStateChangeListener(pListener);
   }
   
   public void removeStateChangeListener( ISerialPortStateChangeListener pListener ) {
      mStateChangeCheck.removeStateChangeListener(pListener);
   }

   public long getStateChangeInterval() {
      return mStateChangeCheck.getStateChangeInterval();
   }

   public void setStateChangeInterval( long pInterval ) {
      mStateChangeCheck.setStateChangeInterval(pInterval);
   }

   protected abstract void doCreatePort() throws Exception;
   protected abstract void doClosePort() throws Exception;
   protected abstract void doConnectPort() throws Exception;
   protected abstract void doDisconnectPort() throws Exception;

   public FLink getUpLink() {
      return mLink;
   }

   public final synchronized FAbstractPortSettings getSettings() {
      return mSettings;
   }

   public final synchronized void setSettings( final FAbstractPortSettings pSettings ) {
      mSettings = pSettings;
   }

   public final synchronized String getPortName() {
      return mPortName;
   }

   public final synchronized void setPortName( final String pName ) {
      mPortName = pName;
   }

   protected void setConnected( final boolean pConnected ) {
      mConnected = pConnected;
   }

   @Override
   public boolean portIsConnected() {
      return mConnected;
   }

   public abstract EPortTypes getPortType();

   public abstract boolean closePort() throws Exception;

   public abstract boolean openPort() throws Exception;

   /**
    * portClose disconnects first, so an open port is torn down before it takes the new name.
    */
   @Override
   public void portCreate(String pName) throws Exception {
      portClose();
      mPortName = pName;
   }

   @Override
   public void portClose() throws Exception {
      portDisconnect();
   }

   @Override
   public void portConnect() throws Exception {
      // The connected flag is raised before the hooks run. If doCreatePort or doConnectPort
      // throws, the port still reports connected and listeners are not told, so a later
      // portDisconnect runs the teardown hooks.
      if ( portIsConnected() == false ) {
         setConnected( true );
         doCreatePort();
         doConnectPort();
         notifyPortConnected(this);
      }
   }

   @Override
   public void portDisconnect() throws Exception {
      // Mirrors connect in reverse: flag cleared first, then disconnect hook, close hook and
      // finally the listener notice.
      if ( portIsConnected() == true ) {
         setConnected( false );
         doDisconnectPort();
         doClosePort();
         notifyPortDisconnected(this);
      }
   }

   public void addListener( final IPortListener pListener ) {
      synchronized ( mListeners ) {
         mListeners.add( pListener );
      }
   }

   /**
    * Returns the live list rather than a copy, so iterating it outside its lock is not guarded
    * against concurrent add or remove.
    */
   public List<IPortListener> getListener() {
      return mListeners;
   }

   public void removeListener( final IPortListener pListener ) {
      synchronized ( mListeners ) {
         mListeners.remove( pListener );
      }
   }

   /**
    * Listeners run on the calling thread with the list lock held, so add and remove calls from
    * other threads wait until every listener has been told.
    */
   protected void notifyPortConnected( final FAbstractPort pPort ) {
      synchronized ( mListeners ) {
         for ( final IPortListener tListener : mListeners ) {
            tListener.portConnected(pPort);
         }
      }
   }

   protected void notifyPortDisconnected(final FAbstractPort pPort) {
      synchronized ( mListeners ) {
         for ( final IPortListener tListener : mListeners ) {
            tListener.portDisconnected(pPort);
         }
      }
   }

   protected void notifyPortException(final FAbstractPort pPort, final Throwable pCause) {
      synchronized ( mListeners ) {
         for (final IPortListener tListener : mListeners) {
            tListener.portException(pPort, pCause);
         }
      }
   }

   /**
    * Renders the port name and type on two lines, joined by the platform line separator.
    */
   @Override
   public String toString() {
      String tS;
      String tLF;

      tLF = System.getProperty( "line.separator" ); //$NON-NLS-1$
      tS = getPortName() + tLF + getPortType();
      return tS;
   }

}
