/*
 * Stand-in for a tracking device that speaks PFAL (the devices are not rebuilt here). It talks on
 * TCP connections to 127.0.0.1 and on a serial line, e.g. one end of a pseudo-terminal pair made by
 * socat, whose other end the Workbench opens. It answers, as FCommandParser expects,
 *   $PFAL:ID<n>,<cmd>  with  $<cmd>, content lines, $SUCCESS or $ERROR, $<end:<n>>
 *   $PFAL,<cmd>        the same, ended by $<end>
 * for the commands the Workbench sends:
 *   msg.version.complete.ext   -> $Hardware:<the hardware name it was started with>
 *   Cnf.get,<key>              -> $<key>=<value> (GPRS.APN is "internet" at start), $ERROR if unknown
 *   Cnf.set,<key>=<value>      -> keeps the value
 *   Cnf.list                   -> $<key>=<value> for every setting it keeps, sorted by key
 *   Cnf.list,user              -> the same for the settings that differ from their defaults
 *   IO<n>.set=high|low         -> keeps the output state, then reports the outputs IO7..IO4 (first
 *                                 digit IO7) on all links: $GPIOP,00000000,<outputs>,0.0,0.0,0.0*<CS>
 *   Upload.start,<size>,<keep> -> starts assembling a file of that size (keep: 1|0, keep the config)
 *   Upload.data,<offset>,<hex> -> puts the packet's bytes at the offset (the answer's header leaves
 *                                 out the hex)
 *   Upload.end                 -> $Upload:<size>,<CRC-32 as 8 hex digits> of the assembled file
 * A command may end in its checksum "*XY" (the characters between '$' and '*' XORed, two hex
 * digits); with a wrong one the answer is $ERROR.
 * Any other command gets no answer, so the sender runs into its timeout. Every line typed on its
 * standard input (or given to typeLine) goes out on all its links, e.g. NMEA $GPRMC/$GPGGA lines.
 * Also, for the device server's services: <a.b.c>=<value>, a setting whose name has three or more
 * parts, e.g. TCP.Client.TxKey="<key>" or Sys.Security.ServiceMode=on, keeps the value, unquoted.
 * Start: main(--tcp <port>, --serial <port path>, --hardware <name>); port 0 takes any free port.
 */
package stubs.device;

import com.fazecast.jSerialComm.SerialPort;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class FDeviceStandIn {

	private static final Pattern sSetting = Pattern.compile("([A-Za-z]\\w*(?:\\.\\w+){2,})=\"?(.*?)\"?");

	private static final Pattern sIoSet = Pattern.compile("IO(\\d+)\\.set=(high|low)", Pattern.CASE_INSENSITIVE);

	private static final Pattern sUpload = Pattern.compile("Upload\\.(start|data|end)(?:,(\\d{1,9}),([0-9A-F]*))?", Pattern.CASE_INSENSITIVE);

	private final String mHardware;
	private final Map<String, String> mDefaults = Map.of("GPRS.APN", "internet");
	private final Map<String, String> mConfig = new ConcurrentHashMap<>();
	private final Map<Integer, Boolean> mOutputs = new ConcurrentHashMap<>();
	private final List<FDeviceLink> mLinks = new CopyOnWriteArrayList<>();
	private final List<Thread> mThreads = new CopyOnWriteArrayList<>();
	private ServerSocket mServer;
	private byte[] mUpload;
	private volatile boolean mStopped;

	public FDeviceStandIn(String pHardware) {
		mHardware = pHardware;
		mConfig.putAll(mDefaults);
	}

	/**
	 * Accepts TCP connections on 127.0.0.1.
	 *
	 * @return the bound port (the chosen one when pPort is 0)
	 */
	public int startTcp(int pPort) throws IOException {
		mServer = new ServerSocket(pPort, 5, InetAddress.getLoopbackAddress());
		startThread("FDeviceStandIn-accept", () -> {
			while (!mServer.isClosed()) {
				try {
					Socket tSocket = mServer.accept();
					addLink(new FDeviceLink(tSocket.getInputStream(), tSocket.getOutputStream(), tSocket::close));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return mServer.getLocalPort();
	}

	/**
	 * Talks on the serial port at pPortName, e.g. one end of a socat pty pair.
	 */
	public void startSerial(String pPortName) throws IOException {
		SerialPort tPort = SerialPort.getCommPort(pPortName);
		tPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
		if (!tPort.openPort()) {
			throw new IOException("Cannot open serial port " + pPortName);
		}
		InputStream tIn = new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] tByte = new byte[1];
				return read(tByte, 0, 1) < 0 ? -1 : (tByte[0] & 0xFF);
			}

			@Override
			public int read(byte[] pBuffer, int pOffset, int pLength) throws IOException {
				// waits in steps of 100 ms, so stop() is seen
				while (!mStopped && tPort.isOpen()) {
					int tCount = tPort.readBytes(pBuffer, pLength, pOffset);
					if (tCount != 0) {
						return tCount;
					}
				}
				return -1;
			}
		};
		OutputStream tOut = new OutputStream() {
			@Override
			public void write(int pByte) throws IOException {
				write(new byte[] { (byte) pByte }, 0, 1);
			}

			@Override
			public void write(byte[] pBuffer, int pOffset, int pLength) throws IOException {
				if (tPort.writeBytes(pBuffer, pLength, pOffset) != pLength) {
					throw new IOException("Cannot write to serial port " + pPortName);
				}
			}
		};
		addLink(new FDeviceLink(tIn, tOut, tPort::closePort));
	}

	/**
	 * Sends pLine plus CRLF on every link, as if typed on standard input.
	 */
	public void typeLine(String pLine) {
		for (FDeviceLink tLink : mLinks) {
			tLink.write(pLine + "\r\n");
		}
	}

	/**
	 * Closes the TCP server and all links and waits (a bounded time) for their threads.
	 */
	public void stop() {
		mStopped = true;
		try {
			if (mServer != null) {
				mServer.close();
			}
		} catch (IOException e) {
			// nothing left to do
		}
		for (FDeviceLink tLink : mLinks) {
			tLink.close();
		}
		for (Thread tThread : mThreads) {
			try {
				tThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void addLink(FDeviceLink pLink) {
		mLinks.add(pLink);
		startThread("FDeviceStandIn-link", pLink::readLines);
	}

	private void startThread(String pName, Runnable pRun) {
		Thread tThread = new Thread(pRun, pName);
		tThread.setDaemon(true);
		mThreads.add(tThread);
		tThread.start();
	}

	/**
	 * Answers one line from a link; lines that are no PFAL command are ignored.
	 */
	private void handleLine(FDeviceLink pLink, String pLine) {
		String tCommand = pLine;
		boolean tChecked = true;
		if (tCommand.length() > 3 && tCommand.charAt(tCommand.length() - 3) == '*') {
			tChecked = String.format("%02X", checksum(tCommand.substring(1, tCommand.length() - 3)))
					.equalsIgnoreCase(tCommand.substring(tCommand.length() - 2));
			tCommand = tCommand.substring(0, tCommand.length() - 3);
		}
		String tId = null;
		String tCmd;
		if (tCommand.startsWith("$PFAL:ID") && tCommand.indexOf(',') > 0) {
			tId = tCommand.substring("$PFAL:ID".length(), tCommand.indexOf(','));
			tCmd = tCommand.substring(tCommand.indexOf(',') + 1);
		} else if (tCommand.startsWith("$PFAL,")) {
			tCmd = tCommand.substring("$PFAL,".length());
		} else {
			return;
		}
		List<String> tContent = tChecked ? execute(tCmd) : new ArrayList<>(List.of("$ERROR"));
		if (tContent == null) {
			return;
		}
		String tEcho = tCmd.regionMatches(true, 0, "Upload.data,", 0, 12) ? tCmd.substring(0, tCmd.lastIndexOf(',')) : tCmd;
		StringBuilder tAnswer = new StringBuilder("$<" + tEcho + ">\r\n");
		for (String tLine : tContent) {
			tAnswer.append(tLine).append("\r\n");
		}
		tAnswer.append(tId != null ? "$<end:" + tId + ">" : "$<end>").append("\r\n");
		pLink.write(tAnswer.toString());
		if (sIoSet.matcher(tCmd).matches()) {
			StringBuilder tOutputs = new StringBuilder();
			for (int tIo = 7; tIo >= 4; tIo--) {
				tOutputs.append(Boolean.TRUE.equals(mOutputs.get(tIo)) ? '1' : '0');
			}
			String tIop = "GPIOP,00000000," + tOutputs + ",0.0,0.0,0.0";
			typeLine(String.format("$%s*%02X", tIop, checksum(tIop)));
		}
	}

	private static int checksum(String pText) {
		int tChecksum = 0;
		for (char tChar : pText.toCharArray()) {
			tChecksum ^= tChar;
		}
		return tChecksum & 0xFF;
	}

	/**
	 * @return the content lines, the last one $SUCCESS or $ERROR; null for an unknown command
	 */
	private List<String> execute(String pCmd) {
		Matcher tKeep = sSetting.matcher(pCmd);
		if (tKeep.matches()) {
			mConfig.put(tKeep.group(1), tKeep.group(2));
			return List.of("$SUCCESS");
		}
		List<String> tContent = new ArrayList<>();
		Matcher tIo = sIoSet.matcher(pCmd);
		Matcher tUpload = sUpload.matcher(pCmd);
		if (pCmd.equalsIgnoreCase("msg.version.complete.ext")) {
			tContent.add("$Hardware:" + mHardware);
		} else if (pCmd.regionMatches(true, 0, "Cnf.get,", 0, 8)) {
			String tValue = mConfig.get(pCmd.substring(8));
			if (tValue == null) {
				tContent.add("$ERROR");
				return tContent;
			}
			tContent.add("$" + pCmd.substring(8) + "=" + tValue);
		} else if (pCmd.regionMatches(true, 0, "Cnf.set,", 0, 8) && pCmd.indexOf('=') > 8) {
			mConfig.put(pCmd.substring(8, pCmd.indexOf('=')), pCmd.substring(pCmd.indexOf('=') + 1));
		} else if (pCmd.equalsIgnoreCase("Cnf.list") || pCmd.equalsIgnoreCase("Cnf.list,user")) {
			boolean tUser = pCmd.length() > "Cnf.list".length();
			for (Map.Entry<String, String> tSetting : new TreeMap<>(mConfig).entrySet()) {
				if (!tUser || !tSetting.getValue().equals(mDefaults.get(tSetting.getKey()))) {
					tContent.add("$" + tSetting.getKey() + "=" + tSetting.getValue());
				}
			}
		} else if (tIo.matches()) {
			mOutputs.put(Integer.valueOf(tIo.group(1)), tIo.group(2).equalsIgnoreCase("high"));
		} else if (tUpload.matches()) {
			String tStep = tUpload.group(1).toLowerCase();
			String tArg = tUpload.group(3);
			if (tStep.equals("start") && tArg != null) {
				mUpload = new byte[Integer.parseInt(tUpload.group(2))];
			} else if (tStep.equals("data") && mUpload != null && tArg != null && tArg.length() % 2 == 0
					&& Long.parseLong(tUpload.group(2)) + tArg.length() / 2 <= mUpload.length) {
				byte[] tBytes = HexFormat.of().parseHex(tArg);
				System.arraycopy(tBytes, 0, mUpload, Integer.parseInt(tUpload.group(2)), tBytes.length);
			} else if (tStep.equals("end") && tArg == null && mUpload != null) {
				CRC32 tCrc = new CRC32();
				tCrc.update(mUpload);
				tContent.add(String.format("$Upload:%d,%08X", mUpload.length, tCrc.getValue()));
			} else {
				tContent.add("$ERROR");
				return tContent;
			}
		} else {
			return null;
		}
		tContent.add("$SUCCESS");
		return tContent;
	}

	/**
	 * One connection to the device: a TCP client or the serial line.
	 */
	private class FDeviceLink {

		private final InputStream mIn;
		private final OutputStream mOut;
		private final AutoCloseable mCloser;

		FDeviceLink(InputStream pIn, OutputStream pOut, AutoCloseable pCloser) {
			mIn = pIn;
			mOut = pOut;
			mCloser = pCloser;
		}

		/**
		 * Reads CRLF (or LF) ended lines until the link closes.
		 */
		void readLines() {
			StringBuilder tLine = new StringBuilder();
			byte[] tBuffer = new byte[1024];
			try {
				int tCount;
				while ((tCount = mIn.read(tBuffer, 0, tBuffer.length)) >= 0) {
					for (int i = 0; i < tCount; i++) {
						char tChar = (char) (tBuffer[i] & 0xFF);
						if (tChar == '\n') {
							int tEnd = tLine.length() > 0 && tLine.charAt(tLine.length() - 1) == '\r' ? tLine.length() - 1 : tLine.length();
							handleLine(this, tLine.substring(0, tEnd));
							tLine.setLength(0);
						} else {
							tLine.append(tChar);
						}
					}
				}
			} catch (IOException e) {
				// link closed
			}
			close();
		}

		synchronized void write(String pText) {
			try {
				mOut.write(pText.getBytes(StandardCharsets.ISO_8859_1));
				mOut.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			mLinks.remove(this);
			try {
				mCloser.close();
			} catch (Exception e) {
				// already closed
			}
		}
	}

	public static void main(String[] pArgs) throws Exception {
		String tHardware = "FOX3-3G";
		for (int i = 0; i + 1 < pArgs.length; i += 2) {
			if (pArgs[i].equals("--hardware")) {
				tHardware = pArgs[i + 1];
			}
		}
		FDeviceStandIn tDevice = new FDeviceStandIn(tHardware);
		for (int i = 0; i + 1 < pArgs.length; i += 2) {
			if (pArgs[i].equals("--tcp")) {
				System.out.println("Device stand-in " + tHardware + " on TCP 127.0.0.1:" + tDevice.startTcp(Integer.parseInt(pArgs[i + 1])));
			} else if (pArgs[i].equals("--serial")) {
				tDevice.startSerial(pArgs[i + 1]);
				System.out.println("Device stand-in " + tHardware + " on serial port " + pArgs[i + 1]);
			}
		}
		BufferedReader tIn = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.ISO_8859_1));
		String tLine;
		while ((tLine = tIn.readLine()) != null) {
			tDevice.typeLine(tLine);
		}
		// no more input (e.g. started with </dev/null): keep answering until killed
		Thread.currentThread().join();
	}
}
