package de.jallefen.plugins.port;

import static de.jallefen.plugins.port.FPortPluginTest.LOOPBACK;
import static de.jallefen.plugins.port.FPortPluginTest.addPortFromMenu;
import static de.jallefen.plugins.port.FPortPluginTest.chooseType;
import static de.jallefen.plugins.port.FPortPluginTest.field;
import static de.jallefen.plugins.port.FPortPluginTest.freeTcpPort;
import static de.jallefen.plugins.port.FPortPluginTest.isOpen;
import static de.jallefen.plugins.port.FPortPluginTest.lastItem;
import static de.jallefen.plugins.port.FPortPluginTest.lastLink;
import static de.jallefen.plugins.port.FPortPluginTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.FPortPluginTest.FPeerView;
import de.jallefen.plugins.port.net.api.FPercepXionClientPort;
import de.jallefen.plugins.port.net.api.FPercepXionPortSettings;

import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import stubs.cloud.FCloudApiServer;
import stubs.ssh.FSshServer;

class FRemotePortsTest {

    /** The SSH server stand-in, its host key known to the Workbench's user. */
    private static FSshServer sshServer(int[] pPort) throws Exception {
        FTestWorkbench.get();
        FSshServer tServer = new FSshServer("tracker", "secret");
        pPort[0] = tServer.start(0);
        tServer.addKnownHost(Paths.get(System.getProperty("user.home"), ".ssh", "known_hosts"));
        return tServer;
    }

    private static void setUpSsh(Group pItem, String pType, String pPortLabel, int pPort, String pPassword) {
        chooseType(pItem, pType);
        type(field(pItem, "SSH URL", Text.class), "127.0.0.1");
        type(field(pItem, pPortLabel, Text.class), String.valueOf(pPort));
        type(field(pItem, "User", Text.class), "tracker");
        type(field(pItem, "Password", Text.class), pPassword);
    }

    private static boolean readThreadRuns() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("SSH_READ_THREAD") && t.isAlive());
    }

    /**
     * Job 1: the SSH shell port logs in with user and password (a wrong password leaves it closed);
     * a command typed on the link runs in the remote shell and its output comes back; closing ends
     * the read thread.
     */
    @Test
    void anSshPortLogsInAndTalksToTheRemoteShell() throws Exception {
        int[] tPort = new int[1];
        FSshServer tServer = sshServer(tPort);
        FPortView tView = addPortFromMenu();
        try {
            Group tItem = lastItem(tView);
            setUpSsh(tItem, "SSH Client", "Port", tPort[0], "wrong");
            FTestWorkbench.press(tItem, "Open");
            assertFalse(isOpen(tItem));

            type(field(tItem, "Password", Text.class), "secret");
            FTestWorkbench.press(tItem, "Open");
            assertTrue(isOpen(tItem));
            assertEquals("ssh://tracker@127.0.0.1", tItem.getText());
            FPeerView tPeer = new FPeerView(lastLink(tView));
            tPeer.type("echo remote-$((6*7))\n");
            assertTrue(tPeer.received("remote-42"), tPeer.mText.toString());

            FTestWorkbench.press(tItem, "Close");
            assertTrue(FTestWorkbench.waitFor(() -> !isOpen(tItem) && !readThreadRuns()));
        } finally {
            tView.close();
            tServer.stop();
        }
    }

    /**
     * Job 2: the SSH forward port has the server listen on the remote port of its settings while
     * it is open, and tells its own type on its link; it starts no thread that dies.
     */
    @Test
    void anSshForwardPortForwardsTheRemotePort() throws Exception {
        int[] tPort = new int[1];
        FSshServer tServer = sshServer(tPort);
        FPortView tView = addPortFromMenu();
        List<Throwable> tDied = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((pThread, pError) -> tDied.add(pError));
        try {
            int tRemote = freeTcpPort();
            Group tItem = lastItem(tView);
            setUpSsh(tItem, "SSH PORT FORWARD", "SSH Port", tPort[0], "secret");
            type(field(tItem, "REMOTE PORT", Text.class), String.valueOf(tRemote));
            FTestWorkbench.press(tItem, "Open");
            assertTrue(isOpen(tItem));
            assertTrue(lastLink(tView).getCaption().startsWith("SSH PORT FORWARD\n"));
            assertThrows(BindException.class, () -> new ServerSocket(tRemote, 1, LOOPBACK).close());

            FTestWorkbench.press(tItem, "Close");
            assertTrue(FTestWorkbench.waitFor(() -> {
                try (ServerSocket tFree = new ServerSocket(tRemote, 1, LOOPBACK)) {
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
     * Job 3: the API port logs in to the cloud stand-in; a PFAL command typed on its link becomes a
     * job for the device, and the job's CLI result comes back framed as the device's answer.
     */
    @Test
    void theApiPortRunsACommandAsAJobAndAnswersAsTheDevice() throws Exception {
        FCloudApiServer tCloud = new FCloudApiServer("tracker", "secret", "dev-1", "FOX3-API");
        int tPort = tCloud.start(0);
        FPortView tView = addPortFromMenu();
        try {
            Group tItem = lastItem(tView);
            chooseType(tItem, "Percepxion");
            type(field(tItem, "API URL", Text.class), "http://127.0.0.1:" + tPort);
            type(field(tItem, "User", Text.class), "tracker");
            type(field(tItem, "Password", Text.class), "secret");
            type(field(tItem, "Device ID", Text.class), "dev-1");
            FTestWorkbench.press(tItem, "Open");
            assertTrue(isOpen(tItem));

            FPeerView tPeer = new FPeerView(lastLink(tView));
            tPeer.type("$PFAL:ID7,msg.version.complete.ext*3A\r\n");
            assertTrue(tPeer.received("PX job created with ID : 1\r\n"), tPeer.mText.toString());
            // the port gives the device five seconds before it reads the result
            String tAnswer = "$<$PFAL,msg.version.complete.ext>\r\n$Hardware:FOX3-API\r\n$SUCCESS\r\n$<end:7>\r\n";
            assertTrue(tPeer.received(tAnswer) || tPeer.received(tAnswer), tPeer.mText.toString());
        } finally {
            tView.close();
            tCloud.stop();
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
            FPercepXionPortSettings tSettings = new FPercepXionPortSettings(new FNode("port"));
            tSettings.setAddress(tUrl);
            tSettings.setUser("tracker");
            tSettings.setPass("wrong");
            tPort.setSettings(tSettings);
            FPeerView tPeer = new FPeerView(tPort.getUpLink());
            assertTrue(tPort.openPort());
            assertEquals("Perceptxion @ " + tUrl, tPort.getPortName());
            assertEquals("REST ERROR STATUS : 401", tPeer.mText.toString());

            tPeer.type("$PFAL,msg.version.complete.ext\r\n");
            assertTrue(tPeer.received("REST ERROR STATUS : 401REST ERROR STATUS : 401"), tPeer.mText.toString());
        } finally {
            tPort.closePort();
            tCloud.stop();
        }
    }
}
