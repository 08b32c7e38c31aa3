/*
 * Polls a serial port on a background thread and broadcasts line and error conditions to
 * registered listeners. setPort starts a new polling thread for each new port. Each pass of run
 * checks DSR, CTS and CD, plus overflow, framing, overrun, parity, break and ring depending on the
 * platform, and calls the matching listener method for every flag that is set; it then waits for
 * the interval. Receive and transmit activity are reported as sigRx or sigTx with true and
 * switched back to false on the following pass. When the loop ends, both are reset to false.
 */
package de.jallefen.serialport;

import Serialio.SerialPortLocal;

import de.jallefen.app.EAppPlatform;
import de.jallefen.app.FApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FSerialPortStateChangeCheck implements Runnable
{
    /**
     * Default pause between polls, in milliseconds, as passed to Object.wait.
     */
    private final static long                          DEFAULT_STATECHANGE_INTERVAL = 100l;
    /**
     * Read by the polling thread on every pass. While it is null, a pass skips all checks but
     * still waits.
     */
    SerialPortLocal                                      mPort;
    /**
     * Plain ArrayList that the polling thread iterates while add and remove may run on other
     * threads. null is never added.
     */
    List<ISerialPortStateChangeListener>               mStateChangeListener;
    private long                                       mStateChangeInterval         = DEFAULT_STATECHANGE_INTERVAL;
    /**
     * Set when a pass has reported activity to listeners. The next pass uses it to send the
     * matching false and to clear the port's activity flag.
     */
    boolean                                            mRx                          = false;
    boolean                                            mTx                          = false;

    /**
     * The loop condition and the wait in run both read this field rather than the running thread,
     * so they refer to the thread most recently created by setPort.
     */
    private Thread                                     mThread;

    public FSerialPortStateChangeCheck()
    {
        mStateChangeListener = new ArrayList<ISerialPortStateChangeListener>();
        mThread = new Thread(this, "FSerialPortStateChangeCheck");
    }

    /**
     * Setting a new port starts a fresh polling thread; clearing it interrupts the current one.
     * When one port replaces another, the old thread is interrupted and ends at its next wait.
     */
    public void setPort(SerialPortLocal pPort)
    {
        // The same port, including null to null, leaves the current thread untouched.
        if (mPort == pPort)
        {
            return;
        }
        if (pPort != null)
        {
            // The old thread is interrupted before mThread is replaced, because afterwards this
            // field no longer reaches it.
            mThread.interrupt();
            mPort = pPort;

            mThread = new Thread(this, "FSerialPortStateChangeCheck");
            mThread.start();
        }
        if (pPort == null)
        {
            // Interrupting ends run, which then reports sigRx(false) and sigTx(false) to every
            // listener.
            mThread.interrupt();
            mPort = null;
        }
    }

    public void addStateChangeListener(ISerialPortStateChangeListener pListener)
    {
        if (pListener != null)
        {
            mStateChangeListener.add(pListener);
        }
    }

    public void removeStateChangeListener(ISerialPortStateChangeListener pListener)
    {
        if (pListener != null)
        {
            mStateChangeListener.remove(pListener);
        }
    }

    /**
     * Milliseconds passed to Object.wait. The value is read again on every pass, so a change
     * applies from the next wait.
     */
    public void setStateChangeInterval(long pInterval)
    {
        mStateChangeInterval = pInterval;
    }

    public long getStateChangeInterval()
    {
        return mStateChangeInterval;
    }

    @Override
    public void run()
    {
        // The platform is read once per thread and decides below which of the port's checks are
        // queried.
        EAppPlatform tPlatform = FApp.getPlatform();

        while (mThread.isAlive() && !mThread.isInterrupted())
        {
            if (mPort != null)
            {
                // Second half of an activity pulse: activity found on the previous pass is
                // reported as ended, and the port's flag is cleared so the next check sees only
                // new traffic.
                if (mRx == true)
                {
                    mRx = false;
                    for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                    {
                        tListener.sigRx(false);
                    }
                    mPort.clearReadSinceRxBufCheck();
                }
                if (mTx == true)
                {
                    mTx = false;
                    for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                    {
                        tListener.sigTx(false);
                    }
                    mPort.clearSendSinceTxBufEmpty();
                }
                // Checks run only while the port is open; a closed port still loops and waits.
                // Each check has its own try block, so an IOException on one signal does not skip
                // the others.
                if (mPort.isOpen())
                {
                    try
                    {
                        // Listeners are called on every pass while DSR is set, not only when it
                        // changes. At the default 100 ms that is about ten calls a second.
                        if (mPort.sigDSR())
                        {
                            for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                            {
                                tListener.sigDSR();
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        if (mPort.sigCTS())
                        {
                            for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                            {
                                tListener.sigCTS();
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        if (mPort.sigCD())
                        {
                            for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                            {
                                tListener.sigCD();
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // Listeners on OSX and LINUX never receive these five calls.
                    if (tPlatform != EAppPlatform.OSX && tPlatform != EAppPlatform.LINUX)
                    {
                        try
                        {
                            if (mPort.rxOverflow())
                            {
                                for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                                {
                                    tListener.sigRxOverflow();
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                        try
                        {
                            if (mPort.sigFrameErr())
                            {
                                for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                                {
                                    tListener.sigFrameErr();
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            if (mPort.sigOverrun())
                            {
                                for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                                {
                                    tListener.sigOverrun();
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            if (mPort.sigParityErr())
                            {
                                for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                                {
                                    tListener.sigParityErr();
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            if (mPort.sigBreak())
                            {
                                for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                                {
                                    tListener.sigBreak();
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    try
                    {
                        // Ring is still queried on LINUX, unlike the five checks above.
                        if (tPlatform != EAppPlatform.OSX)
                        {
                            if (mPort.sigRing())
                            {
                                for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                                {
                                    tListener.sigRing();
                                }
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // mRx is set inside the listener loop. With no listeners registered it stays
                    // false, so the port's read flag is not cleared on the next pass.
                    if (mPort.readSinceRxBufCheck())
                    {
                        for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                        {
                            mRx = true;
                            tListener.sigRx(true);
                        }
                    }
                    // Same pattern for transmit activity, which is cleared through
                    // clearSendSinceTxBufEmpty on the next pass.
                    if (mPort.sendSinceTxBufEmpty())
                    {
                        for (ISerialPortStateChangeListener tListener : mStateChangeListener)
                        {
                            mTx = true;
                            tListener.sigTx(true);
                        }
                    }
                }
            }

            // Waits on the thread object's monitor. Nothing in this class notifies it, so the
            // pause ends on timeout or interrupt.
            synchronized (mThread)
            {
                try
                {
                    mThread.wait(mStateChangeInterval);
                }
                catch (InterruptedException tE)
                {
                    // An interrupt during the wait ends polling. Breaking instead of retrying is
                    // what lets setPort's interrupt stop the old thread.
                    break;
                }
            }
        }
        // Final reset, so listeners are not left in the active state after polling stops, however
        // the loop ended.
        mRx = false;
        mTx = false;
        for (ISerialPortStateChangeListener tListener : mStateChangeListener)
        {
            tListener.sigRx(false);
        }
        for (ISerialPortStateChangeListener tListener : mStateChangeListener)
        {
            tListener.sigTx(false);
        }
    }
}
