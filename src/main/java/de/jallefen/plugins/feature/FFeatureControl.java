package de.jallefen.plugins.feature;

import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FCommandHandlerModule;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.swt.graphics.Rectangle;

public class FFeatureControl extends FSingleViewControl {
	
	// reference to the plugin
	private final FFeaturePlugin mPlugin;
	
	// downlink
	private FLink mDownLink;
	
	// handler
	private FCommandHandlerModule mConfigModule;


	/**
	 * Creates a new control for the feature.
	 * 
	 * @param pPlugin
	 *            the plugin reference.
	 * @param pNode
	 *            the saved node.
	 */
	public FFeatureControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);

		// Creates the downlink before the view exists; mPlugin is still null here.
		initialize();

		// feature plugin
		mPlugin = (FFeaturePlugin) pPlugin;

		// create and set the feature view
		setView(new FFeatureView(this, pNode));

		// add view to manager
		FView tView = getView();
		// Any failure while numbering or registering the view is printed and swallowed, so the
		// control is still returned.
		try {
			tView.setCaption(tView.getCaption() + " "
					+ mPlugin.getViewCounter());
			Rectangle tBounds = getView().getBounds();
			// Incremented after the caption is built, so the first view gets number 1.
			mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
			if (pNode == null)
				FViewManager.getManager().addView(tView);
			else {
				FViewManager.getManager().addView(getView(), tBounds.x,
						tBounds.y);
			}
		} catch (Exception tE) {
			tE.printStackTrace();
		}
		
	}
	
	/**
	 * Empty tokens are skipped because delimiters are not returned; each token is trimmed, so "a,
	 * b,,c" with "," gives [a, b, c].
	 */
	public static final Vector<String> parseStringToVectorNewNoDelim(String pString, String pDelimiter) {
		Vector<String> tRetVector = new Vector<String>();
		StringTokenizer tTokenizer = new StringTokenizer(pString, pDelimiter, false);
		while (tTokenizer.hasMoreTokens()) {
			tRetVector.add(tTokenizer.nextToken().trim());
		}
		return tRetVector;
	}
	
	private void initialize() {
		mConfigModule = new FCommandHandlerModule();
		// Link and downlink
		mDownLink = new FLink(new FParserSeparator() {

			@Override
			public void useString(String pS) {
				// Every string parsed from the downlink goes to the command handler, whether or
				// not a command is pending.
				mConfigModule.parseAsciiData(pS);
			}

		});

		addDownlink(mDownLink);
	}

	/**
	 * Writes binary data to the device.
	 * 
	 * @param pBytes
	 *            the data to write.
	 * @return always null.
	 */
	public FCmdObject writeBinCommand(byte[] pBytes) {
		// Nothing is sent when the link is detached; I/O errors are printed, not reported to the
		// caller.
		if (mDownLink.isAttached()) {
			try {
				mDownLink.send(pBytes);				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Writes a command to device. The result of command will be returned by the
	 * method.
	 * 
	 * @param pCmd
	 *            the command to write.
	 * @return the command written or null if the link is not attached.
	 */
	public FCmdObject writeCrcCommand(String pCmd) {
		// The true flag is passed through to the handler unchanged.
		if (mDownLink.isAttached())
			return mConfigModule.writeCrcCommand(mDownLink,
					pCmd, true);
		return null;
	}

}
