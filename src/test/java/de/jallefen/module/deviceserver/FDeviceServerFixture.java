/*
 * Provides a running device server for the tests. The constructor starts an FDeviceStandIn device
 * on a free TCP port, builds the Spring context through FDeviceServerExample, and logs that device
 * in as IMEI. login wraps a host and port in an FDeviceConnection, registers it with the
 * FServerSessionManager bean and remembers how to close it. loginScripted instead serves a
 * loopback socket from a thread that plays a silent or always-erroring device. close releases the
 * sessions and sockets in the order they were added, then stops the device, then closes the
 * context.
 */
package de.jallefen.module.deviceserver;

import de.jallefen.module.deviceserver.session.FServerSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.device.FDeviceStandIn;
import stubs.deviceserver.FDeviceConnection;

/**
 * The device server's services in the Spring context FDeviceServerExample builds, over a resource
 * folder, with a device stand-in logged in as IMEI.
 */
public class FDeviceServerFixture implements AutoCloseable {

	/**
	 * Other tests add small offsets to this number for their extra devices, so their sessions stay
	 * apart.
	 */
	public static final long IMEI = 350000000000001L;

	public final FDeviceStandIn mDevice = new FDeviceStandIn("FOX3-3G");

	public final AnnotationConfigApplicationContext mContext;

	private final List<AutoCloseable> mClosers = new ArrayList<>();

	public FDeviceServerFixture(Path pResourceFolder) throws IOException {
		// Port 0 lets the system pick a free port, and the port actually bound is what login uses.
		int tPort = mDevice.startTcp(0);
		mContext = FDeviceServerExample.createContext(pResourceFolder.toString());
		login(IMEI, tPort);
	}

	/**
	 * Spring's getBean throws when no bean, or more than one, matches the class.
	 */
	public <T> T get(Class<T> pClass) {
		return mContext.getBean(pClass);
	}

	/**
	 * Logs in the device on 127.0.0.1:pPort as pImei.
	 */
	public FDeviceConnection login(long pImei, int pPort) throws IOException {
		FDeviceConnection tSession = new FDeviceConnection(pImei, "127.0.0.1", pPort);
		// Registered before the hand-over to the session manager, so close() still closes the
		// connection if that hand-over throws.
		mClosers.add(tSession::close);
		get(FServerSessionManager.class).addServerSession(tSession);
		return tSession;
	}

	/**
	 * Logs in, as pImei, a device that answers no command (pError false) or every PFAL command
	 * with $ERROR.
	 */
	public FDeviceConnection loginScripted(long pImei, boolean pError) throws IOException {
		// Port 0, a backlog of 1 and the loopback address, since only the single login below ever
		// connects.
		ServerSocket tServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		mClosers.add(tServer);
		Thread tDevice = new Thread(() -> {
			// Accepts exactly one connection; the try block closes the socket when the loop ends.
			try (Socket tSocket = tServer.accept()) {
				BufferedReader tIn = new BufferedReader(new InputStreamReader(tSocket.getInputStream(), StandardCharsets.ISO_8859_1));
				OutputStream tOut = tSocket.getOutputStream();
				String tLine;
				// ISO-8859-1 maps each byte to one char. The loop ends when the peer closes, or
				// with an IOException when close() closes the server socket.
				while ((tLine = tIn.readLine()) != null) {
					if (pError && tLine.startsWith("$PFAL:ID")) {
						// "$PFAL:ID" is 8 chars long, so "$PFAL:ID12,Cnf.get,X" yields "12", the
						// id the reply must echo.
						String tId = tLine.substring(8, tLine.indexOf(','));
						tOut.write(("$<cmd>\r\n$ERROR\r\n$<end:" + tId + ">\r\n").getBytes(StandardCharsets.ISO_8859_1));
					}
				}
			} catch (IOException e) {
				// closed
			}
		});
		// Daemon, so a thread blocked in accept or readLine never keeps the JVM alive.
		tDevice.setDaemon(true);
		tDevice.start();
		return login(pImei, tServer.getLocalPort());
	}

	@Override
	public void close() throws Exception {
		for (AutoCloseable tCloser : mClosers) {
			tCloser.close();
		}
		mDevice.stop();
		mContext.close();
	}
}
