package de.jallefen.module.deviceserver.session;

/** Session Listener Interface
 */

public interface ISessionListener
{
    /**************************************************************************
     *  at adding session
     *************************************/
    public void sessionAdded(final FAbstractServerSession pSession);
    /**************************************************************************
     *  at deleting session
     *************************************/
    public void sessionRemoved(final FAbstractServerSession pSession);
    /**************************************************************************
     *  at replacing session
     *************************************/
    public void sessionReplaced(final FAbstractServerSession pSession);
}
