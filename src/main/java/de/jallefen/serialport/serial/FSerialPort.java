/*
 * Drives a serial port through the Serialio library and bridges it to an uplink. Settings flow
 * from FSerialPortSettings into a SerialConfig, and doCreatePort opens the port with it.
 * doConnectPort then builds the streams and starts run on a read thread. That thread reads chunks,
 * reports running totals to listeners and queues copies for a nested send thread, which forwards
 * them to getUpLink().send, while consume writes outgoing buffers to the device. The threads share
 * mStopThread, mThread and suspend: doCloseStreams sets the stop flag and waits for mThread to
 * clear, and acquireThreadControl pauses both reading and forwarding until releaseThreadControl.
 */
package de.jallefen.serialport.serial;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import de.jallefen.app.EAppPlatform;
import de.jallefen.app.FApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.serialport.EPortTypes;
import de.jallefen.serialport.FAbstractPort;
import de.jallefen.serialport.IPortListener;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class FSerialPort extends FAbstractPort implements Runnable {

	FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
	
	/**
	 * Mirrors the EBaudRates values 0 to 13, the indices that openPort passes to setBaudRate.
	 */
	private static final int[] sBaudRates = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };

	private final SerialConfig mConfig;

	private SerialPortLocal mPort;
	private FSerialPortStateChangeCheck mStateChangeCheck = null;
	protected InputStream mDeviceInputStream;
	protected OutputStream mDeviceOutputStream;
	/**
	 * Running totals since construction. Listeners receive these totals, not per-chunk sizes.
	 */
	long mSentDataCount;
	long mReceivedDataCount;

	/**
	 * The read thread. run sets it to null on exit, and doCloseStreams waits for that.
	 */
	public Thread mThread;
	/**
	 * Set by doCloseStreams and cleared by doConnectPort before a new read thread starts.
	 */
	public boolean mStopThread;
	/**
	 * While true, run skips reading and the send thread holds its queue.
	 */
	private boolean suspend;
	/** the send thread waits on it for data and for releaseThreadControl */
	private final Object mSendLock = new Object();

	/**
	 * The defaults use the enum values: bit rate 11 is BR_115200, data bits 3 is EIGHTS, stop bits
	 * 0 is ONE and handshake 0 is NONE.
	 */
	public FSerialPort() {
		mConfig = new SerialConfig();
		mConfig.setBitRate(11);
		mConfig.setParity(0);
		mConfig.setDataBits(3);
		mConfig.setStopBits(0);
		mConfig.setHandshake(0);
		mConfig.setTxLen(1024);
		suspend = false;
	}

	public FSerialPort(SerialConfig config) {
		mConfig = config;
		suspend = false;
	}
	
	public void addStateChangeListener(ISerialPortStateChangeListener pListener) {
		mStateChangeCheck = new FSerialPortStateChangeCheck();
		mStateChangeCheck.addStateChangeListener(pListener);
	}
	
	/**
	 * Until a listener has been added there is no checker. This method and setStateChangeInterval
	 * then do nothing, and getStateChangeInterval reports 0.
	 */
	public void removeStateChangeListener(ISerialPortStateChangeListener pListener) {
		if(mStateChangeCheck != null)
			mStateChangeCheck.removeStateChangeListener(pListener);
	}
	
	public void setStateChangeInterval(long pInterval) {
		if(mStateChangeCheck != null)
			mStateChangeCheck.setStateChangeInterval(pInterval);
	}
	
	public long getStateChangeInterval() {
		return mStateChangeCheck != null ? mStateChangeCheck.getStateChangeInterval() : 0;
	}

	public SerialConfig getConfig() {
		return this.mConfig;
	}

	public SerialPortLocal getPort() {
		return this.mPort;
	}

	protected InputStream getInputStream() {
		return mDeviceInputStream;
	}

	protected OutputStream getOutputStream() {
		return this.mDeviceOutputStream;
	}

	/**
	 * closes the serial port
	 * 
	 * @throws IOException
	 *             raised if an IO Exception occurs
	 */
	protected void doClosePort() throws IOException {
		// Clearing mPort makes portIsConnected report false.
		if (this.mPort != null) {
			this.mPort.close();
			this.mPort = null;
			if(mStateChangeCheck != null)
				mStateChangeCheck.setPort(null);
		}
	}

	/**
	 * @throws IOException
	 *             raised if an IO Exception occurs
	 */
	protected void doCreatePort() throws IOException {
		// The port opens with whatever mConfig holds at this point, so the setters must run first.
		// The state checker, if present, then receives the new port.
		this.mPort = new SerialPortLocal(this.mConfig);
		mPort.setDTR(true);
		if(mStateChangeCheck != null)
			mStateChangeCheck.setPort(mPort);
	}

	protected void doCreateStreams() throws IOException {
		// Without a port no streams are made. Both stay null, so consume writes nothing.
		if (mPort != null) {
			mDeviceOutputStream = new SerOutputStream(this.mPort);
			mDeviceInputStream = new SerInputStream(this.mPort);
		}
	}

	protected void doCloseStreams() {
		// The stop flag is set first so the read loop ends, and its error handler, seeing the
		// flag, does not close the streams a second time.
		this.mStopThread = true;
		try {
			if (mDeviceOutputStream != null) {
				// Flushing before close lets pending output reach the device.
				mDeviceOutputStream.flush();
				mDeviceOutputStream.close();
				mDeviceOutputStream = null;
			}
			if (mDeviceInputStream != null) {
				mDeviceInputStream.close();
				mDeviceInputStream = null;
			}
		} catch (Exception e) {
			// On failure the method returns without waiting for the read thread.
			e.printStackTrace();
			return;
		}
		// unterbrechen des threads!
		synchronized (this) {
			// The loop interrupts and waits 10 ms until run clears mThread. wait releases this
			// monitor, which lets run enter its own synchronized block to clear it. When run
			// itself calls this method it has already cleared mThread, so the loop is skipped.
			while (this.mThread != null) {
				this.mThread.interrupt();
				try {
					wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Create the port with the given name and store the name in the
	 * config settings. Override doCreatePort method to create different port
	 * types.
	 * 
	 * @throws Exception
	 *             raised if an Exception occurs
	 */
	@Override
	public void portCreate(String pName) throws Exception {
		super.portCreate(pName);
		// The name goes into mConfig, which doCreatePort later opens.
		mConfig.setPortName(pName);
	}

	@Override
	public void portConnect() throws Exception {
		super.portConnect();
	}

	@Override
	public void portDisconnect() throws Exception {
		super.portDisconnect();
	}

	@Override
	public boolean portIsConnected() {
		// Only the port object counts here; the streams and the read thread are not checked.
		return mPort != null;
	}

	@Override
	public boolean closePort() throws Exception {
		portDisconnect();
		suspend = false;
		// Returns true once the port is closed.
		return !portIsConnected();
	}

	@Override
	public boolean openPort() throws Exception {
		suspend = false;
		// portCreate only takes the name; the setters fill mConfig, which portConnect opens the
		// port with. DTR and RTS need the open port, so they follow portConnect.
		FSerialPortSettings tSettings = getSettings();
		portCreate(tSettings.getPortName());
		setBaudRate(tSettings.getBaudRate().getValue());
		setBaudRate(tSettings.getBaudRate().getValue());
		setDataBits(tSettings.getDataBits().getValue());
		setStopBits(tSettings.getStopBits().getValue());
		setParity(tSettings.getParity().getValue());
		setFlowControl(tSettings.getFlowControl().getValue());
		portConnect();
		setDTR(tSettings.isDtr());
		setRTS(tSettings.isRts());
		return portIsConnected();
	}
	
	
	/**
	 * Before the port is open these setters do nothing, which is why openPort calls them after
	 * portConnect. The signal getters below likewise report false without a port.
	 */
	public void setDTR(boolean pDTR) throws IOException {
		if(mPort != null) {
			mPort.setDTR(pDTR);
		}
	}
	
	public void setRTS(boolean pRTS) throws IOException {
		if(mPort != null) {
			mPort.setRTS(pRTS);
		}
	}
	
	public boolean getCD() throws IOException {
		if(mPort != null) {
			return mPort.sigCD();
		}
		return false;
	}
	
	public boolean getCTS() throws IOException {
		if(mPort != null) {
			return mPort.sigCTS();
		}
		return false;
	}
	
	public boolean getDSR() throws IOException {
		if(mPort != null) {
			return mPort.sigDSR();
		}
		return false;
	}
	
	/**
	 * The value is an EBaudRates index, for example 11 for BR_115200. It is always stored in
	 * mConfig, and an open port is reconfigured at once, so before connecting it only stages the
	 * setting. The other setters below follow the same pattern.
	 */
	public void setBaudRate(int pBaudRate) throws IOException {
		mConfig.setBitRate(pBaudRate);
		if(mPort != null) {
			this.mPort.configure(mConfig);
		}
	}
	
	/**
	 * These forward to the port's buffer flags. Without a port the checks report false and the
	 * clears do nothing.
	 */
	public void clearReadSinceRxBufCheck() {
		if(mPort != null) {
			mPort.clearReadSinceRxBufCheck();
		}
	}
	
	public void clearSendSinceTxBufEmpty() {
		if(mPort != null) {
			mPort.clearSendSinceTxBufEmpty();
		}
	}
	
	public boolean readSinceRxBufCheck() {
		if(mPort != null) {
			return mPort.readSinceRxBufCheck();
		}
		return false;
	}
	
	public boolean sendSinceTxBufEmpty() {
		if(mPort != null) {
			return mPort.sendSinceTxBufEmpty();
		}
		return false;
	}
	
	public int getBaudRate() {
		return mConfig.getBitRate();
	}

	public void setDataBits(int pDataBits) throws IOException {
		mConfig.setDataBits(pDataBits);
		if(mPort != null) {
			this.mPort.configure(mConfig);
		}
	}

	public int getDataBits() {
		return mConfig.getDataBits();
	}

	public void setStopBits(int pStopBits) throws IOException {
		mConfig.setStopBits(pStopBits);
		if(mPort != null) {
			this.mPort.configure(mConfig);
		}
	}

	public int getStopBits() {
		return mConfig.getStopBits();
	}

	public void setParity(int pParity) throws IOException {
		mConfig.setParity(pParity);
		if(mPort != null) {
			this.mPort.configure(mConfig);
		}
	}

	public int getParity() {
		return mConfig.getParity();
	}

	public void setFlowControl(int pFlowControl) throws IOException {
		mConfig.setHandshake(pFlowControl);
		if(mPort != null) {
			this.mPort.configure(mConfig);
		}
	}

	public int getFlowControl() {
		return mConfig.getHandshake();
	}

	public static int[] getBaudRates() {
		return sBaudRates;
	}

	/**
	 * Collects readable entries of /dev/jallefen/ first, then probes each device prefix with the
	 * numbers 0 to 254. For example, /dev/ttyUSB0 is listed only if it exists and is readable.
	 */
	private static String[] getLinuxPorts() {
		List<String> tPorts = new ArrayList<String>();

		// check for aliases in the jallefen ports directory
		File tFolder = new File("/dev/jallefen/");
		if (tFolder.exists()) {
			File[] tFiles = tFolder.listFiles();
			if (tFiles != null) {
				for (File tFile : tFiles) {
					if (tFile.canRead()) {
						tPorts.add(tFile.getAbsolutePath());
					}
				}
			}
		}

		String[] tPossiblePorts = { "/dev/ttyACM", "/dev/ttyS", "/dev/ttyUSB", "/dev/rfcomm" };
		int tMaxPortNumber = 255;

		for (String tCheckPort : tPossiblePorts) {
			for (int i = 0; i < tMaxPortNumber; i++) {
				File tNode = new File(tCheckPort + i);
				if (tNode.exists() && tNode.canRead()) {
					tPorts.add(tCheckPort + i);
				}
			}
		}

		return tPorts.toArray(new String[tPorts.size()]);
	}

	/**
	 * Linux uses the file scan. Other platforms ask the library, and an IOException there yields
	 * an empty array.
	 */
	public static String[] getPortNames() {
		if (FApp.getPlatform() == EAppPlatform.LINUX) {
			return getLinuxPorts();
		}
		try {
			return SerialPortLocal.getPortList();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String[] { };
	}

	public EPortTypes getPortType() {
		return EPortTypes.SERIAL;
	}

	/**
	 * The read loop checks the flag only before each read, so a read already in progress still
	 * completes.
	 */
	public void acquireThreadControl() {
		suspend = true;
	}

	/**
	 * Only the send thread is notified. The read loop notices the cleared flag at its next
	 * one-second wake-up.
	 */
	public void releaseThreadControl() {
		suspend = false;
		// wakes the send thread, which holds what was queued meanwhile
		synchronized (mSendLock) {
			mSendLock.notifyAll();
		}
	}

	@Override
	protected void doConnectPort() throws Exception {
		// create streams from data
		doCreateStreams();

		// The stop flag must be cleared before start, or a flag left set by the last disconnect
		// would end the new thread at once. This is also the monitor that doCloseStreams waits on.
		synchronized (this) {
			mStopThread = false;
			mThread = new Thread(this, "READ_THREAD");
			mThread.start();
		}

	}

	@Override
	protected void doDisconnectPort() throws Exception {
		doCloseStreams();
	}

	@Override
	public void consume(IoBuffer pBytes) throws IOException {
		// Without an output stream nothing is written or counted.
		if (mDeviceOutputStream != null) {
			// Sends the bytes between position and limit, for example 6 bytes for position 4 and
			// limit 10.
			int tPos = pBytes.position();
			int tLim = pBytes.limit();
			int tCnt = tLim - tPos;

			if (pBytes.hasArray()) {
				// The backing array is written in place, which leaves the buffer's position
				// unchanged.
				mDeviceOutputStream.write(pBytes.array(), pBytes.arrayOffset() + tPos, tCnt);
				mSentDataCount += tCnt;
			} else {
				byte[] tBytes = new byte[tLim - tPos];
				// get copies the remaining bytes and moves the position to the limit.
				pBytes.get(tBytes);
				mDeviceOutputStream.write(tBytes);
				mSentDataCount += tCnt;
			}
			// Listeners receive the running total after each write.
			for(IPortListener tListener : this.mListeners)
				tListener.dataSent(mSentDataCount);
		}
	}

	@Override
	public void run() {

		// Forwarding runs on its own thread so a slow uplink does not hold up reading. It shares
		// mSendLock so that releaseThreadControl can wake it.
		class SendThread extends Thread {
			private boolean mDone = false;
			private final Object mLock = mSendLock;
			private final LinkedList<byte[]> mBytes = new LinkedList<byte[]>();

			public SendThread(String pName) {
				super(pName);
			}

			@Override
			public void run() {
				for (;;) {
					byte[] tBytes = null;
					synchronized (mLock) {
						// Waits while the queue is empty or control is suspended. Interrupts are
						// ignored and the condition is checked again.
						while (!mDone && (mBytes.isEmpty() || suspend)) {
							try {
								mLock.wait();
							} catch (InterruptedException e) {

							}
						}
						// quit ends the thread even if chunks are still queued.
						if (mDone) {
							return;
						}
						tBytes = mBytes.remove();
					}
					try {
						// The uplink send runs outside the lock, so the reader can keep queueing
						// meanwhile. An IOException is printed and the next chunk follows.
						getUpLink().send(tBytes);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			public void send(byte[] pBytes) {
				synchronized (mLock) {
					mBytes.add(pBytes);
					mLock.notifyAll();
				}
			}

			public void quit() {
				synchronized (mLock) {
					this.mDone = true;
					mLock.notifyAll();
				}
			}
		}

		SendThread tSendThread = new SendThread("FPort-SendThread");
		tSendThread.start();

		// Each read delivers at most 1024 bytes.
		byte[] tBuffer = new byte[1024];
		int tByteCount = 0;

		/*
		 * read data from the serial port and pass it to the uplink
		 */
		while (!mStopThread) {
			try {
				// while thread control is acquired by someone else, skip reading
				while (!mStopThread && suspend) {
					synchronized (this) {
						try {
							wait(1000);
						} catch (Exception e) {
						}
					}
				}
				try {
					tByteCount = mDeviceInputStream.read(tBuffer);
					// End of stream raises EOFException, an IOException, so it takes the same
					// shutdown path as a read error.
					if (tByteCount < 0) {
						// stream ende erreicht, wenn -1 zurückkommt
						throw new EOFException();
					}
					this.mReceivedDataCount += tByteCount;
					// Listeners receive the running total, not the chunk size.
					for(IPortListener tListener : this.mListeners)
						tListener.dataReceived(mReceivedDataCount);
				} catch (IOException e) {
					// stream returned an exception, means we have a
					// problem here, just close the streams.
					try {
						// A read error that did not come from a requested stop closes the streams
						// here. mThread is cleared first so doCloseStreams does not wait on this
						// very thread.
						if (!mStopThread) {
							mLogger.error("Exception occured: {}", e);

							this.mThread = null;
							tSendThread.quit();
							doCloseStreams();
						}
					} catch (Exception e2) {
						mLogger.error("Exception occured: {}", e2);
					}
					// On every read error the send thread is stopped and waiters in doCloseStreams
					// are woken before the thread ends.
					synchronized (this) {
						this.mThread = null;
						tSendThread.quit();
						this.notifyAll();
						return;
					}
				}
				// The chunk is copied at its exact length because the next read reuses tBuffer
				// while the send thread still holds the queued array.
				byte[] tBytes = new byte[tByteCount];
				System.arraycopy(tBuffer, 0, tBytes, 0, tByteCount);
				if (!mStopThread) {
					tSendThread.send(tBytes);
				}
			} catch (Exception e) {
				// Other exceptions are printed and the loop reads again.
				e.printStackTrace();
			}
		} // while

		/* Clean up: stop the send thread and wake up waiting threads */
		synchronized (this) {
			// Normal exit after mStopThread was set. Clearing mThread and notifying releases
			// doCloseStreams.
			this.mThread = null;
			tSendThread.quit();
			this.notifyAll();
		}
	}

}
