/*
 * Drives the port plugin through the workbench's SWT widgets, as a user would: a menu click opens
 * the port view, settings fields are found by their labels, and pressing Open or Close runs each
 * port type against loopback sockets, a pty pair or a device double. The port view is shared
 * across tests and keeps earlier ports, so helpers always take the last group or uplink and count
 * from a baseline. Bytes cross a port through an FPeerView attached to its uplink, and waitOff
 * polls for them because they arrive on the ports' own threads. Further tests check the config
 * node, a saved profile after a simulated restart, a connection to the stopwatch, and that no
 * acceptor thread is left behind.
 */
package de.jallefen.plugins.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPluginManager;
import de.jallefen.serialport.FDataConsumer;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FPtyPair;
import de.jallefen.view.FViewManager;
import de.jallefen.view.controls.FConnectionControlView;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.mina.core.buffer.IoBuffer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.device.FDeviceStandIn;

class FPortPluginTest {

    /**
     * Every socket in these tests binds to the loopback address, so nothing listens on outside
     * interfaces.
     */
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /**
     * The request line typed into ports that reach the device double; the answers it must produce
     * are the ones asserted where it is sent.
     */
    private static final String VERSION = "$PFAL,msg.version.complete.ext\r\n";

    /**
     * JUnit gives each test a fresh temporary directory, where the pty pair's files and the saved
     * profile files are placed.
     */
    @TempDir
    Path mFolder;

    /** A connected view's link: collects what the port receives and sends what is typed. */
    static class FPeerView implements FDataConsumer {

        /**
         * A StringBuffer because consume appends on a port's thread while received reads from the
         * test thread; its methods are synchronized.
         */
        final StringBuffer mText = new StringBuffer();
        /**
         * The link is given this object as its consumer, so data delivered over the link ends up
         * in consume.
         */
        final FLink mLink = new FLink(this);

        FPeerView(FLink pPortLink) {
            // Attaching to the port's uplink joins both directions: what the port receives reaches
            // consume, and what type sends goes to the port to be sent out.
            mLink.attach(pPortLink);
        }

        @Override
        public void consume(IoBuffer pInput) {
            // Only the remaining bytes are copied, which moves the buffer's position to its limit.
            // ISO-8859-1 maps each byte to exactly one char, so any byte value, for example 0xFF,
            // survives the round trip.
            byte[] tBytes = new byte[pInput.remaining()];
            pInput.get(tBytes);
            mText.append(new String(tBytes, StandardCharsets.ISO_8859_1));
        }

        void type(String pText) throws Exception {
            // Chars outside ISO-8859-1 would be encoded as '?', so tests type only plain ASCII.
            mLink.send(pText.getBytes(StandardCharsets.ISO_8859_1));
        }

        boolean received(String pText) {
            // Matches anywhere in all text collected so far, so other data received earlier does
            // not matter; false if the text has not appeared within five seconds.
            return waitOff(() -> mText.indexOf(pText) >= 0);
        }
    }

    /** Waits off the SWT thread's work (bytes arrive on the ports' threads), at most five seconds. */
    private static boolean waitOff(BooleanSupplier pCondition) {
        // The deadline is fixed once; a condition that is already true returns at once without
        // sleeping, otherwise it is checked again every 10 ms until the deadline passes.
        long tEnd = System.currentTimeMillis() + 5000;
        while (!pCondition.getAsBoolean()) {
            if (System.currentTimeMillis() > tEnd) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure instead of waiting out the rest of the
                // five seconds.
                return false;
            }
        }
        return true;
    }

    /** Views > Port: opens the port view (once) and adds a port to it. */
    static FPortView addPortFromMenu() throws Exception {
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Port");
        // The first FPortView among the open views is the one the menu used; get() throws if there
        // is none.
        return (FPortView) FViewManager.getManager().getViews().stream().filter(v -> v instanceof FPortView).findFirst().get();
    }

    /**
     * Depth-first, in each parent's child order; a Composite that matches is both added and
     * searched, so results keep tree order, which lastItem and the index lookups depend on.
     */
    private static <T extends Control> List<T> all(Composite pParent, Class<T> pClass) {
        List<T> tFound = new ArrayList<>();
        for (Control tChild : pParent.getChildren()) {
            if (pClass.isInstance(tChild)) {
                tFound.add(pClass.cast(tChild));
            }
            if (tChild instanceof Composite) {
                tFound.addAll(all((Composite) tChild, pClass));
            }
        }
        return tFound;
    }

    /** The port view may hold ports of earlier tests: each test uses the ports it adds. */
    static Group lastItem(FPortView pView) {
        // Every Group in the view counts, and the last one in tree order is taken as the newest
        // port; an empty list throws.
        List<Group> tItems = all(pView, Group.class);
        return tItems.get(tItems.size() - 1);
    }

    static FLink lastLink(FView pView) {
        // The last uplink is taken as the newest port's link, the same port lastItem picks.
        List<FLink> tLinks = pView.getControl().getUplinks();
        return tLinks.get(tLinks.size() - 1);
    }

    /** The field after the label, in the item's settings pane. */
    static <T extends Control> T field(Group pItem, String pLabel, Class<T> pClass) {
        // The label must match exactly. The loop stops one short of the end so that i + 1 always
        // exists; a label that is the last child, or that is missing, ends in the
        // IllegalArgumentException naming the label. The cast fails if the next sibling is of
        // another class.
        Label tLabel = FTestWorkbench.find(pItem, Label.class, l -> l.getText().equals(pLabel));
        Control[] tSiblings = tLabel.getParent().getChildren();
        for (int i = 0; i < tSiblings.length - 1; i++) {
            if (tSiblings[i] == tLabel) {
                return pClass.cast(tSiblings[i + 1]);
            }
        }
        throw new IllegalArgumentException(pLabel);
    }

    static void chooseType(Group pItem, String pType) {
        // The first Combo in tree order is the type selector. select changes the selection without
        // firing listeners, so the Selection event is sent by hand for the pane to react.
        Combo tType = all(pItem, Combo.class).get(0);
        tType.select(tType.indexOf(pType));
        tType.notifyListeners(SWT.Selection, new Event());
    }

    static void type(Text pField, String pText) {
        // Key events are sent around setText so that listeners registered for key presses run, as
        // they would when a user types.
        pField.notifyListeners(SWT.KeyDown, new Event());
        pField.setText(pText);
        pField.notifyListeners(SWT.KeyUp, new Event());
    }

    /** Chooses the type and types address and port number into the pane. */
    private static void setUpNet(Group pItem, String pType, String pAddress, int pPort) {
        // The type is chosen first so that the pane shows that type's fields before they are
        // looked up by label.
        chooseType(pItem, pType);
        type(field(pItem, "Address", Text.class), pAddress);
        type(field(pItem, "Port", Text.class), String.valueOf(pPort));
    }

    private static void setUpSerial(Group pItem, String pPortName) {
        chooseType(pItem, "Serial Port");
        // For a serial port, the Port field is a Combo whose text is set directly.
        field(pItem, "Port", Combo.class).setText(pPortName);
    }

    static boolean isOpen(Group pItem) {
        // Open state is read from the button caption: an open port shows a Close button.
        return FTestWorkbench.find(pItem, Button.class, b -> b.getText().equals("Close")) != null;
    }

    static int freeTcpPort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed on return, so the number
        // is free but not reserved until a port binds it.
        try (ServerSocket tSocket = new ServerSocket(0, 1, LOOPBACK)) {
            return tSocket.getLocalPort();
        }
    }

    private static int freeUdpPort() throws Exception {
        // Same as freeTcpPort, for a UDP port number.
        try (DatagramSocket tSocket = new DatagramSocket(0, LOOPBACK)) {
            return tSocket.getLocalPort();
        }
    }

    private static String read(InputStream pIn, int pLength) throws Exception {
        // readNBytes blocks until pLength bytes arrive or the stream ends, so a short string means
        // the peer closed early; the socket timeouts set by the callers bound the wait.
        return new String(pIn.readNBytes(pLength), StandardCharsets.ISO_8859_1);
    }

    private static String receive(DatagramSocket pSocket, DatagramPacket pPacket) throws Exception {
        // Blocks until a datagram arrives or the socket timeout expires; getLength trims the
        // reused buffer to this datagram, and a datagram longer than the buffer is cut off.
        pSocket.receive(pPacket);
        return new String(pPacket.getData(), 0, pPacket.getLength(), StandardCharsets.ISO_8859_1);
    }

    private static void send(DatagramSocket pSocket, String pText, java.net.SocketAddress pTo) throws Exception {
        byte[] tBytes = pText.getBytes(StandardCharsets.ISO_8859_1);
        pSocket.send(new DatagramPacket(tBytes, tBytes.length, pTo));
    }

    /**
     * A port of each type is set up in its pane, opened and closed; its type and settings
     * are in the view's config node and come back when the view is restored from it.
     */
    @Test
    void portsOfEachTypeAreSetUpOpenedClosedAndRestored() throws Exception {
        // Index order is shared by tItems and tPorts: 0 is the serial port and 3 the TCP client,
        // which the config checks below rely on.
        String[] tTypes = { "Serial Port", "UDP Client", "UDP Server", "TCP Client", "TCP Server" };
        // The pty pair supplies the serial port, and tPeer is the listening server that the TCP
        // client port connects to on Open.
        try (FPtyPair tPty = new FPtyPair(mFolder); ServerSocket tPeer = new ServerSocket(0, 5, LOOPBACK)) {
            FPortView tView = addPortFromMenu();
            // The menu has already added this test's first port, so one is subtracted: with 3
            // uplinks at this point, 2 came from earlier tests.
            int tBefore = tView.getControl().getUplinks().size() - 1;
            List<Group> tItems = new ArrayList<>();
            for (int i = 0; i < tTypes.length; i++) {
                if (i > 0) {
                    FTestWorkbench.press(tView, "Add port");
                }
                tItems.add(lastItem(tView));
            }
            // The serial port has no number (0). The UDP ports and the TCP server get free
            // numbers, and the TCP client gets the peer's listening port so that its Open can
            // succeed.
            int[] tPorts = { 0, freeUdpPort(), freeUdpPort(), tPeer.getLocalPort(), freeTcpPort() };
            setUpSerial(tItems.get(0), tPty.getPortEnd());
            for (int i = 1; i < tTypes.length; i++) {
                setUpNet(tItems.get(i), tTypes[i], "127.0.0.1", tPorts[i]);
            }
            for (Group tItem : tItems) {
                FTestWorkbench.press(tItem, "Open");
                assertTrue(isOpen(tItem), tItem.getText());
                FTestWorkbench.press(tItem, "Close");
                // Closing is waited for rather than checked at once, so it may finish after the
                // press returns.
                assertTrue(FTestWorkbench.waitFor(() -> !isOpen(tItem)), tItem.getText());
            }
            assertEquals(tBefore + tTypes.length, tView.getControl().getUplinks().size());

            FNode tConfig = tView.getConfigNode();
            List<FNode> tSaved = new ArrayList<>();
            // Saved port nodes are in port order, so dropping the first tBefore nodes leaves this
            // test's five, in tTypes order.
            tConfig.node("ports").getAllNodes().forEach(tSaved::add);
            tSaved = tSaved.subList(tBefore, tSaved.size());
            assertEquals("SERIAL", tSaved.get(0).property("type"));
            assertEquals(tPty.getPortEnd(), tSaved.get(0).property("portname"));
            assertEquals("TCP_CLIENT", tSaved.get(3).property("type"));
            assertEquals("127.0.0.1", tSaved.get(3).property("address"));
            assertEquals(String.valueOf(tPorts[3]), tSaved.get(3).property("portnumber"));
            // The config node stays readable after the view is closed and is used to build the
            // restored view.
            tView.close();

            // The restored view rebuilds every saved port, earlier tests' ones included, which is
            // why the count below adds tBefore.
            FView tRestored = new FPortPlugin().loadView(tConfig);
            try {
                List<Group> tBack = all(tRestored, Group.class);
                assertEquals(tBefore + tTypes.length, tBack.size());
                tBack = tBack.subList(tBefore, tBack.size());
                for (int i = 0; i < tTypes.length; i++) {
                    assertEquals(tTypes[i], all(tBack.get(i), Combo.class).get(0).getText());
                }
                assertEquals(tPty.getPortEnd(), field(tBack.get(0), "Port", Combo.class).getText());
                assertEquals(String.valueOf(tPorts[3]), field(tBack.get(3), "Port", Text.class).getText());
                // The group caption of a TCP client shows the scheme, address and port number.
                assertEquals("tcp://127.0.0.1:" + tPorts[3], tBack.get(3).getText());
            } finally {
                tRestored.close();
            }
        }
    }

    /**
     * Text typed in a view connected to a serial port reaches the device stand-in at the
     * other end of a pty pair, and its answer comes back.
     */
    @Test
    void aSerialPortTalksToTheDevice() throws Exception {
        try (FPtyPair tPty = new FPtyPair(mFolder)) {
            FDeviceStandIn tDevice = new FDeviceStandIn("FOX3-SERIAL");
            FPortView tView = addPortFromMenu();
            try {
                // The device listens on its end of the pty before the port opens the other end.
                tDevice.startSerial(tPty.getDeviceEnd());
                Group tItem = lastItem(tView);
                setUpSerial(tItem, tPty.getPortEnd());
                FTestWorkbench.press(tItem, "Open");
                assertTrue(isOpen(tItem));

                // The peer is attached after Open, and the version request it types travels
                // through the serial port to the device.
                FPeerView tPeer = new FPeerView(lastLink(tView));
                tPeer.type(VERSION);
                // The collected text is the failure message, so a wrong answer shows what did
                // arrive.
                assertTrue(tPeer.received("$Hardware:FOX3-SERIAL\r\n$SUCCESS\r\n$<end>\r\n"), tPeer.mText.toString());
            } finally {
                tView.close();
                tDevice.stop();
            }
        }
    }

    /**
     * TCP client and server, UDP client and server, each against a plain socket on
     * 127.0.0.1, carry bytes both ways.
     */
    @Test
    void tcpAndUdpPortsCarryBytesBothWays() throws Exception {
        FPortView tView = addPortFromMenu();
        try (ServerSocket tTcpPeer = new ServerSocket(0, 5, LOOPBACK);
                DatagramSocket tUdpPeer = new DatagramSocket(0, LOOPBACK)) {
            // Timeouts make accept, receive and reads fail after five seconds instead of hanging
            // the test.
            tUdpPeer.setSoTimeout(5000);
            tTcpPeer.setSoTimeout(5000);
            // One 100-byte packet is reused for both UDP receives; after a receive, its socket
            // address is the sender's, which is where replies go.
            DatagramPacket tPacket = new DatagramPacket(new byte[100], 100);

            Group tItem = lastItem(tView);
            setUpNet(tItem, "TCP Client", "127.0.0.1", tTcpPeer.getLocalPort());
            FTestWorkbench.press(tItem, "Open");
            FPeerView tView1 = new FPeerView(lastLink(tView));
            // accept waits for the connection that the TCP client port made on Open.
            try (Socket tSocket = tTcpPeer.accept()) {
                tSocket.setSoTimeout(5000);
                tSocket.getOutputStream().write("tcp in".getBytes(StandardCharsets.ISO_8859_1));
                assertTrue(tView1.received("tcp in"));
                tView1.type("tcp out");
                // 7 is the length of "tcp out".
                assertEquals("tcp out", read(tSocket.getInputStream(), 7));
            }

            FTestWorkbench.press(tView, "Add port");
            tItem = lastItem(tView);
            int tPort = freeTcpPort();
            setUpNet(tItem, "TCP Server", "127.0.0.1", tPort);
            FTestWorkbench.press(tItem, "Open");
            FPeerView tView2 = new FPeerView(lastLink(tView));
            try (Socket tSocket = new Socket(LOOPBACK, tPort)) {
                tSocket.setSoTimeout(5000);
                tSocket.getOutputStream().write("server in".getBytes(StandardCharsets.ISO_8859_1));
                assertTrue(tView2.received("server in"));
                tView2.type("server out");
                // 10 is the length of "server out".
                assertEquals("server out", read(tSocket.getInputStream(), 10));
            }

            FTestWorkbench.press(tView, "Add port");
            tItem = lastItem(tView);
            setUpNet(tItem, "UDP Client", "127.0.0.1", tUdpPeer.getLocalPort());
            FTestWorkbench.press(tItem, "Open");
            FPeerView tView3 = new FPeerView(lastLink(tView));
            // The UDP client sends first; the address the peer sees on that datagram is where it
            // replies.
            tView3.type("udp out");
            assertEquals("udp out", receive(tUdpPeer, tPacket));
            send(tUdpPeer, "udp in", tPacket.getSocketAddress());
            assertTrue(tView3.received("udp in"));

            FTestWorkbench.press(tView, "Add port");
            tItem = lastItem(tView);
            tPort = freeUdpPort();
            setUpNet(tItem, "UDP Server", "127.0.0.1", tPort);
            FTestWorkbench.press(tItem, "Open");
            FPeerView tView4 = new FPeerView(lastLink(tView));
            // The peer sends first, and the server's answer is then expected back at this peer,
            // the sender of the last datagram.
            send(tUdpPeer, "datagram in", new java.net.InetSocketAddress(LOOPBACK, tPort));
            assertTrue(tView4.received("datagram in"));
            tView4.type("datagram out");
            assertEquals("datagram out", receive(tUdpPeer, tPacket));
        } finally {
            tView.close();
        }
    }

    /**
     * A TCP client port closed by the user opens again and carries bytes.
     */
    @Test
    void aTcpClientPortOpensAgainAfterClose() throws Exception {
        FPortView tView = addPortFromMenu();
        try (ServerSocket tPeer = new ServerSocket(0, 5, LOOPBACK)) {
            tPeer.setSoTimeout(5000);
            Group tItem = lastItem(tView);
            setUpNet(tItem, "TCP Client", "127.0.0.1", tPeer.getLocalPort());
            FTestWorkbench.press(tItem, "Open");
            // The first connection stays accepted while the port is closed and opened again; the
            // reopened port makes a second connection, accepted below.
            try (Socket tFirst = tPeer.accept()) {
                FTestWorkbench.press(tItem, "Close");
                FTestWorkbench.press(tItem, "Open");
                assertTrue(isOpen(tItem));
            }
            FPeerView tPeerView = new FPeerView(lastLink(tView));
            try (Socket tSocket = tPeer.accept()) {
                tPeerView.type("again");
                assertEquals("again", read(tSocket.getInputStream(), 5));
            }
        } finally {
            tView.close();
        }
    }

    /**
     * A server port on a port in use and a UDP client port that cannot connect (a broadcast
     * address) stay closed; the TCP server port opens once its port is free.
     */
    @Test
    void aNetPortThatCannotStartStaysClosed() throws Exception {
        FPortView tView = addPortFromMenu();
        // Both sockets hold their ports for the whole test, so server ports told to bind them
        // fail.
        try (ServerSocket tTcp = new ServerSocket(0, 1, LOOPBACK); DatagramSocket tUdp = new DatagramSocket(0, LOOPBACK)) {
            Group tItem = lastItem(tView);
            setUpNet(tItem, "UDP Server", "127.0.0.1", tUdp.getLocalPort());
            FTestWorkbench.press(tItem, "Open");
            assertFalse(isOpen(tItem));
            // A UDP client aimed at port number 0 is expected to stay closed.
            setUpNet(tItem, "UDP Client", "127.0.0.1", 0);
            FTestWorkbench.press(tItem, "Open");
            assertFalse(isOpen(tItem));
            setUpNet(tItem, "TCP Server", "127.0.0.1", tTcp.getLocalPort());
            FTestWorkbench.press(tItem, "Open");
            assertFalse(isOpen(tItem));
            // Closing the socket frees its port, and the same item opens with unchanged settings.
            tTcp.close();
            FTestWorkbench.press(tItem, "Open");
            assertTrue(isOpen(tItem));
        } finally {
            tView.close();
        }
    }

    /**
     * The connect control connects the port view's link to the stopwatch's; a line from the
     * device stand-in starts the stopwatch; the connection is kept in the profile and comes back
     * on the next start.
     */
    @Test
    void theConnectControlJoinsAPortToTheStopwatchAndTheProfileKeepsIt() throws Exception {
        FDeviceStandIn tDevice = new FDeviceStandIn("FOX3-TCP");
        try {
            // The device double listens on a port the system picks and returns that number.
            int tDevicePort = tDevice.startTcp(0);
            FPortView tPortView = addPortFromMenu();
            Group tItem = lastItem(tPortView);
            setUpNet(tItem, "TCP Client", "127.0.0.1", tDevicePort);
            // Index of this port's uplink; it names the same port again after the restart.
            int tIndex = tPortView.getControl().getUplinks().size() - 1;

            FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Stopwatch");
            List<FView> tViews = FViewManager.getManager().getViews();
            FView tWatch = tViews.get(tViews.size() - 1);
            Button tScan = FTestWorkbench.find(tWatch, Button.class, b -> b.getText().equals("ScanData"));
            // The ScanData check box gets a hand-sent Selection event because setSelection fires
            // none, and GPRMC is typed into the watch's first Text field.
            tScan.setSelection(true);
            tScan.notifyListeners(SWT.Selection, new Event());
            type(FTestWorkbench.find(tWatch, Text.class, t -> true), "GPRMC");

            FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Connect control");
            FConnectionControlView tConnect = FViewManager.getManager().getConnectControl();
            // With the port view active, the table lists rows that are matched here by the watch's
            // caption at the start and the port's tcp caption at the end.
            tConnect.setActiveView(tPortView);
            Table tTable = FTestWorkbench.find(tConnect, Table.class, t -> true);
            TableItem tRow = null;
            for (TableItem tCandidate : tTable.getItems()) {
                if (tCandidate.getText().startsWith(tWatch.getCaption()) && tCandidate.getText().endsWith("tcp://127.0.0.1:" + tDevicePort)) {
                    tRow = tCandidate;
                }
            }
            tRow.setChecked(true);
            // An event with the row as item and CHECK as detail stands for the user ticking the
            // box; setChecked alone fires nothing.
            Event tCheck = new Event();
            tCheck.item = tRow;
            tCheck.detail = SWT.CHECK;
            tTable.notifyListeners(SWT.Selection, tCheck);
            tConnect.close();

            assertTrue(drivesTheWatch(tDevice, tPortView, tIndex, tWatch));

            File tFile = new File(mFolder.toFile(), "port-profile.xml");
            FApp.AppDb.getProfile().save(tFile);
            // View numbers are kept across the restart and are the way to find both views again.
            int tPortNumber = tPortView.getViewNumber();
            int tWatchNumber = tWatch.getViewNumber();
            restart(tFile);

            FView tPortBack = FViewManager.getManager().getViews().stream().filter(v -> v.getViewNumber() == tPortNumber).findFirst().get();
            FView tWatchBack = FViewManager.getManager().getViews().stream().filter(v -> v.getViewNumber() == tWatchNumber).findFirst().get();
            // After the restart, the watch's first downlink must again be attached to the port's
            // uplink at the same index.
            assertTrue(tWatchBack.getControl().getDownlinks().get(0).isAttached(tPortBack.getControl().getUplinks().get(tIndex)));
            assertTrue(drivesTheWatch(tDevice, (FPortView) tPortBack, tIndex, tWatchBack));
            tPortBack.close();
            tWatchBack.close();
        } finally {
            tDevice.stop();
        }
    }

    /**
     * The next start: the open views closed, the plugins anew, the saved profile, its views and
     * connections.
     */
    private static void restart(File pFile) {
        // Iterates a copy, since closing a view may change the manager's list; views numbered 0 or
        // below stay open.
        for (FView tOpen : new ArrayList<>(FViewManager.getManager().getViews())) {
            if (tOpen.getViewNumber() > 0) {
                tOpen.close();
            }
        }
        // Plugins are stopped and reloaded from the runtime node before the profile is set, and
        // only then does init build the views from it.
        FPluginManager.getManager().stopPlugins();
        FPluginManager.getManager().loadPlugins(FApp.AppDb.getRuntime().node("plugins"));
        FApp.AppDb.setProfile(FAppProfile.createFromFile(pFile));
        FViewManager.getManager().init();
    }

    /**
     * A port view of the profile, closed and opened again with Views > Port, is saved with
     * its ports.
     */
    @Test
    void aReopenedPortViewIsSaved() throws Exception {
        addPortFromMenu();
        File tFile = new File(mFolder.toFile(), "reopen-profile.xml");
        FApp.AppDb.getProfile().save(tFile);
        restart(tFile);
        // The port view that the profile brought back is closed, so the menu below opens it again.
        FViewManager.getManager().getViews().stream().filter(v -> v instanceof FPortView).findFirst().get().close();

        FPortView tReopened = addPortFromMenu();
        int tPorts = tReopened.getControl().getUplinks().size();
        FApp.AppDb.getProfile().save(tFile);
        tReopened.close();
        int tSaved = 0;
        // Counts the port nodes saved under this view's number in the profile read back from the
        // file.
        for (FNode tPort : FAppProfile.createFromFile(tFile).node("gui", "views", String.valueOf(tReopened.getViewNumber()), "ports").getAllNodes()) {
            tSaved++;
        }
        assertEquals(tPorts, tSaved);
    }

    /**
     * After a port is removed, the stored connection to a later port still names that port.
     */
    @Test
    void removingAPortKeepsTheStoredLinksOfTheOthers() throws Exception {
        FPortView tView = addPortFromMenu();
        Group tRemoved = lastItem(tView);
        FTestWorkbench.press(tView, "Add port");
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Stopwatch");
        List<FView> tViews = FViewManager.getManager().getViews();
        FView tWatch = tViews.get(tViews.size() - 1);
        // Joins the watch's downlink 0 to the last uplink, which is the second port.
        FViewManager.getManager().attachViews(tWatch, 0, tView, tView.getControl().getUplinks().size() - 1);
        FLink tKept = lastLink(tView);

        // Removing the earlier port shifts the kept link down: if it sat at index k + 1, it is now
        // at k, and the stored upIndex must read k.
        FTestWorkbench.press(tRemoved, "Remove");
        // An empty default makes a missing connection fail the assertion below instead of
        // throwing.
        String tStored = "";
        for (FNode tConnection : FApp.AppDb.getProfile().node("gui", "connections").getAllNodes()) {
            if (tConnection.property("down").equals(String.valueOf(tWatch.getViewNumber()))
                    && tConnection.property("up").equals(String.valueOf(tView.getViewNumber()))) {
                tStored = tConnection.property("upIndex");
            }
        }
        assertEquals(String.valueOf(tView.getControl().getUplinks().indexOf(tKept)), tStored);
        tWatch.close();
        tView.close();
    }

    /**
     * A TCP server port opened and closed again leaves no acceptor thread that would keep
     * the program running after File > Exit.
     */
    @Test
    void aClosedTcpServerPortLeavesNoAcceptorThread() throws Exception {
        // A baseline is taken because other tests may have left such threads running.
        long tBefore = minaThreads();
        FPortView tView = addPortFromMenu();
        Group tItem = lastItem(tView);
        setUpNet(tItem, "TCP Server", "127.0.0.1", freeTcpPort());
        FTestWorkbench.press(tItem, "Open");
        FTestWorkbench.press(tItem, "Close");
        tView.close();
        assertTrue(waitOff(() -> minaThreads() <= tBefore), minaThreads() + " > " + tBefore);
    }

    private static long minaThreads() {
        // Counts non-daemon threads whose names start with Nio; non-daemon threads keep the JVM
        // from exiting.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !t.isDaemon() && t.getName().startsWith("Nio")).count();
    }

    /**
     * Opens the view's port; once the device answers on it, the device sends a $GPRMC line.
     */
    private static boolean drivesTheWatch(FDeviceStandIn pDevice, FPortView pPortView, int pIndex, FView pWatch) throws Exception {
        // The time label is the first label whose text starts with two digits and a colon; its
        // text before the line is kept for comparison.
        Label tTime = FTestWorkbench.find(pWatch, Label.class, l -> l.getText().matches("\\d\\d:.*"));
        String tStart = tTime.getText();
        // The group at pIndex in tree order is taken to be the port whose uplink has the same
        // index.
        Group tItem = all(pPortView, Group.class).get(pIndex);
        FTestWorkbench.press(tItem, "Open");
        FPeerView tProbe = new FPeerView(pPortView.getControl().getUplinks().get(pIndex));
        tProbe.type(VERSION);
        // Open is confirmed by the device answering through the port, not by the button caption.
        if (!tProbe.received("$Hardware:FOX3-TCP")) {
            return false;
        }
        // The probe leaves the port's link once the device has answered, before the line that
        // should reach the watch is sent.
        tProbe.mLink.detachAll();
        pDevice.typeLine("$GPRMC,120000.000,A,5230.0000,N,01323.0000,E,0.0,0.0,010125,,");
        // Succeeds once the watch's time text differs from the text recorded before the line was
        // sent.
        return FTestWorkbench.waitFor(() -> !tTime.getText().equals(tStart));
    }
}
