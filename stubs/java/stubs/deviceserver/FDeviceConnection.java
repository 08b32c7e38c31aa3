/*
 * Stand-in for the device server's host side of a device's session (the server that accepts the
 * devices' TCP connections and logs them in by IMEI is not rebuilt here). It connects to a device,
 * the device stand-in on 127.0.0.1, and acts as that device's server session: what the session
 * sends goes out on the connection, and every line the device sends is handed to the session.
 * Log it in with FServerSessionManager.addServerSession.
 */
package stubs.deviceserver;

import de.jallefen.module.deviceserver.command.ICommand;
import de.jallefen.module.deviceserver.session.FAbstractServerSession;
import de.jallefen.serialport.FException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class FDeviceConnection extends FAbstractServerSession {

	private final Socket mSocket;

	private final OutputStream mOut;

	private volatile boolean mConnected = true;

	public FDeviceConnection(long pImei, String pHost, int pPort) throws IOException {
		super(pImei);
		mSocket = new Socket(pHost, pPort);
		mOut = mSocket.getOutputStream();
		BufferedReader tIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.ISO_8859_1));
		Thread tReader = new Thread(() -> {
			try {
				String tLine;
				while ((tLine = tIn.readLine()) != null) {
					lineReceived(tLine);
				}
			} catch (IOException e) {
				// closed
			}
			close();
		}, "FDeviceConnection-" + pImei);
		tReader.setDaemon(true);
		tReader.start();
	}

	@Override
	public void send(ICommand pCmd) throws FException {
		super.send(pCmd);
		send(pCmd.getCommandData());
	}

	@Override
	public synchronized void send(byte[] pBytes) throws FException {
		if (!mConnected) {
			throw new FException("The connection to the device is closed.");
		}
		try {
			mOut.write(pBytes);
			mOut.flush();
		} catch (IOException e) {
			close();
			throw new FException("Cannot send to the device.", e);
		}
	}

	/**
	 * @return false once the device or this side closed the connection.
	 */
	public boolean isConnected() {
		return mConnected;
	}

	public void close() {
		mConnected = false;
		try {
			mSocket.close();
		} catch (IOException e) {
			// closed already
		}
	}
}
