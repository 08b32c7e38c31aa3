package de.jallefen.plugins.port;

/**
 * Callbacks for the connection state, errors and traffic totals of a port.
 */
public interface IPortListener {

   /**
    * Both connection callbacks pass the port, so one listener can serve several ports.
    */
   public void portConnected( FAbstractPort pPort );

   public void portDisconnected( FAbstractPort pPort );

   public void portException( FAbstractPort pPort, Throwable pThrowable );

   public void dataSent( long pDataAmount );

   public void dataReceived( long pDataAmount );
}
