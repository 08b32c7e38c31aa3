/*
 * Stand-in for the sign-in server (a Keycloak-like identity server), which is not rebuilt here.
 * It answers only what the Keycloak authz client asks for a password grant:
 *   GET  <server>/realms/<realm>/.well-known/uma2-configuration  -> the realm's token endpoint
 *   POST <server>/realms/<realm>/protocol/openid-connect/token   -> grant_type=password, username, password
 * It accepts only the user and password it was started with and hands out an unverifiable JWT whose
 * payload carries preferred_username, exp (now + 300 s) and the workbench grants.
 * Start: main(port, user, password); port 0 takes any free port. Binds to 127.0.0.1 only.
 */
package stubs.signin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes every request through handle, which picks the reply by HTTP method and path suffix, so
 * any prefix before /realms works; each reply is JSON built from a map, and the exchange is closed
 * even when a handler throws, with a 500 error body instead.
 */
public class FSignInServer {

    private static final String CONFIGURATION = "/.well-known/uma2-configuration";
    private static final String TOKEN = "/protocol/openid-connect/token";
    private static final long LIFETIME = 300;

    private final ObjectMapper mMapper = new ObjectMapper();
    private final byte[] mKey = new byte[32];
    private final int mPort;
    private final String mUser;
    private final String mPassword;
    private HttpServer mServer;

    public FSignInServer(int pPort, String pUser, String pPassword) {
        mPort = pPort;
        mUser = pUser;
        mPassword = pPassword;
        new SecureRandom().nextBytes(mKey);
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

    private void handle(HttpExchange pExchange) throws IOException {
        try {
            String tPath = pExchange.getRequestURI().getPath();
            String tMethod = pExchange.getRequestMethod();
            if (tMethod.equals("GET") && tPath.endsWith(CONFIGURATION)) {
                // The discovery reply holds only issuer and token_endpoint, built from the request
                // path and the bound port; Keycloak's uma2-configuration lists many more
                // endpoints.
                String tRealm = "http://127.0.0.1:" + getPort() + tPath.substring(0, tPath.length() - CONFIGURATION.length());
                Map<String, Object> tConfig = new LinkedHashMap<>();
                tConfig.put("issuer", tRealm);
                tConfig.put("token_endpoint", tRealm + TOKEN);
                reply(pExchange, 200, tConfig);
            } else if (tMethod.equals("POST") && tPath.endsWith(TOKEN)) {
                Map<String, String> tForm = readForm(pExchange);
                if (!"password".equals(tForm.get("grant_type"))) {
                    reply(pExchange, 400, error("unsupported_grant_type", "Unsupported grant_type"));
                } else if (!mUser.equals(tForm.get("username")) || !mPassword.equals(tForm.get("password"))) {
                    reply(pExchange, 401, error("invalid_grant", "Invalid user credentials"));
                } else {
                    // Unlike Keycloak, whose password grant also returns a refresh_token, this
                    // answer has no refresh token, so a client must sign in again after
                    // expires_in.
                    Map<String, Object> tToken = new LinkedHashMap<>();
                    tToken.put("access_token", makeToken());
                    tToken.put("expires_in", LIFETIME);
                    tToken.put("token_type", "Bearer");
                    tToken.put("scope", "openid");
                    reply(pExchange, 200, tToken);
                }
            } else {
                reply(pExchange, 404, error("not_found", "Not found"));
            }
        } catch (Exception tE) {
            reply(pExchange, 500, error("server_error", String.valueOf(tE)));
        } finally {
            pExchange.close();
        }
    }

    private Map<String, String> readForm(HttpExchange pExchange) throws IOException {
        Map<String, String> tForm = new HashMap<>();
        String tBody = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String tPair : tBody.split("&")) {
            int tEq = tPair.indexOf('=');
            if (tEq > 0) {
                tForm.put(URLDecoder.decode(tPair.substring(0, tEq), StandardCharsets.UTF_8),
                        URLDecoder.decode(tPair.substring(tEq + 1), StandardCharsets.UTF_8));
            }
        }
        return tForm;
    }

    /**
     * @return a JWT (header.payload.signature, Base64-URL) signed with HMAC-SHA256 under a random key
     */
    private String makeToken() throws Exception {
        Base64.Encoder tEncoder = Base64.getUrlEncoder().withoutPadding();
        Map<String, Object> tHeader = new LinkedHashMap<>();
        tHeader.put("alg", "HS256");
        tHeader.put("typ", "JWT");
        Map<String, Object> tPayload = new LinkedHashMap<>();
        tPayload.put("exp", System.currentTimeMillis() / 1000 + LIFETIME);
        tPayload.put("preferred_username", mUser);
        tPayload.put("workbench", List.of("workbench"));
        String tSigned = tEncoder.encodeToString(mMapper.writeValueAsBytes(tHeader)) + "."
                + tEncoder.encodeToString(mMapper.writeValueAsBytes(tPayload));
        Mac tMac = Mac.getInstance("HmacSHA256");
        tMac.init(new SecretKeySpec(mKey, "HmacSHA256"));
        return tSigned + "." + tEncoder.encodeToString(tMac.doFinal(tSigned.getBytes(StandardCharsets.US_ASCII)));
    }

    private static Map<String, Object> error(String pError, String pDescription) {
        Map<String, Object> tError = new LinkedHashMap<>();
        tError.put("error", pError);
        tError.put("error_description", pDescription);
        return tError;
    }

    private void reply(HttpExchange pExchange, int pStatus, Map<String, Object> pJson) throws IOException {
        byte[] tBody = mMapper.writeValueAsBytes(pJson);
        pExchange.getResponseHeaders().set("Content-Type", "application/json");
        pExchange.sendResponseHeaders(pStatus, tBody.length);
        try (OutputStream tOut = pExchange.getResponseBody()) {
            tOut.write(tBody);
        }
    }

    public static void main(String[] pArgs) throws IOException {
        if (pArgs.length != 3) {
            System.err.println("usage: FSignInServer <port> <user> <password>");
            System.exit(1);
        }
        FSignInServer tServer = new FSignInServer(Integer.parseInt(pArgs[0]), pArgs[1], pArgs[2]);
        tServer.start();
        System.out.println("sign-in stand-in on http://127.0.0.1:" + tServer.getPort() + "/auth (user " + pArgs[1] + ")");
    }
}
