/*
 * Base for a port whose low-level steps are left to subclasses through four do methods.
 * portConnect runs create and then connect, and portDisconnect runs disconnect and then close.
 * Each notifies the registered IPortListeners only after its steps succeed. portClose and
 * portCreate both go through portDisconnect, and the connected flag guards both paths, so repeated
 * calls do nothing. Outgoing data uses an FLink built around this port, and the name and settings
 * accessors synchronize on the port itself.
 */
package de.jallefen.serialport;

import de.jallefen.serialport.serial.FSerialPortSettings;

import java.util.ArrayList;
import java.util.List;

public abstract class FAbstractPort implements IPort, FDataConsumer {

	private final FLink mLink;
	private String mPortName;
	private boolean mConnected;
	private FSerialPortSettings mSettings;
	protected final List<IPortListener> mListeners;

	private FSerialPortStateChangeCheck mStateChangeCheck = null;

	public FAbstractPort() {
		// The link is given this port as its data consumer.
		mLink = new FLink(this);
		mListeners = new ArrayList<IPortListener>();
		mSettings = new FSerialPortSettings();
	}

	public FAbstractPort(FSerialPortSettings pSettings) {
		this();
		mSettings = pSettings;
	}

	public void addStateChangeListener(ISerialPortStateChangeListener pListener) {
		mStateChangeCheck = new FSerialPortStateChangeCheck();
		mStateChangeCheck.addStateChangeListener(pListener);
	}

	/**
	 * Needs addStateChangeListener to have run first, since that is where the check object is
	 * created; the same holds for the interval accessors below.
	 */
	public void removeStateChangeListener(ISerialPortStateChangeListener pListener) {
		mStateChangeCheck.removeStateChangeListener(pListener);
	}

	public void setStateChangeInterval(long pInterval) {
		mStateChangeCheck.setStateChangeInterval(pInterval);
	}

	public long getStateChangeInterval() {
		return mStateChangeCheck.getStateChangeInterval();
	}

	abstract protected void doCreatePort() throws Exception;

	abstract protected void doClosePort() throws Exception;

	abstract protected void doConnectPort() throws Exception;

	abstract protected void doDisconnectPort() throws Exception;

	public FLink getUpLink() {
		return mLink;
	}

	public synchronized final FSerialPortSettings getSettings() {
		return mSettings;
	}

	public synchronized final void setSettings(FSerialPortSettings pSettings) {
		mSettings = pSettings;
	}

	public synchronized final void setPortName(String pName) {
		mPortName = pName;
	}

	public synchronized final String getPortName() {
		return mPortName;
	}

	protected void setConnected(boolean pConnected) {
		mConnected = pConnected;
	}

	@Override
	public boolean portIsConnected() {
		return mConnected;
	}

	public abstract EPortTypes getPortType();

	public abstract boolean closePort() throws Exception;

	public abstract boolean openPort() throws Exception;

	@Override
	public void portCreate(String pName) throws Exception {
		// Any open connection is torn down before the name changes, so the port under the old name
		// is closed first.
		portClose();
		mPortName = pName;
	}

	@Override
	public void portClose() throws Exception {
		portDisconnect();
	}

	/**
	 * The flag is set before creation, so a second call made meanwhile returns at once. If a do
	 * method throws, the flag is cleared again and no listener is notified.
	 */
	@Override
	public void portConnect() throws Exception {
		if (!portIsConnected()) {
			setConnected(true);
			try {
				doCreatePort();
				doConnectPort();
			} catch (Exception e) {
				setConnected(false);
				throw e;
			}
			notifyPortConnected(this);
		}
	}

	@Override
	public void portDisconnect() throws Exception {
		if (portIsConnected()) {
			// The flag is cleared before the do methods run; if doDisconnectPort throws,
			// doClosePort and the notification are skipped, and the port still reports itself
			// disconnected.
			setConnected(false);
			doDisconnectPort();
			doClosePort();
			notifyPortDisconnected(this);
		}
	}

	public void addListener(IPortListener pListener) {
		synchronized (mListeners) {
			mListeners.add(pListener);
		}
	}

	public void removeListener(IPortListener pListener) {
		synchronized (mListeners) {
			mListeners.remove(pListener);
		}
	}

	/**
	 * Callbacks run while holding the lock on the listener list, so another thread adding or
	 * removing a listener waits until every callback has returned.
	 */
	protected void notifyPortConnected(FAbstractPort pPort) {
		synchronized (mListeners) {
			for (IPortListener tListener : mListeners) {
				tListener.portConnected(pPort);
			}
		}
	}

	protected void notifyPortDisconnected(FAbstractPort pPort) {
		synchronized (mListeners) {
			for (IPortListener tListener : mListeners) {
				tListener.portDisconnected(pPort);
			}
		}
	}

	protected void notifyPortException(FAbstractPort pPort, Throwable pCause) {
		synchronized (mListeners) {
			for (IPortListener tListener : mListeners) {
				tListener.portException(pPort, pCause);
			}
		}
	}

	@Override
	public String toString() {
		// Gives the name and the type on two lines using the platform separator, such as COM3
		// followed by SERIAL.
		String tLF = System.getProperty("line.separator");
		StringBuilder tS = new StringBuilder();

		tS.append(getPortName());
		tS.append(tLF);
		tS.append(getPortType());

		return tS.toString();
	}

}
