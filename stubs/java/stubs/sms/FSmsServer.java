/*
 * Stand-in for the SMS provider's web service that FSmsGateway calls (the provider is not rebuilt
 * here). It takes the HTTP GET request FSmsProvider builds,
 *   GET <any path>?id=<user>&pw=<password>&empfaenger=<phone number>&text=<text>
 * and, for the user and password it was started with, "sends" the SMS (prints and keeps it) and
 * answers 100; wrong credentials get 110, a missing phone number or text 120. Nothing is sent on.
 * Start: main(port, user, password); port 0 takes any free port. Binds to 127.0.0.1 only.
 * Setting: the system property sms.smskaufen.url = http://127.0.0.1:<port>/sms
 */
package stubs.sms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FSmsServer {

	private final int mPort;
	private final String mUser;
	private final String mPassword;
	private final List<String> mMessages = new CopyOnWriteArrayList<>();
	private HttpServer mServer;

	public FSmsServer(int pPort, String pUser, String pPassword) {
		mPort = pPort;
		mUser = pUser;
		mPassword = pPassword;
	}

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/**
	 * @return the bound port (the chosen one when started with port 0)
	 */
	public int getPort() {
		return mServer != null ? mServer.getAddress().getPort() : mPort;
	}

	/**
	 * @return the SMS sent so far, each as "<phone number>: <text>"
	 */
	public List<String> getMessages() {
		return mMessages;
	}

	private void handle(HttpExchange pExchange) throws IOException {
		Map<String, String> tParams = new HashMap<>();
		String tQuery = pExchange.getRequestURI().getRawQuery();
		for (String tPair : tQuery == null ? new String[0] : tQuery.split("&")) {
			int tEquals = tPair.indexOf('=');
			if (tEquals > 0) {
				tParams.put(tPair.substring(0, tEquals), URLDecoder.decode(tPair.substring(tEquals + 1), StandardCharsets.UTF_8));
			}
		}
		String tReply;
		if (!mUser.equals(tParams.get("id")) || !mPassword.equals(tParams.get("pw"))) {
			tReply = "110";
		} else if (tParams.getOrDefault("empfaenger", "").isEmpty() || tParams.getOrDefault("text", "").isEmpty()) {
			tReply = "120";
		} else {
			String tMessage = tParams.get("empfaenger") + ": " + tParams.get("text");
			System.out.println("SMS to " + tMessage);
			mMessages.add(tMessage);
			tReply = "100";
		}
		byte[] tBody = (tReply + "\n").getBytes(StandardCharsets.UTF_8);
		pExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		pExchange.sendResponseHeaders(200, tBody.length);
		try (OutputStream tOut = pExchange.getResponseBody()) {
			tOut.write(tBody);
		}
	}

	public static void main(String[] pArgs) throws Exception {
		FSmsServer tServer = new FSmsServer(Integer.parseInt(pArgs[0]), pArgs[1], pArgs[2]);
		tServer.start();
		System.out.println("SMS service stand-in on http://127.0.0.1:" + tServer.getPort() + "/sms");
		Thread.currentThread().join();
	}
}
