/*
 * Stand-in for the Serialio library's SerialPortLocal (the commercial Serialio library is served by
 * no registry). Written from its callers in de.jallefen.serialport (FSerialPort and the two
 * FSerialPortStateChangeCheck); it hands the real port work on to com.fazecast:jSerialComm.
 * A port is named by its path (e.g. /dev/ttyUSB0, or a symbolic link such as /dev/jallefen/device).
 */
package Serialio;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

public class SerialPortLocal {

	/** SerialConfig indices to jSerialComm values */
	private static final int[] sBitRates = { 110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400, 460800 };
	private static final int[] sDataBits = { 5, 6, 7, 8 };
	private static final int[] sStopBits = { SerialPort.ONE_STOP_BIT, SerialPort.TWO_STOP_BITS };
	private static final int[] sParities = { SerialPort.NO_PARITY, SerialPort.ODD_PARITY, SerialPort.EVEN_PARITY,
			SerialPort.MARK_PARITY, SerialPort.SPACE_PARITY };
	private static final int[] sHandshakes = { SerialPort.FLOW_CONTROL_DISABLED,
			SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED | SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED,
			SerialPort.FLOW_CONTROL_CTS_ENABLED | SerialPort.FLOW_CONTROL_RTS_ENABLED };

	/** a read waits this long for data before it looks again whether its stream was closed */
	private static final int READ_TIMEOUT_MS = 100;

	private final SerialPort mPort;
	private volatile boolean mReadSinceRxBufCheck;
	private volatile boolean mSendSinceTxBufEmpty;

	/**
	 * Opens the port that pConfig names, with its settings.
	 */
	public SerialPortLocal(SerialConfig pConfig) throws IOException {
		try {
			mPort = SerialPort.getCommPort(pConfig.getPortName());
		} catch (RuntimeException e) {
			throw new IOException("No serial port " + pConfig.getPortName(), e);
		}
		configure(pConfig);
		mPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, READ_TIMEOUT_MS, 0);
		if (!mPort.openPort()) {
			throw new IOException("Cannot open serial port " + pConfig.getPortName() + " (error " + mPort.getLastErrorCode() + ")");
		}
	}

	/**
	 * @return the paths of the serial ports jSerialComm finds
	 */
	public static String[] getPortList() throws IOException {
		SerialPort[] tPorts = SerialPort.getCommPorts();
		String[] tNames = new String[tPorts.length];
		for (int i = 0; i < tPorts.length; i++) {
			tNames[i] = tPorts[i].getSystemPortPath();
		}
		return tNames;
	}

	/**
	 * Applies bit rate, data bits, stop bits, parity and handshake; an open port is reconfigured.
	 */
	public void configure(SerialConfig pConfig) throws IOException {
		try {
			boolean tDone = mPort.setComPortParameters(sBitRates[pConfig.getBitRate()], sDataBits[pConfig.getDataBits()],
					sStopBits[pConfig.getStopBits()], sParities[pConfig.getParity()])
					&& mPort.setFlowControl(sHandshakes[pConfig.getHandshake()]);
			if (!tDone) {
				throw new IOException("Cannot configure serial port " + pConfig.getPortName());
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IOException("Unknown serial setting for " + pConfig.getPortName(), e);
		}
	}

	public boolean isOpen() {
		return mPort.isOpen();
	}

	public void close() throws IOException {
		mPort.closePort();
	}

	// A pseudo-terminal has no modem lines: there the results of the line calls are ignored.

	public void setDTR(boolean pOn) throws IOException {
		if (pOn) {
			mPort.setDTR();
		} else {
			mPort.clearDTR();
		}
	}

	public void setRTS(boolean pOn) throws IOException {
		if (pOn) {
			mPort.setRTS();
		} else {
			mPort.clearRTS();
		}
	}

	public boolean sigCD() throws IOException {
		return mPort.getDCD();
	}

	public boolean sigCTS() throws IOException {
		return mPort.getCTS();
	}

	public boolean sigDSR() throws IOException {
		return mPort.getDSR();
	}

	public boolean sigRing() throws IOException {
		return mPort.getRI();
	}

	// jSerialComm reports line errors only to an event listener, not on a query: never set here.

	public boolean rxOverflow() throws IOException {
		return false;
	}

	public boolean sigFrameErr() throws IOException {
		return false;
	}

	public boolean sigOverrun() throws IOException {
		return false;
	}

	public boolean sigParityErr() throws IOException {
		return false;
	}

	public boolean sigBreak() throws IOException {
		return false;
	}

	/**
	 * @return whether bytes were read since the last clearReadSinceRxBufCheck
	 */
	public boolean readSinceRxBufCheck() {
		return mReadSinceRxBufCheck;
	}

	public void clearReadSinceRxBufCheck() {
		mReadSinceRxBufCheck = false;
	}

	/**
	 * @return whether bytes were sent since the last clearSendSinceTxBufEmpty
	 */
	public boolean sendSinceTxBufEmpty() {
		return mSendSinceTxBufEmpty;
	}

	public void clearSendSinceTxBufEmpty() {
		mSendSinceTxBufEmpty = false;
	}

	/**
	 * Waits at most READ_TIMEOUT_MS for data.
	 *
	 * @return the count read, 0 if none came
	 */
	int read(byte[] pBuffer, int pOffset, int pLength) throws IOException {
		int tCount = mPort.readBytes(pBuffer, pLength, pOffset);
		if (tCount < 0) {
			throw new IOException("Serial port " + mPort.getSystemPortPath() + " is closed or gone");
		}
		if (tCount > 0) {
			mReadSinceRxBufCheck = true;
		}
		return tCount;
	}

	void write(byte[] pBuffer, int pOffset, int pLength) throws IOException {
		while (pLength > 0) {
			int tCount = mPort.writeBytes(pBuffer, pLength, pOffset);
			if (tCount < 0) {
				throw new IOException("Serial port " + mPort.getSystemPortPath() + " is closed or gone");
			}
			pOffset += tCount;
			pLength -= tCount;
			mSendSinceTxBufEmpty = true;
		}
	}
}
