package de.jallefen.plugins.firmware2;

import de.jallefen.serialport.FException;
import de.jallefen.serialport.FLink;
import de.jallefen.module.deviceserver.command.FCommandException;
import de.jallefen.module.deviceserver.command.ICommand;
import de.jallefen.module.deviceserver.session.FAbstractSession;

import java.util.Random;

public class FLinkSession extends FAbstractSession {

	/**
	 * The link.
	 */
	private FLink mLink;

	/**
	 * The key of this session.
	 */
	private final Long mSessionKey = new Random().nextLong();

	/**
	 * Instantiates a new link session.
	 * 
	 * @param pLink
	 *            the link to use.
	 */
	public FLinkSession(FLink pLink) {
		this.mLink = pLink;
	}

	/**
	 * Returns the link.
	 * 
	 * @return the link object.
	 */
	public final synchronized FLink getLink() {
		return mLink;
	}

	/**
	 * Sets the link.
	 * 
	 * @param pLink
	 *            the new link.
	 */
	public final synchronized void setLink(FLink pLink) {
		this.mLink = pLink;
	}

	/**
	 * Sends a command over the link.
	 * 
	 * @see de.jallefen.module.deviceserver.session.FAbstractSession#send(de.jallefen.module.deviceserver.command.ICommand)
	 */
	@Override
	public void send(ICommand pCmd) throws FException {
		// Checked before the base send so an unattached link fails without touching session state.
		if (!this.mLink.isAttached()) {
			throw new FCommandException("The link is not connected.");
		}

		try {
			// Base class handles the command first; any failure there or on the link is wrapped as
			// FCommandException.
			super.send(pCmd);
			this.mLink.send(pCmd.getCommandData());
		} catch (Exception pE) {
			throw new FCommandException("Error occured while sending data ... ",
					pE);
		}
	}

	@Override
	public void send(byte[] pBytes) throws FCommandException {
		if (!this.mLink.isAttached()) {
			throw new FCommandException("The link is not connected.");
		}

		try {
			this.mLink.send(pBytes);
		} catch (Exception pE) {
			throw new FCommandException("Error occured while sending data ... ",
					pE);
		}
	}

	@Override
	public String toString() {
		// Null-safe so the session can be printed before a link is set.
		if (this.mLink != null) {
			return this.mLink.getCaption();
		}

		return "Link session without link";
	}

	@Override
	public Long getSessionKey() {
		// A random key drawn once, so every call on the same session returns the same key.
		return mSessionKey;
	}
}
