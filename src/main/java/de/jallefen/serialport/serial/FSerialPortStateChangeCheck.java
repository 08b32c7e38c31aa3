/*
 * Polls a serial port on a background thread and passes modem-line, line-error, ring and
 * receive/transmit activity to registered listeners. setPort interrupts the running thread and,
 * for a non-null port, starts a new one. Each pass first ends any Rx/Tx activity flagged in the
 * previous pass and clears the port's markers, then, while the port is open, checkPort reads the
 * signals and raises events, and finally waits one interval. When the loop ends, listeners get
 * sigRx(false), sigTx(false) and hasException(false).
 */
package de.jallefen.serialport.serial;

import Serialio.SerialPortLocal;

import de.jallefen.app.EAppPlatform;
import de.jallefen.app.FApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FSerialPortStateChangeCheck implements Runnable {
    /**
     * Milliseconds waited between polling passes, passed to Object.wait in run.
     */
    private static final long DEFAULT_STATECHANGE_INTERVAL = 100L;

    SerialPortLocal mPort;
    /**
     * Listeners are called in the order they were added, and one added twice is called twice.
     */
    List<ISerialPortStateChangeListener> mStateChangeListener;
    private long mStateChangeInterval = DEFAULT_STATECHANGE_INTERVAL;
    private Thread mThread;

    /**
     * Set by checkPort when activity was seen, so the next pass sends the matching false signal
     * and activity shows as a pulse of about one interval.
     */
    boolean mRx = false;
    boolean mTx = false;
    /**
     * Set when checkPort throws, so the next pass reports hasException(true) and ends run.
     */
    boolean mException = false;

    public FSerialPortStateChangeCheck() {

        this.mStateChangeListener = new ArrayList<ISerialPortStateChangeListener>();
        this.mThread = new Thread(this, "FSerialPortStateChangeCheck");
    }

    public void setPort(SerialPortLocal pPort) {

        // Passing the current port, or null when none is set, changes nothing and restarts no
        // thread.
        if (this.mPort == pPort) {

            return;
        }

        if(pPort != null) {

            // The previous port's thread is interrupted, so it ends at its next wait.
            this.mThread.interrupt();
            this.mPort = pPort;
            // A Thread can only be started once, so each new port gets its own thread object.
            this.mThread = new Thread(this, "FSerialPortStateChangeCheck");
            this.mThread.start();
        }

        if (pPort == null) {

            this.mThread.interrupt();
            this.mPort = null;
        }
    }

    public void addStateChangeListener(ISerialPortStateChangeListener pListener) {

        if (pListener != null) {

            this.mStateChangeListener.add(pListener);
        }
    }

    public void removeStateChangeListener(ISerialPortStateChangeListener pListener) {
        if (pListener != null) {
            this.mStateChangeListener.remove(pListener);
        }
    }

    /**
     * Read again before every wait, so a change applies from the next pass. A value of 0 makes
     * wait block until the thread is notified or interrupted, and a negative value makes wait
     * throw IllegalArgumentException.
     */
    public void setStateChangeInterval(long pInterval) {

        this.mStateChangeInterval = pInterval;
    }

    public long getStateChangeInterval() {

        return this.mStateChangeInterval;
    }

    @Override
    public void run() {
        while (this.mThread.isAlive() && !this.mThread.isInterrupted()) {

            if (this.mPort != null) {

                // Check if the last RxCheck was true
                if (this.mRx) {

                    // Example at the default interval: pass n sees a read and sends sigRx(true),
                    // and pass n+1, about 100 ms later, sends sigRx(false) here.
                    this.mRx = false;

                    for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {

                        tListener.sigRx(false);
                    }

                    // Clearing the port's marker means the next checkPort reports only reads made
                    // after this point.
                    this.mPort.clearReadSinceRxBufCheck();
                }

                if (mException) {

                    mException = false;

                    for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {

                        tListener.hasException(true);
                    }

                    // Returning here skips the reset at the end of run, so listeners keep the
                    // exception state set to true.
                    return;
                }

                // Check if the last TxCheck was true
                if (this.mTx) {

                    this.mTx = false;

                    for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {

                        tListener.sigTx(false);
                    }

                    this.mPort.clearSendSinceTxBufEmpty();
                }

                // While the port is closed, pending pulses are still ended but no new events are
                // read.
                if (this.mPort.isOpen()) {

                    // Check parameters
                    try {

                        this.checkPort();

                    } catch (IOException e) {

                        try {

                            mException = true;

                            // Raise an exception
                            throw new IOException();

                        } catch (IOException e1) {

                            mException = true;

                            e1.printStackTrace();
                        }
                    }
                }
            }

            // Object.wait needs the object's monitor. An interrupt makes wait throw, which leaves
            // the loop through the reset below.
            synchronized (this.mThread) {

                try {
                    this.mThread.wait(this.mStateChangeInterval);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        // Reached through the break or the loop condition. It clears the flags and turns every
        // listener state off.
        this.mRx = false;
        this.mTx = false;
        this.mException = false;

        // Reset all states during a interrupt
        for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
            tListener.sigRx(false);
        }
        for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
            tListener.sigTx(false);
        }
        for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
            tListener.hasException(false);
        }
    }

    // Check the Serial Port
    private void checkPort() throws IOException {

        EAppPlatform tPlatform = FApp.getPlatform();

        // Check flanks of a DSR
        if (this.mPort.sigDSR()) {

            for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
                tListener.sigDSR();
            }
        }

        // Check flanks of a CTS
        if (this.mPort.sigCTS()) {

            for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
                tListener.sigCTS();
            }
        }

        // Check flanks of a CD
        if (this.mPort.sigCD()) {

            for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
                tListener.sigCD();
            }
        }

        // Overflow, framing, overrun, parity and break checks run only on platforms other than OSX
        // and Linux.
        if (tPlatform != EAppPlatform.OSX && tPlatform != EAppPlatform.LINUX) {
            // Check FIFO overflow
            if (this.mPort.rxOverflow()) {

                for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
                    tListener.sigRxOverflow();
                }
            }

            // Check flanks of a Framing Error
            if (this.mPort.sigFrameErr()) {

                for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
                    tListener.sigFrameErr();
                }
            }

            // Check flanks of a overflow
            if (this.mPort.sigOverrun()) {

                for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
                    tListener.sigOverrun();
                }
            }

            // Check flanks of a parity error
            if (this.mPort.sigParityErr()) {

                for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
                    tListener.sigParityErr();
                }
            }

            // Check flanks of a break
            if (this.mPort.sigBreak()) {

                for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
                    tListener.sigBreak();
                }
            }

        }

        // Ring is not checked on OSX
        if (tPlatform != EAppPlatform.OSX) {

            // Check flanks of a ring
            if (this.mPort.sigRing()) {

                for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {
                    tListener.sigRing();
                }
            }
        }

        // Check read since the last check
        if (this.mPort.readSinceRxBufCheck()) {

            for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {

                // The flag is set inside the listener loop. With no listeners it stays false, so
                // run never clears the port's read marker.
                this.mRx = true;

                tListener.sigRx(true);
            }
        }

        // Check send since the last check
        if (this.mPort.sendSinceTxBufEmpty()) {

            for (ISerialPortStateChangeListener tListener : this.mStateChangeListener) {

                this.mTx = true;

                tListener.sigTx(true);
            }
        }
    }
}
