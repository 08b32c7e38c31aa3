/*
 * Passes a session on only when its remote IP address is in a set filled by addAddress; any other
 * session is closed on creation. Host names are resolved when they are added, and a name that
 * fails to resolve is logged rather than thrown. Reads and writes of the set lock on the set
 * itself.
 */
package de.jallefen.net.mina.filter;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;

public class WhiteListFilter extends IoFilterAdapter {

	private FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private Set<InetAddress> mWhiteList = new HashSet<InetAddress>();
	
	public WhiteListFilter() {
		super();
	}
	
	public void addAddress(final String pAddress) {
		try {
			synchronized(mWhiteList) {
				mWhiteList.add(InetAddress.getByName(pAddress));
			}
		} catch(final UnknownHostException e) {
			mLogger.error("Address could not be added to whitelist.", e);
		}
	}
			
	@Override
	public void sessionCreated(final IoFilter.NextFilter pFilter, final IoSession pSession) {
		// A null or already disconnected session is neither passed on nor closed.
		if(pSession == null || !pSession.isConnected()) {
			return;
		}
		
		if(allowConnection(pSession)) {
			pFilter.sessionCreated(pSession);
		} else {
			pSession.close(true);
		}
	}
	
	protected boolean allowConnection(final IoSession pSession) {
		synchronized(mWhiteList) {
			if(pSession == null) {
				return false;
			}
		
			final SocketAddress tSocketAddress = pSession.getRemoteAddress();
			// Remote addresses that are not IP socket addresses are rejected.
			if(!(tSocketAddress instanceof InetSocketAddress)) {
				return false;
			}
		
			// Only the address is compared, so any port of a listed host passes.
			final InetAddress tInetAddress = ((InetSocketAddress)tSocketAddress).getAddress();
		
			return mWhiteList.contains(tInetAddress);
		}
	}
	
}
