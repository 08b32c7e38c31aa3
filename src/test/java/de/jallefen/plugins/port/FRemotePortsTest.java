package de.jallefen.plugins.port;

import static de.jallefen.plugins.port.FPortPluginTest.LOOPBACK;
import static de.jallefen.plugins.port.FPortPluginTest.addPortFromMenu;
import static de.jallefen.plugins.port.FPortPluginTest.chooseType;
import static de.jallefen.plugins.port.FPortPluginTest.field;
import static de.jallefen.plugins.port.FPortPluginTest.isOpen;
import static de.jallefen.plugins.port.FPortPluginTest.lastItem;
import static de.jallefen.plugins.port.FPortPluginTest.lastLink;
import static de.jallefen.plugins.port.FPortPluginTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.FPortPluginTest.FPeerView;
import de.jallefen.plugins.port.net.api.FPercepXionClientPort;
import de.jallefen.plugins.port.net.api.FPercepXionPortSettings;
import de.jallefen.plugins.port.net.ssh.FSSHPortClient;
import de.jallefen.plugins.port.net.ssh.FSSHPortForwardClient;
import de.jallefen.plugins.port.net.ssh.FSSHPortForwardSettings;
import de.jallefen.plugins.port.net.ssh.FSSHPortSettings;
import de.jallefen.plugins.port.net.tcp.FTcpClientPort;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import stubs.cloud.FCloudApiServer;
import stubs.ssh.FSshServer;

class FRemotePortsTest {

    /** The SSH server stand-in, its host key known to the Workbench's user. */
    private static FSshServer sshServer(int[] pPort) throws Exception {
        // pPort passes back the port number the server picked for start(0). The host key goes into
        // known_hosts so the login finds it.
        FTestWorkbench.get();
        FSshServer tServer = new FSshServer("tracker", "secret");
        pPort[0] = tServer.start(0);
        tServer.addKnownHost(Paths.get(System.getProperty("user.home"), ".ssh", "known_hosts"));
        return tServer;
    }

    /**
     * pPortLabel is "Port" for the SSH Client pane and "SSH Port" for the forward pane.
     */
    private static void setUpSsh(Group pItem, String pType, String pPortLabel, int pPort, String pPassword) {
        chooseType(pItem, pType);
        type(field(pItem, "SSH URL", Text.class), "127.0.0.1");
        type(field(pItem, pPortLabel, Text.class), String.valueOf(pPort));
        type(field(pItem, "User", Text.class), "tracker");
        type(field(pItem, "Password", Text.class), pPassword);
    }

    private static void openApiPort(Group pItem, int pPort) {
        chooseType(pItem, "Percepxion");
        type(field(pItem, "API URL", Text.class), "http://127.0.0.1:" + pPort);
        type(field(pItem, "User", Text.class), "tracker");
        type(field(pItem, "Password", Text.class), "secret");
        type(field(pItem, "Device ID", Text.class), "dev-1");
        FTestWorkbench.press(pItem, "Open");
        assertTrue(isOpen(pItem));
    }

    private static boolean readThreadRuns() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("SSH_READ_THREAD") && t.isAlive());
    }

    /**
     * The SSH shell port logs in with user and password (a wrong password leaves it closed);
     * a command typed on the link runs in the remote shell and its output comes back, its lines
     * ending in CR LF as from a terminal; closing ends the read thread.
     */
    @Test
    void anSshPortLogsInAndTalksToTheRemoteShell() throws Exception {
        int[] tPort = new int[1];
        FSshServer tServer = sshServer(tPort);
        FPortView tView = addPortFromMenu();
        try {
            Group tItem = lastItem(tView);
            // A wrong password first, then the right one in the same pane, shows that a failed
            // login leaves the pane usable.
            setUpSsh(tItem, "SSH Client", "Port", tPort[0], "wrong");
            FTestWorkbench.press(tItem, "Open");
            assertFalse(isOpen(tItem));

            type(field(tItem, "Password", Text.class), "secret");
            FTestWorkbench.press(tItem, "Open");
            assertTrue(isOpen(tItem));
            assertEquals("ssh://tracker@127.0.0.1", tItem.getText());
            FPeerView tPeer = new FPeerView(lastLink(tView));
            // $((6*7)) is shell arithmetic. "remote-42" can only come from a shell that ran the
            // command, not from an echo of the input.
            tPeer.type("echo remote-$((6*7))\n");
            assertTrue(tPeer.received("remote-42\r\n"), tPeer.mText.toString());

            FTestWorkbench.press(tItem, "Close");
            // Closing is complete only when the pane shows closed and the read thread has ended.
            assertTrue(FTestWorkbench.waitFor(() -> !isOpen(tItem) && !readThreadRuns()));
        } finally {
            tView.close();
            tServer.stop();
        }
    }

    /**
     * The SSH forward port has the server listen on the remote port of its settings while
     * it is open, and a connection to it reaches that port on this machine, data passing both
     * ways; it tells its own type on its link and starts no thread that dies.
     */
    @Test
    void anSshForwardPortForwardsTheRemotePort() throws Exception {
        int[] tPort = new int[1];
        FSshServer tServer = sshServer(tPort);
        FPortView tView = addPortFromMenu();
        List<Throwable> tDied = new CopyOnWriteArrayList<>();
        // Collects exceptions that end any thread. The handler is reset in finally.
        Thread.setDefaultUncaughtExceptionHandler((pThread, pError) -> tDied.add(pError));
        InetAddress tServerSide = InetAddress.getByName(FSshServer.FORWARD_HOST);
        try (ServerSocket tTarget = new ServerSocket(0, 1, LOOPBACK)) {
            tTarget.setSoTimeout(5000);
            // The target's port number is used as the remote port. A connection to that number on
            // FORWARD_HOST must reach the target here.
            int tRemote = tTarget.getLocalPort();
            Group tItem = lastItem(tView);
            setUpSsh(tItem, "SSH PORT FORWARD", "SSH Port", tPort[0], "secret");
            type(field(tItem, "REMOTE PORT", Text.class), String.valueOf(tRemote));
            FTestWorkbench.press(tItem, "Open");
            assertTrue(isOpen(tItem));
            // The link's caption starts with the port type and a newline.
            assertTrue(lastLink(tView).getCaption().startsWith("SSH PORT FORWARD\n"));
            try (Socket tIn = new Socket(tServerSide, tRemote); Socket tOut = tTarget.accept()) {
                tIn.setSoTimeout(5000);
                tOut.setSoTimeout(5000);
                tIn.getOutputStream().write("to R".getBytes(StandardCharsets.ISO_8859_1));
                assertEquals("to R", new String(tOut.getInputStream().readNBytes(4), StandardCharsets.ISO_8859_1));
                tOut.getOutputStream().write("back".getBytes(StandardCharsets.ISO_8859_1));
                assertEquals("back", new String(tIn.getInputStream().readNBytes(4), StandardCharsets.ISO_8859_1));
            }

            FTestWorkbench.press(tItem, "Close");
            assertTrue(FTestWorkbench.waitFor(() -> {
                // After Close the remote port on FORWARD_HOST can be bound again, so the server no
                // longer listens there.
                try (ServerSocket tFree = new ServerSocket(tRemote, 1, tServerSide)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }));
            assertTrue(tDied.isEmpty(), tDied.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            tView.close();
            tServer.stop();
        }
    }

    /**
     * The SSH forward port whose remote port the server cannot listen on (it is in use there)
     * stays closed.
     */
    @Test
    void anSshForwardPortThatTheServerRefusesStaysClosed() throws Exception {
        int[] tPort = new int[1];
        FSshServer tServer = sshServer(tPort);
        FPortView tView = addPortFromMenu();
        // Holding the remote port on FORWARD_HOST keeps the server from listening on it.
        try (ServerSocket tTaken = new ServerSocket(0, 1, InetAddress.getByName(FSshServer.FORWARD_HOST))) {
            Group tItem = lastItem(tView);
            setUpSsh(tItem, "SSH PORT FORWARD", "SSH Port", tPort[0], "secret");
            type(field(tItem, "REMOTE PORT", Text.class), String.valueOf(tTaken.getLocalPort()));
            FTestWorkbench.press(tItem, "Open");
            assertFalse(isOpen(tItem));
        } finally {
            tView.close();
            tServer.stop();
        }
    }

    /**
     * Against a server that never answers, the SSH and SSH forward ports give up after their
     * 10 s wait and stay closed.
     */
    @Test
    void sshPortsGiveUpOnAServerThatNeverAnswers() throws Exception {
        FTestWorkbench.get();
        // This socket accepts connections but never speaks SSH.
        try (ServerSocket tSilent = new ServerSocket(0, 5, LOOPBACK)) {
            // A bare node with address and port number only is enough for both settings classes.
            FNode tConfig = new FNode("port");
            tConfig.putProperty("address", "127.0.0.1");
            tConfig.putProperty("portnumber", tSilent.getLocalPort());
            FSSHPortClient tShell = new FSSHPortClient();
            tShell.setSettings(new FSSHPortSettings(tConfig));
            FSSHPortForwardClient tForward = new FSSHPortForwardClient();
            tForward.setSettings(new FSSHPortForwardSettings(tConfig));
            // 40 s covers both 10 s waits with room to spare. Preemptive, so a port that never
            // gives up fails the test instead of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(40), () -> {
                assertFalse(tShell.openPort());
                assertFalse(tForward.openPort());
            });
        }
    }

    /**
     * Text that is no port number, typed into the port fields of the SSH ports, is not taken.
     */
    @Test
    void sshPortFieldsTakeNoTextThatIsNoNumber() throws Exception {
        FPortView tView = addPortFromMenu();
        try {
            Group tItem = lastItem(tView);
            setUpSsh(tItem, "SSH Client", "Port", 2222, "secret");
            // "22a", "-" and "5x" are rejected, so the saved port number stays 2222.
            type(field(tItem, "Port", Text.class), "22a");
            setUpSsh(tItem, "SSH PORT FORWARD", "SSH Port", 2222, "secret");
            type(field(tItem, "SSH Port", Text.class), "-");
            type(field(tItem, "REMOTE PORT", Text.class), "5x");
            FNode tSaved = null;
            // The last saved node is the port this test added.
            for (FNode tNode : tView.getConfigNode().node("ports").getAllNodes()) {
                tSaved = tNode;
            }
            assertEquals("2222", tSaved.property("portnumber"));
        } finally {
            tView.close();
        }
    }

    /**
     * The API port logs in to the cloud stand-in; a PFAL command typed on its link becomes a
     * job for the device, and the job's CLI result comes back framed as the device's answer.
     */
    @Test
    void theApiPortRunsACommandAsAJobAndAnswersAsTheDevice() throws Exception {
        FCloudApiServer tCloud = new FCloudApiServer("tracker", "secret", "dev-1", "FOX3-API");
        int tPort = tCloud.start(0);
        FPortView tView = addPortFromMenu();
        try {
            openApiPort(lastItem(tView), tPort);

            FPeerView tPeer = new FPeerView(lastLink(tView));
            // The ID 7 comes back in the end line "$<end:7>".
            tPeer.type("$PFAL:ID7,msg.version.complete.ext*3A\r\n");
            assertTrue(tPeer.received("PX job created with ID : 1\r\n"), tPeer.mText.toString());
            // the port gives the device five seconds before it reads the result
            String tAnswer = "$<$PFAL,msg.version.complete.ext>\r\n$Hardware:FOX3-API\r\n$SUCCESS\r\n$<end:7>\r\n";
            // received waits five seconds at most. The job result is read about five seconds after
            // the job is made, so a second wait gives it up to ten.
            assertTrue(tPeer.received(tAnswer) || tPeer.received(tAnswer), tPeer.mText.toString());
        } finally {
            tView.close();
            tCloud.stop();
        }
    }

    /**
     * The Feature view connected to the API port shows the device's answer to its command,
     * which the port reads some 5 s after the job is made.
     */
    @Test
    void theFeatureViewGetsTheApiPortsAnswerInTime() throws Exception {
        FCloudApiServer tCloud = new FCloudApiServer("tracker", "secret", "dev-1", "FOX3-API");
        int tPort = tCloud.start(0);
        FPortView tView = addPortFromMenu();
        // The Feature view opened next takes index tBefore in the list.
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Feature");
        FView tFeature = FViewManager.getManager().getViews().get(tBefore);
        try {
            openApiPort(lastItem(tView), tPort);
            lastLink(tView).attach(tFeature.getControl().getDownlinks().get(0));
            // The single-line field takes the command. The multi-line field shows the answer.
            FTestWorkbench.find(tFeature, Text.class, t -> (t.getStyle() & SWT.SINGLE) != 0).setText("msg.version.complete.ext");
            FTestWorkbench.press(tFeature, "Send");
            String tShown = FTestWorkbench.find(tFeature, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).getText();
            // In the view the answer's lines end in LF and close with "< READY SUCCESS".
            assertTrue(tShown.endsWith("\n$Hardware:FOX3-API\n< READY SUCCESS\n"), tShown);
        } finally {
            tFeature.close();
            tView.close();
            tCloud.stop();
        }
    }

    /**
     * The API port whose server is not reached stays closed.
     */
    @Test
    void anApiPortThatReachesNoServerStaysClosed() throws Exception {
        FPortView tView = addPortFromMenu();
        try {
            Group tItem = lastItem(tView);
            chooseType(tItem, "Percepxion");
            // Nothing listens on a port just found free.
            type(field(tItem, "API URL", Text.class), "http://127.0.0.1:" + FPortPluginTest.freeTcpPort());
            FTestWorkbench.press(tItem, "Open");
            assertFalse(isOpen(tItem));
        } finally {
            tView.close();
        }
    }

    /**
     * FTcpClientPort's main connects to the server given, prints what arrives and sends
     * its login message to the server (it disconnects by itself 10 s later).
     */
    @Test
    void theTcpClientMainLogsInToTheServerGiven() throws Exception {
        PrintStream tOut = System.out;
        ByteArrayOutputStream tPrinted = new ByteArrayOutputStream();
        try (ServerSocket tServer = new ServerSocket(0, 1, LOOPBACK)) {
            tServer.setSoTimeout(5000);
            // System.out is replaced to capture what main prints. It is restored in finally.
            System.setOut(new PrintStream(tPrinted, true));
            // main runs on a daemon thread, so it cannot keep the JVM alive while it waits to
            // disconnect.
            Thread tMain = new Thread(() -> FTcpClientPort.main(new String[] { "tcp://127.0.0.1:" + tServer.getLocalPort() }));
            tMain.setDaemon(true);
            tMain.start();
            try (Socket tDevice = tServer.accept()) {
                tDevice.setSoTimeout(5000);
                BufferedReader tIn = new BufferedReader(new InputStreamReader(tDevice.getInputStream(), StandardCharsets.ISO_8859_1));
                // The first line from the client is its login message.
                assertEquals("$<MSG.Info.ServerLogin>", tIn.readLine());
                tDevice.getOutputStream().write("$hello\r\n".getBytes(StandardCharsets.ISO_8859_1));
                assertTrue(FTestWorkbench.waitFor(() -> tPrinted.toString().contains("Received string $hello")), tPrinted.toString());
            }
        } finally {
            System.setOut(tOut);
        }
    }

    /**
     * A failed login is told on the link, and a command sent after it is answered with the
     * cloud's refusal instead of being lost; the port's name is "Perceptxion @ <url>".
     */
    @Test
    void theApiPortAfterAFailedLoginTellsTheRefusal() throws Exception {
        FCloudApiServer tCloud = new FCloudApiServer("tracker", "secret", "dev-1", "FOX3-API");
        FPercepXionClientPort tPort = new FPercepXionClientPort();
        try {
            String tUrl = "http://127.0.0.1:" + tCloud.start(0);
            // A settings node holding only a URL, a user and a wrong password.
            FPercepXionPortSettings tSettings = new FPercepXionPortSettings(new FNode("port"));
            tSettings.setAddress(tUrl);
            tSettings.setUser("tracker");
            tSettings.setPass("wrong");
            tPort.setSettings(tSettings);
            // The peer attaches before openPort, so the refusal sent while opening reaches it.
            FPeerView tPeer = new FPeerView(tPort.getUpLink());
            // Opening still succeeds after the refused login.
            assertTrue(tPort.openPort());
            assertEquals("Perceptxion @ " + tUrl, tPort.getPortName());
            // The refusal has no line end, so the text must match exactly.
            assertEquals("REST ERROR STATUS : 401", tPeer.mText.toString());

            tPeer.type("$PFAL,msg.version.complete.ext\r\n");
            // The command gets the same refusal appended, two copies with no separator.
            assertTrue(tPeer.received("REST ERROR STATUS : 401REST ERROR STATUS : 401"), tPeer.mText.toString());
        } finally {
            tPort.closePort();
            tCloud.stop();
        }
    }
}
