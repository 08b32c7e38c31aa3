/*
 * Logs in through the workbench's Login tool item against a local sign-in server, then checks the
 * tool item, the token file in the user's home, and reading that token back at start. The tests
 * share state: the server address in the auth settings, and the token file that a successful login
 * writes and later tests read or overwrite. That is why the order annotations matter. Dialogs that
 * run their own event loops are handled by display timers queued before the click: one fills the
 * credentials dialog, another presses Escape on the native error box while it is open.
 */
package de.jallefen.project.workbench.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.signin.FSignInServer;

/**
 * Logs in through the Workbench's Login tool item against the sign-in stand-in. The wrong password
 * runs first: once logged in, FAuth stays logged in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FAuthTest {

    /**
     * These are the only credentials the local server accepts; the tests compare them with the
     * tool tip and the token payload.
     */
    private static final String USER = "tester";
    private static final String PASSWORD = "secret";
    private static FSignInServer sServer;

    @BeforeAll
    static void startServer() throws Exception {
        FTestWorkbench.get();
        // Port 0 lets the system pick a free port, and getPort() then gives the one in use, which
        // is written into the auth settings.
        sServer = new FSignInServer(0, USER, PASSWORD);
        sServer.start();
        FApp.AppDb.getSettings().node("auth").putProperty("server", "http://127.0.0.1:" + sServer.getPort() + "/auth");
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Clearing the server setting and deleting the token file leave the shared settings and
        // home as they were, since a stored token logs in at start.
        FApp.AppDb.getSettings().node("auth").putProperty("server", "");
        sServer.stop();
        Files.deleteIfExists(tokenFile().toPath());
    }

    private static File tokenFile() {
        // This is where a successful login stores its token; tests check that the file exists and
        // decode its payload.
        return new File(System.getProperty("user.home"), ".wbaccesstoken");
    }

    private static ToolItem loginItem() throws Exception {
        // Uses the first ToolBar in the workbench shell and returns its item labelled Login; it
        // throws if there is none, so the test fails at this point.
        for (ToolItem tItem : FTestWorkbench.find(FTestWorkbench.get().getShell(), ToolBar.class, t -> true).getItems()) {
            if (tItem.getText().equals("Login")) {
                return tItem;
            }
        }
        throw new IllegalStateException("no Login tool item");
    }

    /**
     * Fills the password dialog once it is open and presses its Login button; tries for at most 5 s.
     */
    private static void enterCredentials(String pUser, String pPassword, int pTries) {
        Display tDisplay = Display.getDefault();
        for (Shell tShell : tDisplay.getShells()) {
            // The credentials dialog is recognised by its title and must already be visible.
            if (tShell.getText().equals("Please Enter your Credentials!") && tShell.isVisible()) {
                // The user field is the Text without the PASSWORD style, and the password field is
                // the one with it.
                FTestWorkbench.find(tShell, Text.class, t -> (t.getStyle() & SWT.PASSWORD) == 0).setText(pUser);
                FTestWorkbench.find(tShell, Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0).setText(pPassword);
                FTestWorkbench.find(tShell, Button.class, b -> b.getText().equals("Login"))
                        .notifyListeners(SWT.Selection, new Event());
                // Pressing Login may already have closed and disposed the dialog; only a shell
                // still alive is closed, which ends its event loop.
                if (!tShell.isDisposed()) {
                    tShell.close();
                }
                return;
            }
        }
        // If the dialog is not open yet, this retries every 50 ms; the caller's 100 tries times 50
        // ms give the 5 s bound.
        if (pTries > 0) {
            tDisplay.timerExec(50, () -> enterCredentials(pUser, pPassword, pTries - 1));
        }
    }

    /**
     * Presses Escape while a native dialog (the error MessageBox) runs its own event loop; tries for
     * at most 5 s. Between the display's Pre- and PostExternalEventDispatch timers run only inside
     * such a loop (Display.sleep sends them too, but runs no timers in between).
     */
    private static void pressEscape(boolean[] pOpen, int[] pPresses, int pTries) {
        Display tDisplay = Display.getDefault();
        // Stops as soon as PostExternalEventDispatch has marked the box closed.
        if (!pOpen[0]) {
            return;
        }
        // Each press is counted, which is how the caller learns that an error box opened.
        pPresses[0]++;
        Event tKey = new Event();
        tKey.type = SWT.KeyDown;
        tKey.keyCode = SWT.ESC;
        // Display.post puts the key into the system queue, so the native box's own loop receives
        // it; notifyListeners would reach only SWT listeners.
        tDisplay.post(tKey);
        tKey.type = SWT.KeyUp;
        tDisplay.post(tKey);
        // The caller passes 50 tries, giving up to 50 repeats 100 ms apart, which is the 5 s
        // bound.
        if (pTries > 0) {
            tDisplay.timerExec(100, () -> pressEscape(pOpen, pPresses, pTries - 1));
        }
    }

    /**
     * Presses Login, enters the user and password and closes the error box if one opens.
     *
     * @return how often Escape was pressed on the error box, 0 if none opened
     */
    private static int loginWithErrorBox(ToolItem pItem, String pPassword) {
        Display tDisplay = Display.getDefault();
        boolean[] tOpen = new boolean[1];
        int[] tPresses = new int[1];
        // Each PreExternalEventDispatch queues a new chain of presses starting 200 ms later. Every
        // chain stops once PostExternalEventDispatch clears the flag.
        Listener tOpened = e -> {
            tOpen[0] = true;
            tDisplay.timerExec(200, () -> pressEscape(tOpen, tPresses, 50));
        };
        Listener tClosed = e -> tOpen[0] = false;
        tDisplay.addListener(SWT.PreExternalEventDispatch, tOpened);
        tDisplay.addListener(SWT.PostExternalEventDispatch, tClosed);
        try {
            // The credentials timer is queued before the click because the click returns only
            // after the login dialogs close; their event loops run the timer.
            tDisplay.timerExec(50, () -> enterCredentials(USER, pPassword, 100));
            pItem.notifyListeners(SWT.Selection, new Event());
        } finally {
            // Removing the listeners and clearing the flag in finally stop any chain still queued,
            // and keep dialogs in later tests from setting off presses.
            tDisplay.removeListener(SWT.PreExternalEventDispatch, tOpened);
            tDisplay.removeListener(SWT.PostExternalEventDispatch, tClosed);
            tOpen[0] = false;
        }
        return tPresses[0];
    }

    @Test
    @Order(1)
    void wrongPasswordShowsTheErrorBox() throws Exception {
        ToolItem tItem = loginItem();
        // The image from before the attempt; the assertion below only requires a different object
        // afterwards.
        Image tBefore = tItem.getImage();

        assertTrue(loginWithErrorBox(tItem, "wrong") > 0, "no error box");
        assertNotSame(tBefore, tItem.getImage());
        assertFalse(tItem.getToolTipText().startsWith("AUTHORIZED"));
        // A failed login writes no token file.
        assertFalse(tokenFile().exists());
    }

    /**
     * A sign-in server whose token request fails with a status and no body still gets the user an
     * error box.
     */
    @Test
    @Order(2)
    void anErrorReplyWithoutABodyShowsTheErrorBox() throws Exception {
        // A one-off server on a free port. The configuration request gets the issuer and token
        // endpoint as JSON; every other path, the token request included, gets a 503 with no body.
        HttpServer tServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tServer.createContext("/", e -> {
            String tRealm = "http://127.0.0.1:" + tServer.getAddress().getPort() + "/auth/realms/lantronix";
            byte[] tConfig = ("{\"issuer\":\"" + tRealm + "\",\"token_endpoint\":\"" + tRealm + "/token\"}").getBytes();
            boolean tIsConfig = e.getRequestURI().getPath().endsWith("uma2-configuration");
            // A length of -1 in sendResponseHeaders means no response body, so the empty write
            // sends nothing.
            e.sendResponseHeaders(tIsConfig ? 200 : 503, tIsConfig ? tConfig.length : -1);
            e.getResponseBody().write(tIsConfig ? tConfig : new byte[0]);
            e.close();
        });
        tServer.start();
        // The auth settings point at this server only for the login below; finally restores the
        // shared server before the next ordered test.
        FApp.AppDb.getSettings().node("auth").putProperty("server", "http://127.0.0.1:" + tServer.getAddress().getPort() + "/auth");
        try {
            assertTrue(loginWithErrorBox(loginItem(), PASSWORD) > 0, "no error box");
        } finally {
            FApp.AppDb.getSettings().node("auth").putProperty("server", "http://127.0.0.1:" + sServer.getPort() + "/auth");
            tServer.stop(0);
        }
        assertFalse(loginItem().getToolTipText().startsWith("AUTHORIZED"));
    }

    @Test
    @Order(3)
    void rightPasswordAuthorizes() throws Exception {
        ToolItem tItem = loginItem();
        Image tBefore = tItem.getImage();
        // The same timer-before-click pattern as loginWithErrorBox, but without the Escape
        // listeners.
        Display.getDefault().timerExec(50, () -> enterCredentials(USER, PASSWORD, 100));
        tItem.notifyListeners(SWT.Selection, new Event());

        assertTrue(tItem.getToolTipText().startsWith("AUTHORIZED as : " + USER), tItem.getToolTipText());
        assertTrue(tItem.getToolTipText().contains("GRANTS : [workbench]"), tItem.getToolTipText());
        assertNotSame(tBefore, tItem.getImage());
        // The stored token has three dot-separated parts. The middle one is the base64url payload,
        // decoded here to find the user name.
        String[] tToken = Files.readString(tokenFile().toPath()).split("\\.");
        assertEquals(3, tToken.length);
        String tPayload = new String(Base64.getUrlDecoder().decode(tToken[1]), StandardCharsets.UTF_8);
        assertTrue(tPayload.contains("\"preferred_username\":\"" + USER + "\""), tPayload);
    }

    @Test
    @Order(4)
    void aStoredTokenLogsInAtStart() throws Exception {
        // Relies on the token file the previous ordered test wrote.
        assertTrue(tokenFile().exists());
        // A fresh tool item and a fresh FAuth show that the login comes from the stored file
        // alone, with no dialog.
        ToolItem tItem = new ToolItem(FTestWorkbench.find(FTestWorkbench.get().getShell(), ToolBar.class, t -> true), SWT.PUSH);
        new FAuth(FTestWorkbench.get().getShell(), FApp.AppDb).setToolItem(tItem);

        assertTrue(tItem.getToolTipText().startsWith("AUTHORIZED as : " + USER), tItem.getToolTipText());
        // Disposing the extra item removes it from the workbench toolbar again.
        tItem.dispose();
    }

    private static void storeToken(String pPayload) throws Exception {
        // Overwrites the token file with three unpadded base64url parts: a fixed header, the given
        // payload and a fixed last part.
        Base64.Encoder tEncoder = Base64.getUrlEncoder().withoutPadding();
        Files.writeString(tokenFile().toPath(), tEncoder.encodeToString("{\"alg\":\"HS256\"}".getBytes()) + "."
                + tEncoder.encodeToString(pPayload.getBytes()) + ".c2lnbmF0dXJl");
    }

    @Test
    @Order(5)
    void aStoredTokenWhosePayloadIsNoJsonIsNoLogin() throws Exception {
        storeToken("no json");
        // A payload that decodes to text other than JSON must make checkLogin return false, not
        // throw.
        assertFalse(new FAuth(FTestWorkbench.get().getShell(), FApp.AppDb).checkLogin());
    }

    @Test
    @Order(6)
    void aStoredTokenWithoutGrantsShowsItsLogin() throws Exception {
        // The expiry is 300 s after now in epoch seconds; for example, 5,000,000 ms gives 5,000 +
        // 300 = 5,300. The payload has a user name but no grants claim.
        storeToken("{\"exp\":" + (System.currentTimeMillis() / 1000 + 300) + ",\"preferred_username\":\"" + USER + "\"}");
        ToolItem tItem = new ToolItem(FTestWorkbench.find(FTestWorkbench.get().getShell(), ToolBar.class, t -> true), SWT.PUSH);
        try {
            new FAuth(FTestWorkbench.get().getShell(), FApp.AppDb).setToolItem(tItem);
            assertTrue(tItem.getToolTipText().startsWith("AUTHORIZED as : " + USER), tItem.getToolTipText());
        } finally {
            // Disposed in finally so the extra item leaves the toolbar even when the assertion
            // fails.
            tItem.dispose();
        }
    }
}
