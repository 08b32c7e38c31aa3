/*
 * Connects a port to a remote REST API instead of a socket. start() logs in with the configured
 * credentials and keeps the returned token and its expiry time. consume() turns each text command
 * into a job-creation request for the configured device, waits, reads the device's telemetry
 * status and sends the command result up the uplink. openPort() checks the settings, names the
 * port and connects through base-class methods. The sent and received counters grow with each
 * request and response and are reported to every listener. consume() relies on start() having
 * created mClient and stored mToken.
 */
package de.jallefen.plugins.port.net.api;

import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.IPortListener;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.FNetPortException;

import java.net.SocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the class for connection to and communication with Percepxion REST API Client.
 *
 * Mainly is just overwriting methods in FNetPort.java
 *
 */
public class FPercepXionClientPort extends FNetPort
{
    /**
     * Created anew on each start() and shared with the worker threads that consume() starts.
     */
    HttpClient mClient;
    /**
     * Running totals that are never reset here; listeners get the whole total each time, not the
     * amount just added.
     */
    long mSentDataCount = 0;
    long mReceivedDataCount = 0;
    private String mURL;
    private String mUsername;
    private String mPassword;
    private String mDevice;
    private String mPortal;
    private String mTenant;
    /**
     * Empty until a login returns status 200; it is sent as a header on every job and telemetry
     * request.
     */
    private String mToken = "";
    /**
     * Absolute expiry in epoch milliseconds, e.g. expires_in 3600 at time T gives T + 3,600,000.
     */
    private long   mTokenExpire;

    /*
     * (non-Javadoc)
     *
     * @see de.jallefen.plugins.port.FAbstractPort#openPort()
     */
    public boolean openPort() throws Exception
    {
        FLoggerFactory.getLogger(getClass()).debug("Port openPort()");
        FPercepXionPortSettings tSettings = (FPercepXionPortSettings) this.getSettings();
        // Address, user, pass and device must all be set before connecting; portal and tenant are
        // not checked here.
        if ((tSettings.getAddress() == null) || (tSettings.getAddress() == "")) throw new FNetPortException("Server address can't be empty");
        if ((tSettings.getUser() == null) || (tSettings.getUser() == "")) throw new FNetPortException("User can't be empty");
        if ((tSettings.getPass() == null) || (tSettings.getPass() == "")) throw new FNetPortException("Pass can't be empty");
        if ((tSettings.getDevice() == null) || (tSettings.getDevice() == "")) throw new FNetPortException("Device can't be empty");

        mUsername  = tSettings.getUser();
        mPassword  = tSettings.getPass();
        mURL       = tSettings.getAddress();
        mDevice    = tSettings.getDevice();
        mPortal    = tSettings.getPortal();
        mTenant    = tSettings.getTenant();
        // getProtocolType() returns "Perceptxion", so this name already starts with it and no
        // prefix gets added.
        String tName = "Perceptxion @ " + mURL;
        if (!tName.startsWith(getProtocolType()))
            tName = getProtocolType() + tName;

        this.portCreate(tName);
        try
        {
           // A failed connect is logged, the port is stopped and disconnected, and false is
           // returned instead of an exception.
           portConnect();
        }
        catch (Exception e1)
        {
            FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
            this.stop();
            this.portDisconnect();
            return false;
        }

        // The result comes from the base class's connection state, not from a login; the login is
        // done by start().
        return portIsConnected();
    }

    /*
     * (non-Javadoc)
     *
     * @see de.jallefen.plugins.port.FAbstractPort#start()
     */
    public synchronized void start() throws Exception
    {
        FLoggerFactory.getLogger(getClass()).debug("Port start()");
        FPercepXionPortSettings tSettings = (FPercepXionPortSettings) this.getSettings();
        // The settings are read again here, so edits made in the settings pane after openPort()
        // take effect at the next start.
        mUsername  = tSettings.getUser();
        mPassword  = tSettings.getPass();
        mURL       = tSettings.getAddress();
        mDevice    = tSettings.getDevice();
        mPortal    = tSettings.getPortal();
        mTenant    = tSettings.getTenant();
        mClient = HttpClient.newBuilder().build();
        // The login body is built by hand; JSONObject.quote escapes each value and wraps it in
        // quotes, so credentials with quotes or backslashes still give valid JSON.
        String tReq = "{\"username\":"+JSONObject.quote(mUsername)+",\"password\":"+JSONObject.quote(mPassword)+",\"portal_name\":"+JSONObject.quote(mPortal)+",\"tenant_name\":"+JSONObject.quote(mTenant)+"}";
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(mURL+"/api/v1/user/login"))
                .POST(HttpRequest.BodyPublishers.ofString(tReq))
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build();
        try {

            // Update the counters
            mSentDataCount += request.toString().length() + request.headers().toString().length() + tReq.length();
            for (IPortListener tListener : this.mListeners)
            {
                tListener.dataSent(mSentDataCount);
            }
            // This blocks until the server answers; it runs inside this synchronized method.
            HttpResponse<String> response = mClient.send(request, HttpResponse.BodyHandlers.ofString());
            FLoggerFactory.getLogger(getClass()).debug("status : "+response.statusCode());
            mReceivedDataCount += response.body().length();
            for (IPortListener tListener : this.mListeners)
            {
                tListener.dataReceived(mReceivedDataCount);
            }
            // Only status 200 is accepted. Any other status sends an error text up the uplink and
            // leaves the previous token in place.
            if (response.statusCode() == 200)
            {
               JSONObject jo = new JSONObject(response.body());
               mToken = jo.get("token").toString();
               FLoggerFactory.getLogger(getClass()).debug("Token received");
               // expires_in is read as seconds and turned into milliseconds.
               mTokenExpire = System.currentTimeMillis()+Long.parseLong(jo.get("expires_in").toString())*1000;
               FLoggerFactory.getLogger(getClass()).debug("TokenRefresh : " + mTokenExpire);
            }
            else
            {
                getUpLink().send(("REST ERROR STATUS : " + response.statusCode()).getBytes());
           }

        }
        catch (Exception e1 )
        {
            // Exceptions, e.g. a server that is not reached, are logged and passed on to the caller.
            FLoggerFactory.getLogger(getClass()).error("Exception : {e1}", e1);
            // Rethrown so the caller sees that the login failed; the token is not cleared.
            throw e1;
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see de.jallefen.plugins.port.FAbstractPort#consume()
     */
    @Override
    public void consume(IoBuffer pBytes)
    {
        FLoggerFactory.getLogger(getClass()).debug("consume()" + pBytes.getHexDump());
        String tReq;
        String tID = "";
        boolean isPFAL = false;
        // When the buffer has a backing array, the text is read in place and the position is not
        // moved. Otherwise get() moves the position to the limit.
        int tPos = pBytes.position();
        int tLim = pBytes.limit();
        int tCnt = tLim - tPos;
        if (pBytes.hasArray()) {
            // The bytes are decoded with the platform default charset.
            tReq = new String(pBytes.array(), pBytes.arrayOffset() + tPos, tCnt);
        }
        else {
           byte[] tBytes = new byte[tLim - tPos];
           pBytes.get(tBytes);
           tReq = new String(tBytes);
        }
        // Filter CR and LF;
        if (tReq.endsWith("\n"))
            tReq = tReq.substring(0, tReq.length()-1);
        if (tReq.endsWith("\r"))
            tReq = tReq.substring(0, tReq.length()-1);
        // Filter PFAL if received
        if (tReq.toLowerCase().contains("pfal"))
        {
            isPFAL = true;
            if (tReq.contains("*"))
                if (tReq.charAt(tReq.length()-3)=='*')
                    tReq = tReq.substring(0, tReq.length()-3);
            if (tReq.toLowerCase().startsWith("$pfal:id"))
            {
                // The ID runs from three characters after the first ':' up to the first ','.
                // "$PFAL:ID1234,Sys.Info" gives ID "1234" and request "$PFAL,Sys.Info". Without a
                // comma, substring throws and consume() fails.
                tID = tReq.substring(tReq.indexOf(":")+3, tReq.indexOf(","));
                tReq = "$PFAL," + tReq.substring(tReq.indexOf(",")+1);
            }
        }
        FLoggerFactory.getLogger(getClass()).debug("PFAL Request : " + tReq);
        // store request as plain text in a new final variable, to pass to the thread
        final String ttReq = tReq;
        final String ttID = tID;
        final boolean tisPFAL = isPFAL;
        // Each call starts its own thread, so consume() returns at once and the results reach the
        // uplink later.
        final Thread tTh = new Thread () {
            @Override
            public void run() {
                // A random UUID gives each job a unique name.
                UUID tUUID = UUID.randomUUID();
                // device_id is a JSON array holding only the configured device.
                String tReq = "{\"name\":\"wb_cmd_" + tUUID.toString() +
                                "\",\"description\":\"some_descr\",\"operation\":"+JSONObject.quote(ttReq)+
                                ",\"type\":\"command\",\"subtype\":\"cli\",\"op_code\":\"execute\",\"device_id\":["+JSONObject.quote(mDevice)+
                                "],\"enable\": true}";
                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(mURL+"/api/v1/job/jobgroup/create"))
                    .POST(HttpRequest.BodyPublishers.ofString(tReq))
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .header("x-mystq-token", mToken)
                    .build();
                try {
                    FLoggerFactory.getLogger(getClass()).debug(request.toString());
                    // Update the counters
                    mSentDataCount += request.toString().length() + request.headers().toString().length() + tReq.length();

                    for (IPortListener tListener : mListeners)
                    {
                        tListener.dataSent(mSentDataCount);
                    }

                    HttpResponse<String> response = mClient.send(request, HttpResponse.BodyHandlers.ofString());
                    FLoggerFactory.getLogger(getClass()).debug("status : "+response.statusCode());
                    mReceivedDataCount += response.body().length();
                    for (IPortListener tListener : mListeners)
                    {
                        tListener.dataReceived(mReceivedDataCount);
                    }
                    // A non-200 reply to the job creation sends the error status up; the telemetry
                    // read is then skipped.
                    if (response.statusCode() == 200)
                    {
                        JSONObject jo = new JSONObject(response.body());
                        String tSent = "PX job created with ID : ";
                        // A confirmation line with the job ID is sent for each job whose device_id
                        // equals the configured device.
                        JSONArray tJobs = jo.getJSONArray("job");
                        for (int i=0; i<tJobs.length();i++) {
                            JSONObject tJob = tJobs.getJSONObject(i);
                            if (tJob.get("device_id").equals(mDevice))
                            {
                                tSent += tJob.get("id");
                                tSent += "\r\n";
                                getUpLink().send(tSent.getBytes(StandardCharsets.ISO_8859_1));
                            }

                        }
                        // Give the device time to execute the command before reading the result
                        sleep(5000);
                        request = HttpRequest.newBuilder()
                                .uri(URI.create(mURL+"/api/v1/telemetry/stat/view?device_id="+mDevice+"&selected=true"))
                                .GET()
                                .header("Content-Type", "application/json")
                                .header("Accept", "application/json")
                                .header("x-mystq-token", mToken)
                                .build();
                        mSentDataCount += request.toString().length() + request.headers().toString().length();
                        for (IPortListener tListener : mListeners)
                        {
                            tListener.dataSent(mSentDataCount);
                        }
                        response = mClient.send(request, HttpResponse.BodyHandlers.ofString());
                        mReceivedDataCount += response.body().length();
                        for (IPortListener tListener : mListeners)
                        {
                            tListener.dataReceived(mReceivedDataCount);
                        }
                        // If the telemetry read does not return 200, nothing more is sent up for
                        // this command.
                        if (response.statusCode() == 200)
                        {
                            JSONObject tjo = new JSONObject(response.body());
                            // Walks the status records to the one named for CLI commands, then to
                            // its cli_results item, and forwards that item's value.
                            JSONArray tStatusRec = tjo.getJSONArray("status_record");
                            for (int i=0; i<tStatusRec.length();i++)
                            {
                                JSONObject tRecord = tStatusRec.getJSONObject(i);
                                if (tRecord.getString("name").equals("telemetry/device:me/status_record/clicmd"))
                                {
                                    JSONArray tItems = tRecord.getJSONArray("items");
                                    for (int t=0;t<tItems.length();t++)
                                    {
                                        JSONObject tItem = tItems.getJSONObject(t);
                                        if (tItem.get("name").equals("telemetry/device:me/status_record/clicmd/cli_results") )
                                        {
                                            String tCLIRes = tItem.getString("value");
                                            if (tisPFAL)
                                            {
                                                // For PFAL the result is framed. Request
                                                // "$PFAL,Sys.Info", result "OK\r\n" and ID "1234"
                                                // give
                                                // "$<$PFAL,Sys.Info>\r\n$OK\r\n$SUCCESS\r\n$<end:1234>\r\n".
                                                tSent = "$<" + ttReq + ">\r\n$";
                                                tSent = tSent + tCLIRes + "$SUCCESS\r\n";
                                                if (!ttID.equals("")) tSent = tSent + "$<end:" + ttID + ">\r\n";
                                                else tSent = tSent + "$<end>\r\n";
                                                getUpLink().send(tSent.getBytes(StandardCharsets.ISO_8859_1));
                                            }
                                            else
                                            {
                                                // Non-PFAL results are passed on unchanged.
                                                getUpLink().send(tCLIRes.getBytes(StandardCharsets.ISO_8859_1));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                        getUpLink().send(("REST ERROR STATUS : " + response.statusCode()).getBytes());

                }
                catch (Exception e1)
                {
                    // Failures in the worker thread are only logged; the sender of the command
                    // gets no error text.
                    FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
                }
            }
        };
        tTh.start();
    }

    /*
     * (non-Javadoc)
     *
     * @see de.jallefen.plugins.port.FAbstractPort#stop()
     */
    @Override
    public synchronized void stop() throws Exception
    {
        // Only logs; the HTTP client and the token are kept until the next start().
        FLoggerFactory.getLogger(getClass()).debug("Port stop()");
    }

    /**
     * We are not connected through socket, so return null...
     *
     */
    public SocketAddress getAddress()
    {
        return null;
    }

    /**
     * We are not connected through socket, so no need to set address...
     *
     */
    public void setAddress(SocketAddress pAddress)
    {
        ;
    }

    /**
     * Get the type of the protocol
     *
     * @see de.jallefen.plugins.port.FAbstractPort#getProtocolType()
     */
    @Override
    public String getProtocolType()
    {
        // openPort() also uses this value to decide whether the port name needs a prefix.
        return "Perceptxion";
    }

    /**
     * Get the type of the port
     *
     * @see de.jallefen.plugins.port.FAbstractPort#getPortType()
     */
    @Override
    public EPortTypes getPortType()
    {
        return EPortTypes.API_PERCEPXION;
    }

}
