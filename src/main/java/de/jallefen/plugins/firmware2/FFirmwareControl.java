package de.jallefen.plugins.firmware2;

import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.module.deviceserver.upload.FUpload;
import de.jallefen.module.deviceserver.upload.FUploadConfig;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

public class FFirmwareControl extends FSingleViewControl {

	/**
	 * The upload.
	 */
	protected FUpload mUpload;
	
	/**
	 * The parser
	 */
	protected FCommandReceiver mCommandParser;

	/**
	 * Upload configuration
	 */
	private FUploadConfig mConfig;

	/**
	 * Link session.
	 */
	private FLinkSession mLinkSession;

	/**
	 * The current filename.
	 */
	private String mFilename;

	/**
	 * Failed only sender flag.
	 */
	private boolean mFailedOnlySender;

	/**
	 * The link.
	 */
	private FLink mLink;

	/**
	 * Reference to plugin
	 */
	private final FFirmwarePlugin mPlugin;

	/**
	 * Creates a new control for the firmware.
	 * 
	 * @param pPlugin
	 *            the plugin reference.
	 * @param pNode
	 *            the saved node.
	 */
	public FFirmwareControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);

		// Runs before mPlugin is assigned and before the view exists, so it may only touch the
		// link, config and parser.
		initialize();

		// firmware plugin
		mPlugin = (FFirmwarePlugin) pPlugin;

		// create and set the firmware view
		this.setView(new FFirmwareView(this, pNode));

		// add view to manager
		FView tView = getView();
		// The caption number comes from the plugin-wide counter, so views read "caption 1",
		// "caption 2" and so on in creation order.
		tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
		Rectangle tBounds = getView().getBounds();
		mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
		// A new view is placed by the manager; a restored view keeps the position it reads from
		// the saved node.
		if (pNode == null)
			FViewManager.getManager().addView(tView);
		else
			FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);

		// Must come after initialize(), which creates the session; until this line mUpload is null
		// and any data on the link would fail in useString.
		mUpload = new FUpload((FFirmwareView) getView(), mLinkSession);
	}

	/**
	 * Initializes the control.
	 */
	private void initialize() {

		mFailedOnlySender = false;

		// Link and downlink
		mLink = new FLink(new FParserSeparator() {

			/**
			 * @see de.jallefen.serialport.FParserSeparator#useString(java.lang.String)
			 */
			@Override
			public void useString(String pS) {
				// Data arriving while no upload runs is discarded, so the receiver only sees
				// frames belonging to an upload.
				if (mUpload.isRunning()) {
					mCommandParser.receive(pS);
				}
			}

		});

		// upload config
		mConfig = new FUploadConfig();
		mConfig.setKeepConfig(true);
		// Defaults for a new upload: three retries, 1024-byte packets, one slot and a 60000 ms
		// timeout.
		mConfig.setMaxRetries((byte) 3);
		mConfig.setPacketSize(1024);
		mConfig.setSlots((byte) 1);
		mConfig.setTimeout(60 * 1000);

		// create link session, used as sending mechanism for upload
		mLinkSession = new FLinkSession(mLink);
		
		// create the parser
		mCommandParser = new FCommandReceiver(mLinkSession);

		addDownlink(mLink);
	}

	/**
	 * @see de.jallefen.plugins.FSingleViewControl#viewClosed(de.jallefen.view.widgets.FView)
	 */
	@Override
	public void viewClosed(FView pView) {
		super.viewClosed(pView);
	}

	/**
	 * Returns the filename.
	 * 
	 * @return the filename.
	 */
	public synchronized final String getFilename() {
		return mFilename;
	}

	/**
	 * Sets the filename.
	 * 
	 * @param pFilename
	 *            the new filename.
	 */
	public synchronized final void setFilename(String pFilename) {
		this.mFilename = pFilename;
	}

	/**
	 * Returns the failed only sender value.
	 * 
	 */
	public synchronized final boolean isFailedOnlySender() {
		return this.mFailedOnlySender;
	}

	/**
	 * Sets the failed only sender value.
	 * 
	 * @param pFailedOnlySender
	 *            the new failed only sender value.
	 */
	public synchronized final void setFailedOnlySender(boolean pFailedOnlySender) {
		this.mFailedOnlySender = pFailedOnlySender;
	}

	/**
	 * Returns the upload utility.
	 * 
	 * @return the upload utility.
	 */
	public synchronized final FUpload getUpload() {
		return this.mUpload;
	}

	void resetValues() {
	}

	public synchronized void upload() {
		// A thread runs once, so each upload takes a new one, with the control's file and config.
		if (!mUpload.isRunning()) {
			mUpload = new FUpload((FFirmwareView) getView(), mLinkSession);
			mUpload.upload(mFilename, mConfig);
		}
	}

	public synchronized FLink getLink() {
		return mLink;
	}

	public synchronized void setLink(FLink pLink) {
		this.mLink = pLink;
	}

	/**
	 * Returns if upload is running or not.
	 * 
	 * @return true if upload is running, false else.
	 */
	public final synchronized boolean isRunning() {
		return mUpload.isRunning();
	}

	/**
	 * Returns if is aborted or not.
	 * 
	 * @return the aborted value.
	 */
	public synchronized final boolean isAborted() {
		return this.mUpload.isInterrupted();
	}

	/**
	 * Aborts the upload.
	 */
	public synchronized final void abort() {
		this.mUpload.interrupt();
	}

	/**
	 * Returns the timeout value.
	 * 
	 * @return the timeout value.
	 */
	public synchronized final int getTimeout() {
		return this.mConfig.getTimeout();
	}

	/**
	 * Sets the timeout value.
	 * 
	 * @param pTimeout
	 *            the new timeout value in ms.
	 */
	public synchronized final void setTimeout(int pTimeout) {
		this.mConfig.setTimeout(pTimeout);
	}

	/**
	 * Returns the packet size.
	 * 
	 * @return the packet size.
	 */
	public synchronized final int getPacketSize() {
		return this.mConfig.getPacketSize();
	}

	/**
	 * Sets the packet size value.
	 * 
	 * @param pPacketSize
	 *            the new packet size value in bytes.
	 */
	public synchronized final void setPacketSize(int pPacketSize) {
		this.mConfig.setPacketSize(pPacketSize);
	}

	/**
	 * Returns the max retries count.
	 * 
	 * @return the max retries count.
	 */
	public synchronized final long getMaxRetries() {
		// Widened from the byte value set through setMaxRetries.
		return this.mConfig.getMaxRetries();
	}

	/**
	 * Sets the max retries count.
	 * 
	 * @param pMaxRetries
	 *            the new value of max retries count.
	 */
	public synchronized final void setMaxRetries(byte pMaxRetries) {
		this.mConfig.setMaxRetries(pMaxRetries);
	}

	/**
	 * Gets the slot count used by the upload.
	 * 
	 * @return the slot count.
	 */
	public synchronized int getSlotCount() {
		return this.mConfig.getSlots();
	}

	/**
	 * Sets the slot count.
	 * 
	 * @param pSlotCount
	 *            the new slot count.
	 */
	public synchronized void setSlotCount(byte pSlotCount) {
		this.mConfig.setSlots(pSlotCount);
	}

	/**
	 * Tells if the config should be keep between device reset or not.
	 * 
	 * @return true if the config should be keep between device reset else
	 *         false.
	 */
	public synchronized boolean isKeepConfig() {
		return this.mConfig.isKeepConfig();
	}

	/**
	 * Sets the keep config value, if the config should be keep between different
	 * device reset.
	 * 
	 * @param pKeepConfig
	 *            true if the config should be keep between device reset else
	 *            false.
	 */
	public synchronized void setKeepConfig(boolean pKeepConfig) {
		this.mConfig.setKeepConfig(pKeepConfig);
	}

}
