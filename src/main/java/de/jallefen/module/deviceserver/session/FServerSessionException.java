/*
 * Exception for server session failures. It holds no state of its own and passes the message, and
 * the cause if one is given, straight to FDeviceServerException.
 */
package de.jallefen.module.deviceserver.session;

import de.jallefen.module.deviceserver.FDeviceServerException;

/** Server Session Exception
 */
public class FServerSessionException
extends FDeviceServerException
{
    private static final long serialVersionUID = 8855483502693446690L;
    
    public FServerSessionException(final String pMessage)
    {
        super(pMessage);
    }
    
    public FServerSessionException(final String    pMessage,
            final Throwable pCause)
    {
        super(pMessage, pCause);
    }
    
}
