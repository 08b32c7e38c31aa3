package de.jallefen.plugins.port.net.ssh;

import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.IPortListener;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.FNetPortException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.keyverifier.DefaultKnownHostsServerKeyVerifier;
import org.apache.sshd.client.keyverifier.RejectAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.SttySupport;
import org.apache.sshd.common.session.SessionHeartbeatController;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;

public class FSSHPortForwardClient extends FNetPort implements Runnable
 {
  /**
   * Read thread reference, cleared by run when it ends on an I/O error.
   */
  public Thread mThread;
  /**
   * Volatile so a stop request made on another thread is seen by the read loop.
   */
  public volatile boolean mStopThread;

  /**
   * Cumulative byte totals passed to listeners; this class only ever adds to them.
   */
  long mSentDataCount     = 0;
  long mReceivedDataCount = 0;
  
  private String mUsername;
  private String mPassword;
  private String mURL;
  private int    mPort;
  /**
   * One number serves both as the port bound on the server and as the target port on this machine.
   */
  private int    mRemotePort;
  private OutputStream mSSHOutputStream;
  private InputStream  mSSHInputStream;
  private SshClient    mClient;
  private ClientSession mSession;
  private ChannelShell mChannel;
  
  @Override
  public boolean openPort() throws Exception
   {
      FLoggerFactory.getLogger(getClass()).debug("Port openPort()");
      FSSHPortForwardSettings tSettings = (FSSHPortForwardSettings)getSettings();
      if( tSettings.getAddress() == null || tSettings.getAddress() == "" )
          throw new FNetPortException("Server address can't be empty");

      if( tSettings.getPortNumber() == 0)
          throw new FNetPortException("Server port can't be zero");
      
      if( tSettings.getRemotePortNumber() == 0)
          throw new FNetPortException("Remote Port port can't be zero");

      if( tSettings.getUser() == null || tSettings.getUser() == "" )
          throw new FNetPortException("User can't be empty");


      mUsername   = tSettings.getUser();
      mPassword   = tSettings.getPass();
      mURL        = tSettings.getAddress();
      mPort       = tSettings.getPortNumber();
      mRemotePort = tSettings.getRemotePortNumber();
      String tName = mUsername + "@" + mURL + ":" + mRemotePort;
      if (!tName.toLowerCase().startsWith(getProtocolType()))
      {
          tName = getProtocolType() + tName;
      }
      portCreate(tName);
      try
       {
          // On any exception the half-open state is torn down by stop and portDisconnect, and the
          // caller sees false instead of the exception.
          portConnect();
       }
      catch (Exception e1)
       {
          FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
          stop();
          portDisconnect();
          return false;
       }
      // The result comes from portIsConnected, not from the absence of an exception.
      return portIsConnected();
   }

  @Override
  public synchronized void start() throws Exception
   {
      FLoggerFactory.getLogger(getClass()).debug("Port start()");
      FSSHPortForwardSettings tSettings = (FSSHPortForwardSettings)getSettings();
      mUsername = tSettings.getUser();
      mPassword = tSettings.getPass();
      mURL      = tSettings.getAddress();
      mPort     = tSettings.getPortNumber();
      mRemotePort = tSettings.getRemotePortNumber();
      String tName = mUsername + "@" + mURL;
      if (!tName.toLowerCase().startsWith(getProtocolType()))
      {
          tName = getProtocolType() + tName;
      }
      // Get Pty type
	  SttySupport.parsePtyModes("stty");
      // Create client
      mClient = SshClient.setUpDefaultClient();
      // Host keys missing from the known hosts file go to the reject-all verifier, which refuses
      // the connection.
      mClient.setServerKeyVerifier(new DefaultKnownHostsServerKeyVerifier(RejectAllServerKeyVerifier.INSTANCE));
      // The client's default filter refuses every forwarded connection the server opens.
      mClient.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
	  mClient.start();

	  // This holds 10000 milliseconds (10 s), the wait of connect and auth.
	  long tDefaultTimeoutMillis = 10*1000;

    // verify throws if connecting fails or takes longer than the wait, so start aborts before any
    // forwarding is requested.
    mSession = mClient.connect(mUsername, mURL, mPort)
		.verify(tDefaultTimeoutMillis).getSession();
    // Only a password identity is registered for authentication.
    mSession.addPasswordIdentity(mPassword);
    mSession.auth().verify(tDefaultTimeoutMillis, TimeUnit.MILLISECONDS);

    // Heartbeat interval is 10000 - 1000 = 9000 milliseconds.
    mSession.setSessionHeartbeat(SessionHeartbeatController.HeartbeatType.IGNORE, Duration.ofMillis(tDefaultTimeoutMillis - 1000));

    try
    {
    	// Binds mRemotePort on the server side and forwards it to the same port number on this
    	// machine (127.0.0.1). A failure is printed and passed on to the caller.
    	mSession.createRemotePortForwardingTracker(new SshdSocketAddress(mRemotePort), new SshdSocketAddress(SshdSocketAddress.LOCALHOST_IPV4, mRemotePort));
    }
    catch( Exception e ){e.printStackTrace(); throw e;}

    // No channel is created here, so mChannel, mSSHInputStream and mSSHOutputStream stay null:
    // consume() then only logs, and no read thread is started.
    if (mSSHInputStream != null)
    synchronized (this)
		{
		  // Resetting the flag allows the loop to run again after an earlier stop.
		  mStopThread = false;
			mThread = new Thread(this, "SSH_READ_THREAD");
			mThread.start();
		}


     }

  @Override
  public synchronized void stop() throws Exception
   {
    FLoggerFactory.getLogger(getClass()).debug("Port stop()");
    // Raised before closing anything, so a running read loop stops at its next check.
    mStopThread = true;
    try
		{
		  // Close errors are printed, not thrown; stopping the client closes its sessions, which
		  // ends the forwarding too.
		  closePort();
			if( mChannel != null )
				mChannel.close();
			if( mClient != null )
				mClient.stop();
		}
		catch( Exception e ){e.printStackTrace();}
   }
  
  @Override
public SocketAddress getAddress()
{
	// The address lives in the settings; setAddress does nothing with its argument.
	return null;
}
  
	@Override
	public void setAddress(SocketAddress pAddress)
	{
	}

	@Override
	public String getProtocolType()
	{
		
		return "ssh://";
	}
	
	@Override
	  public EPortTypes getPortType()
	   {
	      // Port type that marks this client as the forwarding variant rather than the shell
	      // client.
	      return EPortTypes.SSH_PORT;
	   }
	
	@Override
	  public void consume(IoBuffer pBytes)
	   {
	      FLoggerFactory.getLogger(getClass()).debug("consume()" + pBytes.getHexDump());
	      try
         {
            if (mSSHOutputStream != null)
            {
               // Sends the bytes from position to limit; for example, position 2 and limit 7 send
               // 5 bytes. A backed array is written in place without moving the buffer, otherwise
               // get copies the bytes and advances the position to the limit.
               final int tPos = pBytes.position();
               final int tLim = pBytes.limit();
               int tCnt;
               tCnt = tLim - tPos;
               if (pBytes.hasArray())
               {
            	  mSSHOutputStream.write(pBytes.array(), pBytes.arrayOffset() + tPos, tCnt);
               }
               else
               {
                  final byte[] tBytes = new byte[tLim - tPos];
                  pBytes.get(tBytes);
                  mSSHOutputStream.write(tBytes);
               }					
               // Flushed so each call's bytes leave at once; the listeners then get the new
               // running total.
               mSSHOutputStream.flush();
               mSentDataCount += tCnt;
               for (IPortListener tListener : this.mListeners)
               {
                    tListener.dataSent(mSentDataCount);
               }
            }
            else
            {
                FLoggerFactory.getLogger(getClass()).debug("consume() output stream == null");
            }
         }
         catch (Exception e2)
         {
             // Failures are only logged and printed; consume never throws to its caller.
             FLoggerFactory.getLogger(getClass()).error("Exception occured: {e2}", e2);
             e2.printStackTrace();
             
         }
	  }
	
	/**
	 * Polls until stopped; an I/O error ends the thread.
	 */
	@Override
	  public void run()
	   {
			// A read happens only when available() reports bytes, and the buffer is resized to
			// that count; for example, 120 waiting bytes make a 120-byte buffer, and the bytes
			// actually read are copied into an exact-length array. Each chunk is followed by a
			// 1000 ms sleep.
			int tByteCount  = 0;
			byte[] tBuffer  = new byte[1024];
			int tAvail = 0;
			 while (!this.mStopThread)
			  {
				    try
			           {
				    	  tAvail = mSSHInputStream.available();
				    	if (tAvail > 0)
				    	{ 
				    		tBuffer = new byte[tAvail]; 
				              tByteCount = mSSHInputStream.read(tBuffer);
				              // A count of -1 marks end of stream and is turned into an
				              // EOFException so the IOException path ends the thread.
				              if (tByteCount < 0)
				              {
				                 throw new EOFException();
				              }
				              mReceivedDataCount += tByteCount;
				              for (final IPortListener listener : this.mListeners)
				              {
				                 listener.dataReceived(mReceivedDataCount);
				              }
				              final byte[] tBytes = new byte[tByteCount];
				              System.arraycopy(tBuffer, 0, tBytes, 0, tByteCount);
				              // Bytes read while a stop is in progress are counted but not
				              // forwarded.
				              if (!this.mStopThread)
				              {
				                 getUpLink().send(tBytes);
				              }
				              Thread.sleep(1000);
				    	}
				       }
			         catch (final IOException e)
			          {
			           try
						{
							// Errors are logged only when no stop was requested, so a deliberate
							// close ends the thread quietly.
							if (!this.mStopThread)
				            {
				               FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e);
				               this.mThread = null;
				            }
						} catch (Exception e2)
						{
							FLoggerFactory.getLogger(getClass()).error("Exception occured: {e2}", e2);
							e2.printStackTrace();
						}
			           // Clears the thread reference and wakes waiters under the lock before
			           // returning.
			           synchronized (this)
			            {
			               this.mThread = null;
			               this.notifyAll();
			            }
			            return;
			          } catch (InterruptedException e) {
			        	// An interrupted sleep is printed and polling continues; the stop flag
			        	// alone ends the loop.
			        	e.printStackTrace();
			          }
			  }
			}
 }
