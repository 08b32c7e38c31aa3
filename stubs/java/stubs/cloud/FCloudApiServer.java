/*
 * Stand-in for the device cloud's REST API that the API port (FPercepXionClientPort) talks to; the
 * cloud, a service that commands devices, is not rebuilt here. A JDK HttpServer on 127.0.0.1 for one
 * user and one device; the device is a stubs.device.FDeviceStandIn that it starts and reaches over
 * TCP on 127.0.0.1. It answers, as the port reads them:
 *   POST /api/v1/user/login            {"username", "password", ...}  -> {"token", "expires_in"}
 *                                      (401 for another user or password)
 *   POST /api/v1/job/jobgroup/create   {"operation", "device_id": [...], ...}  -> {"job": [{"id", "device_id"}]}
 *        hands the operation as a line to the device and keeps the device's answer as its CLI result;
 *        a job is made for its own device only
 *   GET  /api/v1/telemetry/stat/view?device_id=<id>  -> {"status_record": [{"name": ".../clicmd",
 *        "items": [{"name": ".../clicmd/cli_results", "value": <the last CLI result>}]}]}
 * The last two need the header x-mystq-token with the token of the login (else 401). The CLI result is
 * the answer's content without its "$<cmd>" line, its status line ($SUCCESS/$ERROR), its end line and
 * the first "$", e.g. "Hardware:FOX3-3G\r\n" for msg.version.complete.ext; "" when the device gives no
 * answer (within 2 s).
 * Start: main(port, user, password, device id[, hardware name]); port 0 takes any free port.
 */
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.device.FDeviceStandIn;

public class FCloudApiServer {

    private static final String RECORD = "telemetry/device:me/status_record/clicmd";

    private final String mUser;
    private final String mPassword;
    private final String mDeviceId;
    private final FDeviceStandIn mDevice;
    private HttpServer mServer;
    private Socket mDeviceLink;
    private BufferedReader mDeviceIn;
    private String mToken;
    private String mCliResult = "";
    private int mLastJob;

    public FCloudApiServer(String pUser, String pPassword, String pDeviceId, String pHardware) {
        mUser = pUser;
        mPassword = pPassword;
        mDeviceId = pDeviceId;
        mDevice = new FDeviceStandIn(pHardware);
    }

    /**
     * @return the bound port (the chosen one when pPort is 0)
     */
    public int start(int pPort) throws IOException {
        mDeviceLink = new Socket(InetAddress.getLoopbackAddress(), mDevice.startTcp(0));
        mDeviceLink.setSoTimeout(2000);
        mDeviceIn = new BufferedReader(new InputStreamReader(mDeviceLink.getInputStream(), StandardCharsets.ISO_8859_1));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() throws IOException {
        mServer.stop(0);
        mDeviceLink.close();
        mDevice.stop();
    }

    private synchronized void handle(HttpExchange pExchange) throws IOException {
        try {
            String tPath = pExchange.getRequestURI().getPath();
            String tToken = pExchange.getRequestHeaders().getFirst("x-mystq-token");
            if (tPath.equals("/api/v1/user/login")) {
                JSONObject tLogin = new JSONObject(new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!mUser.equals(tLogin.optString("username")) || !mPassword.equals(tLogin.optString("password"))) {
                    reply(pExchange, 401, new JSONObject().put("error", "login failed"));
                    return;
                }
                mToken = UUID.randomUUID().toString();
                reply(pExchange, 200, new JSONObject().put("token", mToken).put("expires_in", 3600));
            } else if (mToken == null || !mToken.equals(tToken)) {
                reply(pExchange, 401, new JSONObject().put("error", "not logged in"));
            } else if (tPath.equals("/api/v1/job/jobgroup/create")) {
                JSONObject tJob = new JSONObject(new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONArray tJobs = new JSONArray();
                for (Object tId : tJob.getJSONArray("device_id")) {
                    if (mDeviceId.equals(tId)) {
                        mCliResult = runOnDevice(tJob.getString("operation"));
                        tJobs.put(new JSONObject().put("id", ++mLastJob).put("device_id", mDeviceId));
                    }
                }
                reply(pExchange, 200, new JSONObject().put("job", tJobs));
            } else if (tPath.equals("/api/v1/telemetry/stat/view") && ("device_id=" + mDeviceId + "&selected=true").equals(pExchange.getRequestURI().getQuery())) {
                JSONObject tResult = new JSONObject().put("name", RECORD + "/cli_results").put("value", mCliResult);
                JSONObject tRecord = new JSONObject().put("name", RECORD).put("items", new JSONArray().put(tResult));
                reply(pExchange, 200, new JSONObject().put("status_record", new JSONArray().put(tRecord)));
            } else {
                reply(pExchange, 404, new JSONObject().put("error", "not found"));
            }
        } catch (RuntimeException e) {
            reply(pExchange, 400, new JSONObject().put("error", String.valueOf(e.getMessage())));
        }
    }

    /**
     * Sends the line to the device and reads its answer up to the end line.
     */
    private String runOnDevice(String pOperation) throws IOException {
        OutputStream tOut = mDeviceLink.getOutputStream();
        tOut.write((pOperation + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        tOut.flush();
        List<String> tLines = new ArrayList<>();
        try {
            for (String tLine = mDeviceIn.readLine(); tLine != null && !tLine.startsWith("$<end"); tLine = mDeviceIn.readLine()) {
                tLines.add(tLine);
            }
        } catch (SocketTimeoutException e) {
            return "";
        }
        // the "$<cmd>" head and the status line are no part of the result
        StringBuilder tResult = new StringBuilder();
        for (int i = 1; i < tLines.size() - 1; i++) {
            tResult.append(tLines.get(i)).append("\r\n");
        }
        return tResult.length() > 0 && tResult.charAt(0) == '$' ? tResult.substring(1) : tResult.toString();
    }

    private static void reply(HttpExchange pExchange, int pStatus, JSONObject pBody) throws IOException {
        byte[] tBytes = pBody.toString().getBytes(StandardCharsets.UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", "application/json");
        pExchange.sendResponseHeaders(pStatus, tBytes.length);
        try (OutputStream tOut = pExchange.getResponseBody()) {
            tOut.write(tBytes);
        }
    }

    public static void main(String[] pArgs) throws Exception {
        FCloudApiServer tServer = new FCloudApiServer(pArgs[1], pArgs[2], pArgs[3], pArgs.length > 4 ? pArgs[4] : "FOX3-3G");
        System.out.println("Cloud API stand-in on http://127.0.0.1:" + tServer.start(Integer.parseInt(pArgs[0])) + ", device " + pArgs[3]);
        Thread.currentThread().join();
    }
}
