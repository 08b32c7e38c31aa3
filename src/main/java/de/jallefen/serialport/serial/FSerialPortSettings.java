/*
 * Holds one serial port's settings as enum and flag fields and mirrors each into a config FNode
 * through putProperty, so the node and the fields stay in step. The second constructor reads the
 * node back, using a default for each property that is empty. FSerialPort.openPort reads the
 * getters to configure the port. Accessors are synchronized on the instance.
 */
package de.jallefen.serialport.serial;

import de.jallefen.object.tree.FNode;
import de.jallefen.serialport.FAbstractPortSettings;

public class FSerialPortSettings extends FAbstractPortSettings {

	private String mPortName;
	private EBaudRates mBaudRate;
	private EDataBits mDataBits;
	private EParity mParity;
	private EStopBits mStopBits;
	private EFlowControl mFlowControl;
	private boolean mRts;
	private boolean mDtr;

	/**
	 * Defaults are no port name, 115200 baud, 8 data bits, no parity, one stop bit, no flow
	 * control, and RTS and DTR on.
	 */
	public FSerialPortSettings() {
		super(new FNode());

		this.setPortName("");
		this.setBaudRate(EBaudRates.BR_115200);
		this.setDataBits(EDataBits.EIGHTS);
		this.setParity(EParity.NONE);
		this.setStopBits(EStopBits.ONE);
		this.setFlowControl(EFlowControl.NONE);
		this.setRts(true);
		this.setDtr(true);
	}

	public FSerialPortSettings(FNode pConfig) {
		super(pConfig);

		// An empty name falls back to the first detected port, or to an empty name if none is
		// found. The port scan runs twice here.
		this.setPortName(mConfig.property("portname").length() > 0 ? mConfig.property("portname") : FSerialPort.getPortNames().length > 0 ? FSerialPort.getPortNames()[0] : "");
		// valueOf expects the constant name, such as BR_9600, not the caption, and throws
		// IllegalArgumentException for any other text.
		this.setBaudRate(mConfig.property("baudrate").length() > 0 ? EBaudRates.valueOf(mConfig.property("baudrate")) : EBaudRates.BR_115200);
		this.setDataBits(mConfig.property("databits").length() > 0 ? EDataBits.valueOf(mConfig.property("databits")) : EDataBits.EIGHTS);
		this.setParity(mConfig.property("parity").length() > 0 ? EParity.valueOf(mConfig.property("parity")) : EParity.NONE);
		this.setStopBits(mConfig.property("stopbits").length() > 0 ? EStopBits.valueOf(mConfig.property("stopbits")) : EStopBits.ONE);
		this.setFlowControl(mConfig.property("flowcontrol").length() > 0 ? EFlowControl.valueOf(mConfig.property("flowcontrol")) : EFlowControl.NONE);
		// Only "1" turns a flag on. Any other non-empty text turns it off, and an empty property
		// keeps the default of true.
		this.setRts(mConfig.property("portrts").length() > 0 ? mConfig.property("portrts").equals("1") : true);
		this.setDtr(mConfig.property("portdtr").length() > 0 ? mConfig.property("portdtr").equals("1") : true);
	}

	public final synchronized String getPortName() {
		return mPortName;
	}

	/**
	 * Each setter writes both the field and the node, so the read-back constructor also rewrites
	 * the values it read.
	 */
	public final synchronized void setPortName(String pPortName) {
		this.mPortName = pPortName;
		mConfig.putProperty("portname", pPortName);
	}

	public final synchronized EBaudRates getBaudRate() {
		return mBaudRate;
	}

	public final synchronized void setBaudRate(EBaudRates pBaudRate) {
		this.mBaudRate = pBaudRate;
		mConfig.putProperty("baudrate", pBaudRate);
	}

	public final synchronized EDataBits getDataBits() {
		return mDataBits;
	}

	public final synchronized void setDataBits(EDataBits pDataBits) {
		this.mDataBits = pDataBits;
		mConfig.putProperty("databits", pDataBits);
	}

	public final synchronized EParity getParity() {
		return mParity;
	}

	public final synchronized void setParity(EParity pParity) {
		this.mParity = pParity;
		mConfig.putProperty("parity", pParity);
	}

	public final synchronized EStopBits getStopBits() {
		return mStopBits;
	}

	public final synchronized void setStopBits(EStopBits pStopBits) {
		this.mStopBits = pStopBits;
		mConfig.putProperty("stopbits", pStopBits);
	}

	public final synchronized EFlowControl getFlowControl() {
		return mFlowControl;
	}

	public final synchronized void setFlowControl(EFlowControl pFlowControl) {
		this.mFlowControl = pFlowControl;
		mConfig.putProperty("flowcontrol", pFlowControl);
	}

	public final synchronized boolean isRts() {
		return mRts;
	}

	public final synchronized void setRts(boolean pRts) {
		this.mRts = pRts;
		mConfig.putProperty("portrts", pRts);
	}

	public final synchronized boolean isDtr() {
		return mDtr;
	}

	public final synchronized void setDtr(boolean pDtr) {
		this.mDtr = pDtr;
		mConfig.putProperty("portdtr", pDtr);
	}

	/**
	 * Appends the base text, then the port name and the five enum settings, one per line. RTS and
	 * DTR are left out.
	 */
	public String toString() {
		String tLF = System.getProperty("line.separator");
		StringBuilder tS = new StringBuilder(super.toString());
		tS.append(this.getPortName());

		tS.append(tLF);
		tS.append(this.getBaudRate());

		tS.append(tLF);
		tS.append(this.getDataBits());

		tS.append(tLF);
		tS.append(this.getParity());

		tS.append(tLF);
		tS.append(this.getStopBits());

		tS.append(tLF);
		tS.append(this.getFlowControl());
		return tS.toString();
	}
}
