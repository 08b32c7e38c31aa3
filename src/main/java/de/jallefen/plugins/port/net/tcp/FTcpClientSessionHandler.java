package de.jallefen.plugins.port.net.tcp;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.FNetSessionHandler;

import org.apache.mina.core.session.IoSession;

/**
 * Session handler for the TCP client port that closes the owning port whenever its session ends.
 */
public class FTcpClientSessionHandler extends FNetSessionHandler {
    FLogger mLogger = FLoggerFactory.getLogger(getClass());
    
    public FTcpClientSessionHandler(FNetPort pPort) {
        super(pPort);
    }
    
    @Override
    public void sessionClosed(IoSession pSession) throws Exception {
        super.sessionClosed(pSession);
        // Runs after the base handler so the port is closed only once the base session cleanup is
        // done. A session closed by stop() disposing its connector may end after a new start(), so
        // only a session the other side closed closes the port.
        if (!pSession.getService().isDisposing()) this.mNetPort.closePort();
    }
}
