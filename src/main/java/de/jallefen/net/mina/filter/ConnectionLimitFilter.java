/*
 * Keeps an atomic count of sessions that rises when a session is created and falls when one is
 * closed. When the count exceeds the limit, a newly created session is closed instead of being
 * passed down the chain. The limit and the current count are exposed as managed attributes through
 * Spring's JMX annotations.
 */
package de.jallefen.net.mina.filter;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(
		objectName="TcpServer:name=connectionLimiter",
		description="Connection limit filter")
public class ConnectionLimitFilter extends IoFilterAdapter {

	/**
	 * A negative value disables the limit, because blockConnection needs a limit of at least 0; a
	 * limit of 0 blocks every session.
	 */
	private int mMaxConnections = -1;
	
	private final AtomicInteger mOpenConnections = new AtomicInteger();
		
	public ConnectionLimitFilter() { }
	
	public ConnectionLimitFilter(int pMaxConnections) {
		this();
		
		setMaxConnections(pMaxConnections);
	}
	
	@ManagedAttribute(
			description="Maximum allowed concurrent server connections")
	public synchronized void setMaxConnections(int pMaxConnections) {
		mMaxConnections = pMaxConnections;
	}
	
	@ManagedAttribute(
			description="Maximum allowed concurrent server connections")
	public int getMaxConnections() {
		return mMaxConnections;
	}
	
	@ManagedAttribute(
			description="Currently active server connections")
	public int getOpenedConnections() {
		return mOpenConnections.get();
	}
	
	
	@Override
	public void sessionCreated(IoFilter.NextFilter pFilter, IoSession pSession) {
		// The count already includes the new session when it is checked, hence the strict
		// comparison: with a limit of 2, the third session raises the count to 3 and is closed.
		// Only sessionClosed lowers the count again.
		mOpenConnections.incrementAndGet();
		
		if(!blockConnection()) {
			pFilter.sessionCreated(pSession);
		} else {
			closeSession(pSession);
		}
	}
	
	@Override
	public void sessionClosed(IoFilter.NextFilter pFilter, IoSession pSession) throws Exception {
		mOpenConnections.decrementAndGet();
		pFilter.sessionClosed(pSession);
	}
	
	protected void closeSession(IoSession pSession) {
		if(pSession != null) {
			pSession.close(true);
		}
	}
	
	protected boolean blockConnection() {
		return ((mMaxConnections >= 0) && (mOpenConnections.get() > mMaxConnections));
	}
	
}
