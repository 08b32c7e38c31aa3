/*
 * Session handler for the UDP client port: after the base handler's close handling, it calls
 * closePort() on the port for every closed session, including those ended when stop() disposes the
 * connector.
 */
package de.jallefen.plugins.port.net.udp;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.FNetSessionHandler;

import org.apache.mina.core.session.IoSession;

public class FUdpClientSessionHandler extends FNetSessionHandler {
    FLogger mLogger = FLoggerFactory.getLogger(getClass());
    
    public FUdpClientSessionHandler(FNetPort pPort) {
        super(pPort);
    }
    
    @Override
    public void sessionClosed(IoSession pSession) throws Exception {
        super.sessionClosed(pSession);
        this.mNetPort.closePort();
    }
}
