package de.jallefen.plugins;

import de.jallefen.serialport.FLink;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import stubs.device.FDeviceStandIn;

/**
 * The device stand-in on TCP 127.0.0.1, joined to a view's down link the way a port is: what the
 * device sends comes out of a link attached to the down link, what the view sends goes to the
 * device.
 */
public class FDeviceConnection implements AutoCloseable {

    private final FDeviceStandIn mDevice = new FDeviceStandIn("FOX3-TEST");
    private final Socket mSocket;
    private final FLink mLink;
    private final Thread mReader;

    public FDeviceConnection(FLink pDownLink) throws IOException {
        mSocket = new Socket(InetAddress.getLoopbackAddress(), mDevice.startTcp(0));
        // This timeout bounds the wait for the first answer, so a device that never answers fails
        // the setup after 5 s instead of hanging.
        mSocket.setSoTimeout(5000);
        OutputStream tOut = mSocket.getOutputStream();
        InputStream tIn = mSocket.getInputStream();
        // the first answer tells that the device has taken the connection
        tOut.write("$PFAL,msg.version.complete.ext\r\n".getBytes());
        StringBuilder tAnswer = new StringBuilder();
        int tChar;
        // This reads until the answer's closing "$<end>\r\n" or until the stream ends.
        while (tAnswer.indexOf("$<end>\r\n") < 0 && (tChar = tIn.read()) >= 0) {
            tAnswer.append((char) tChar);
        }
        // The timeout is cleared before the reader starts; a timed-out read throws an IOException,
        // which would end the reader loop.
        mSocket.setSoTimeout(0);
        // What the view sends down its link arrives here, and every chunk is written and flushed
        // to the device at once.
        mLink = new FLink(pInput -> {
            byte[] tBytes = new byte[pInput.remaining()];
            pInput.get(tBytes);
            tOut.write(tBytes);
            tOut.flush();
        });
        mLink.attach(pDownLink);
        mReader = new Thread(() -> {
            byte[] tBuffer = new byte[1024];
            try {
                int tCount;
                while ((tCount = tIn.read(tBuffer)) >= 0) {
                    mLink.send(tBuffer, 0, tCount);
                }
            } catch (IOException e) {
                // closed
            }
        }, "device connection");
        // As a daemon, a reader still blocked in read never keeps the JVM alive.
        mReader.setDaemon(true);
        mReader.start();
    }

    public FDeviceStandIn getDevice() {
        return mDevice;
    }

    @Override
    public void close() throws Exception {
        // Detaching first means nothing writes to the socket after it closes; closing the socket
        // ends the reader's blocked read.
        mLink.detachAll();
        mSocket.close();
        mDevice.stop();
        mReader.join(2000);
    }
}
