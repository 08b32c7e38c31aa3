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
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.keyverifier.DefaultKnownHostsServerKeyVerifier;
import org.apache.sshd.client.keyverifier.RejectAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.channel.PtyMode;
import org.apache.sshd.common.channel.SttySupport;
import org.apache.sshd.common.session.SessionHeartbeatController;

public class FSSHPortClient extends FNetPort implements Runnable
 {
  /**
   * Read thread created by start; run sets it to null when it ends on an I/O error.
   */
  public Thread mThread;
  /**
   * Volatile so the read thread sees the write made by stop without taking the object lock.
   */
  public volatile boolean mStopThread;

  /**
   * Running totals of bytes written by consume and read by run; listeners always receive the
   * cumulative total, and this class never resets either one.
   */
  long mSentDataCount     = 0;
  long mReceivedDataCount = 0;
  private String mUsername;
  private String mPassword;
  private String mURL;
  private int    mPort;
  private OutputStream mSSHOutputStream;
  private InputStream  mSSHInputStream;
  private SshClient    mClient;
  private ClientSession mSession;
  private ChannelShell mChannel;
  
  @Override
  public boolean openPort() throws Exception
   {
      FLoggerFactory.getLogger(getClass()).debug("Port openPort()");
      FSSHPortSettings tSettings = (FSSHPortSettings)getSettings();
      if( tSettings.getAddress() == null || tSettings.getAddress() == "" )
          throw new FNetPortException("Server address can't be empty");

      if( tSettings.getPortNumber() == 0)
          throw new FNetPortException("Server port can't be zero");

      if( tSettings.getUser() == null || tSettings.getUser() == "" )
          throw new FNetPortException("User can't be empty");


      mUsername = tSettings.getUser();
      mPassword = tSettings.getPass();
      mURL      = tSettings.getAddress();
      mPort     = tSettings.getPortNumber();
      String tName = mUsername + "@" + mURL;
      if (!tName.toLowerCase().startsWith(getProtocolType()))
      {
          tName = getProtocolType() + tName;
      }
      portCreate(tName);
      try
       {
          // Any exception while connecting is logged, and the partly built state is torn down by
          // stop and then portDisconnect, so the caller gets false instead of an exception.
          portConnect();
       }
      catch (Exception e1)
       {
          FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
          stop();
          portDisconnect();
          return false;
       }
      // Success is taken from portIsConnected rather than assumed after portConnect returns.
      return portIsConnected();
   }

  @Override
  public synchronized void start() throws Exception
   {
      FLoggerFactory.getLogger(getClass()).debug("Port start()");
      FSSHPortSettings tSettings = (FSSHPortSettings)getSettings();
      mUsername = tSettings.getUser();
      mPassword = tSettings.getPass();
      mURL      = tSettings.getAddress();
      mPort     = tSettings.getPortNumber();
      String tName = mUsername + "@" + mURL;
      if (!tName.toLowerCase().startsWith(getProtocolType()))
      {
          tName = getProtocolType() + tName;
      }
      // Get Pty type
	  Map<PtyMode, Integer> tty = SttySupport.parsePtyModes("stty");
      // Create client
      mClient = SshClient.setUpDefaultClient();
      // Server keys are checked against the known hosts file; a key not listed there is handed to
      // the reject-all verifier, so the connection to that server fails.
      mClient.setServerKeyVerifier(new DefaultKnownHostsServerKeyVerifier(RejectAllServerKeyVerifier.INSTANCE));
	  mClient.start();

	  // This holds 10000 milliseconds (10 s), the wait of connect, auth and
	  // channel open.
	  long tDefaultTimeoutMillis = 10*1000;

    // verify throws on failure or timeout, so start aborts with an exception before any read
    // thread exists.
    mSession = mClient.connect(mUsername, mURL, mPort)
		.verify(tDefaultTimeoutMillis).getSession();
    // Only a password identity is added; no key identity is registered here.
    mSession.addPasswordIdentity(mPassword);
    mSession.auth().verify(tDefaultTimeoutMillis, TimeUnit.MILLISECONDS);

    // Heartbeat interval is 10000 - 1000 = 9000 milliseconds.
    mSession.setSessionHeartbeat(SessionHeartbeatController.HeartbeatType.IGNORE, Duration.ofMillis(tDefaultTimeoutMillis - 1000));

    // Asking for a "shell" channel yields a ChannelShell, which makes the cast hold.
    mChannel = (ChannelShell) mSession.createChannel("shell");
    // The pty modes must be set before open, because they travel in the pty request that opening
    // the channel sends.
    mChannel.setPtyModes(tty);
    mChannel.open().verify(tDefaultTimeoutMillis, TimeUnit.MILLISECONDS);

    // The inverted output carries what the remote shell prints and is read by run; the inverted
    // input feeds the shell and is written by consume. Both are set before the thread starts, so
    // run never sees them null.
    mSSHInputStream = mChannel.getInvertedOut();
		mSSHOutputStream = mChannel.getInvertedIn();

    synchronized (this)
		{
		  // Clearing the flag lets a start after an earlier stop run the read loop again.
		  mStopThread = false;
			mThread = new Thread(this, "SSH_READ_THREAD");
			mThread.start();
		}
   }

  @Override
  public synchronized void stop() throws Exception
   {
    FLoggerFactory.getLogger(getClass()).debug("Port stop()");
    // Set first so the read thread stops forwarding data and leaves its loop on its next check.
    mStopThread = true;
    try
		{
		  // Errors while closing are only printed, so stop does not throw from them and the client
		  // is still stopped if the channel close succeeds.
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
	// No socket address is kept; host and port come from the settings, and setAddress ignores its
	// argument.
	return null;
}
  
	@Override
	public void setAddress(SocketAddress pAddress)
	{
	}

	@Override
	public String getProtocolType()
	{
		
		// Prefix that openPort and start put in front of the port name.
		return "ssh://";
	}
	
	@Override
	  public EPortTypes getPortType()
	   {
	      return EPortTypes.SSH_CLIENT;
	   }
	
	@Override
	  public void consume(IoBuffer pBytes)
	   {
	      FLoggerFactory.getLogger(getClass()).debug("consume()" + pBytes.getHexDump());
	      try
         {
            if (mSSHOutputStream != null)
            {
               // Only the bytes between position and limit are sent; for example, position 4 and
               // limit 10 send 6 bytes. An array-backed buffer is written straight from its
               // backing array at arrayOffset plus position without moving the position; any other
               // buffer is copied with get, which moves the position to the limit.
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
               // Flushing pushes the bytes onto the channel at once instead of leaving them
               // buffered.
               mSSHOutputStream.flush();
               mSentDataCount += tCnt;
               for (IPortListener tListener : this.mListeners)
               {
                    tListener.dataSent(mSentDataCount);
               }
            }
            else
            {
                // Before start has opened the channel, data is dropped with only a debug message.
                FLoggerFactory.getLogger(getClass()).debug("consume() output stream == null");
            }
         }
         catch (Exception e2)
         {
             // Write errors are logged and printed but not rethrown, so the caller is not told
             // that the send failed.
             FLoggerFactory.getLogger(getClass()).error("Exception occured: {e2}", e2);
             e2.printStackTrace();
             
         }
	  }
	
	@Override
	  public void run()
	   {
			// Polls available() and reads only when bytes are waiting. With 300 bytes pending, the
			// buffer is sized to 300, read returns at most 300, and exactly that many are copied
			// into a fresh array for the up link. After each chunk the thread sleeps 1000 ms.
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
				              // A negative count means end of stream; the EOFException falls into
				              // the IOException handler, which ends the thread.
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
				              // Checked again after reading, so data that arrives during stop is
				              // counted but not passed to the up link.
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
							// The error is logged only when the port was not being stopped, so
							// closing the channel on purpose ends the thread quietly.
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
			           // The reference is cleared and waiters woken under the object lock before
			           // the thread returns.
			           synchronized (this)
			            {
			               this.mThread = null;
			               this.notifyAll();
			            }
			            return;
			          } catch (InterruptedException e) {
			        	e.printStackTrace();
			          }
			  }
			}
	
 }
