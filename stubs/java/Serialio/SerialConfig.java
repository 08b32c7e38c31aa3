/*
 * Stand-in for the Serialio library's SerialConfig (the commercial Serialio library is served by no
 * registry). Written from its callers in de.jallefen.serialport; SerialPortLocal hands the settings
 * on to jSerialComm. The values are Serialio indices, not bit rates or bit counts:
 *   bit rate 0..13 = 110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400, 460800
 *   data bits 0..3 = 5..8, stop bits 0/1 = 1/2, parity 0..4 = none, odd, even, mark, space,
 *   handshake 0..2 = none, XON/XOFF, CTS/RTS (the indices of EBaudRates, EDataBits, ... getValue()).
 */
package Serialio;

public class SerialConfig {

	private String mPortName = "";
	private int mBitRate;
	private int mParity;
	private int mDataBits;
	private int mStopBits;
	private int mHandshake;
	private int mTxLen;

	public String getPortName() {
		return mPortName;
	}

	public void setPortName(String pPortName) {
		mPortName = pPortName;
	}

	public int getBitRate() {
		return mBitRate;
	}

	public void setBitRate(int pBitRate) {
		mBitRate = pBitRate;
	}

	public int getParity() {
		return mParity;
	}

	public void setParity(int pParity) {
		mParity = pParity;
	}

	public int getDataBits() {
		return mDataBits;
	}

	public void setDataBits(int pDataBits) {
		mDataBits = pDataBits;
	}

	public int getStopBits() {
		return mStopBits;
	}

	public void setStopBits(int pStopBits) {
		mStopBits = pStopBits;
	}

	public int getHandshake() {
		return mHandshake;
	}

	public void setHandshake(int pHandshake) {
		mHandshake = pHandshake;
	}

	/**
	 * Size of the transmit buffer; only kept, jSerialComm sizes its buffers itself.
	 */
	public void setTxLen(int pTxLen) {
		mTxLen = pTxLen;
	}
}
