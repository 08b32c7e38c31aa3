/*
 * Exercises FSerialPort against an FPtyPair: listing, opening with settings, two-way traffic
 * through an FLink attached to the port's up-link, closing, and reading while thread control is
 * held. Further tests cover the state-check threads of the Serialio ports, the
 * FAlphaNumericComparator order of port names, a port that does not exist, and FSerialPortSettings
 * stored in an FNode. Received bytes are gathered by FCollector, and the tests wait for expected
 * text for up to five seconds.
 */
package de.jallefen.serialport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumingThat;

import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import de.jallefen.object.tree.FNode;
import de.jallefen.serialport.serial.EBaudRates;
import de.jallefen.serialport.serial.EParity;
import de.jallefen.serialport.serial.FSerialPort;
import de.jallefen.serialport.serial.FSerialPortSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.device.FDeviceStandIn;

/**
 * A serial port is listed, opened with its settings, talks to the device stand-in at the
 * other end of a socat pty pair, and is closed.
 */
class FSerialPortTest {

    /**
     * A fresh folder for each test; the pty links of each FPtyPair are made in it.
     */
    @TempDir
    Path mFolder;

    /** Collects what arrives on a link. */
    static class FCollector implements FDataConsumer {

        /**
         * A StringBuffer is used because consume runs on the port's reading side while waitFor
         * polls it from the test thread.
         */
        private final StringBuffer mText = new StringBuffer();

        @Override
        public void consume(IoBuffer pInput) {
            // Takes all remaining bytes; ISO-8859-1 maps every byte to exactly one char, so no
            // byte value is lost or merged.
            byte[] tBytes = new byte[pInput.remaining()];
            pInput.get(tBytes);
            mText.append(new String(tBytes, StandardCharsets.ISO_8859_1));
        }

        /**
         * Polls every 20 ms for up to 5 seconds. The final indexOf repeats the check so text that
         * arrived during the last sleep still counts, and a timeout returns false instead of
         * throwing.
         */
        boolean waitFor(String pText) throws InterruptedException {
            long tEnd = System.currentTimeMillis() + 5000;
            while (mText.indexOf(pText) < 0 && System.currentTimeMillis() < tEnd) {
                Thread.sleep(20);
            }
            return mText.indexOf(pText) >= 0;
        }
    }

    @Test
    void aPortIsListedOpenedTalksAndIsClosed() throws Exception {
        // try-with-resources closes the pty pair only after the finally block has closed the port
        // and stopped the device.
        try (FPtyPair tPty = new FPtyPair(mFolder)) {
            FDeviceStandIn tDevice = new FDeviceStandIn("FOX3-TEST");
            FSerialPort tPort = new FSerialPort();
            try {
                tDevice.startSerial(tPty.getDeviceEnd());
                // The listing is checked only when the port end lies under /dev/jallefen;
                // otherwise assumingThat skips that check and the rest of the test still runs.
                assumingThat(tPty.isListed(),
                        () -> assertTrue(Arrays.asList(FSerialPort.getPortNames()).contains(tPty.getPortEnd())));

                tPort.getSettings().setPortName(tPty.getPortEnd());
                tPort.getSettings().setBaudRate(EBaudRates.BR_9600);
                tPort.getSettings().setParity(EParity.EVEN);
                assertTrue(tPort.openPort());
                assertTrue(tPort.getPort().isOpen());
                // Compares the raw values read back from the open port with the enum values set
                // before opening.
                assertEquals(EBaudRates.BR_9600.getValue(), tPort.getBaudRate());
                assertEquals(EParity.EVEN.getValue(), tPort.getParity());

                FCollector tCollector = new FCollector();
                FLink tLink = new FLink(tCollector);
                tPort.getUpLink().attach(tLink);
                tLink.send("$PFAL,msg.version.complete.ext\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // The expected answer is a header line in angle brackets, the content line,
                // SUCCESS and end, each ended by CR LF.
                assertTrue(tCollector.waitFor("$<msg.version.complete.ext>\r\n$Hardware:FOX3-TEST\r\n$SUCCESS\r\n$<end>\r\n"));
                // a line typed on the device's standard input comes through as it is
                tDevice.typeLine("$GPRMC,120000.000,A,5030.0000,N,00730.0000,E,0.0,0.0,010124,,");
                // The line is typed without an ending and arrives ended by CR LF.
                assertTrue(tCollector.waitFor("$GPRMC,120000.000,A,5030.0000,N,00730.0000,E,0.0,0.0,010124,,\r\n"));

                // After closePort returns true, getPort is null; the second closePort in finally
                // then runs on a port that is already closed.
                assertTrue(tPort.closePort());
                assertFalse(tPort.portIsConnected());
                assertNull(tPort.getPort());
            } finally {
                tPort.closePort();
                tDevice.stop();
            }
        }
    }

    @Test
    void dataReadWhileThreadControlIsTakenComesThroughOnRelease() throws Exception {
        try (FPtyPair tPty = new FPtyPair(mFolder)) {
            FDeviceStandIn tDevice = new FDeviceStandIn("FOX3-TEST");
            FSerialPort tPort = new FSerialPort();
            try {
                tDevice.startSerial(tPty.getDeviceEnd());
                tPort.getSettings().setPortName(tPty.getPortEnd());
                assertTrue(tPort.openPort());
                FCollector tCollector = new FCollector();
                tPort.getUpLink().attach(new FLink(tCollector));

                tDevice.typeLine("$GPIOP,00000000,0000,0000");
                assertTrue(tCollector.waitFor("$GPIOP,00000000,0000,0000\r\n"));
                // the read thread waits in its read, takes the next line and queues it
                tPort.acquireThreadControl();
                tDevice.typeLine("$GPIOP,00000000,1000,0000");
                // The 500 ms give the read thread time to take the line while control is held; the
                // check after release shows the line was queued, not dropped.
                Thread.sleep(500);
                tPort.releaseThreadControl();
                assertTrue(tCollector.waitFor("$GPIOP,00000000,1000,0000\r\n"));
            } finally {
                tPort.closePort();
                tDevice.stop();
            }
        }
    }

    @Test
    void aSecondPortEndsTheFirstPortsStateCheck() throws Exception {
        try (FPtyPair tPty = new FPtyPair(mFolder)) {
            // One SerialConfig is reused for both ports, with its name changed between the
            // constructors, so each port is built with the name set just before.
            SerialConfig tConfig = new SerialConfig();
            tConfig.setPortName(tPty.getPortEnd());
            SerialPortLocal tFirst = new SerialPortLocal(tConfig);
            tConfig.setPortName(tPty.getDeviceEnd());
            SerialPortLocal tSecond = new SerialPortLocal(tConfig);
            FSerialPortStateChangeCheck tCheck = new FSerialPortStateChangeCheck();
            // Two classes share this simple name, one in this package and one in the serial
            // package; both are given the same ports.
            de.jallefen.serialport.serial.FSerialPortStateChangeCheck tSerialCheck = new de.jallefen.serialport.serial.FSerialPortStateChangeCheck();
            // Starting from tBefore threads, each check starts one thread for the first port;
            // switching to the second port must end that thread and start a new one, so exactly
            // two more remain, one per check.
            long tBefore = stateCheckThreads();
            try {
                tCheck.setPort(tFirst);
                tSerialCheck.setPort(tFirst);
                tCheck.setPort(tSecond);
                tSerialCheck.setPort(tSecond);
                // The pause lets the ended threads finish before they are counted.
                Thread.sleep(500);
                assertEquals(tBefore + 2, stateCheckThreads());
            } finally {
                // setPort(null) stops each check's thread before the ports are closed.
                tCheck.setPort(null);
                tSerialCheck.setPort(null);
                tFirst.close();
                tSecond.close();
            }
        }
    }

    private static long stateCheckThreads() {
        // Counts the live threads in the whole JVM whose name is exactly
        // FSerialPortStateChangeCheck.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("FSerialPortStateChangeCheck")).count();
    }

    @Test
    void portNamesWithASuffixSortAfterTheirStem() {
        Set<String> tNames = new TreeSet<>(new FAlphaNumericComparator());
        tNames.addAll(List.of("COM10", "COM1a", "COM2", "COM1"));
        // Digit runs compare by value, so COM2 comes before COM10, and COM1a sorts after its stem
        // COM1 but before COM2.
        assertEquals(List.of("COM1", "COM1a", "COM2", "COM10"), new ArrayList<>(tNames));
    }

    @Test
    void aMissingPortDoesNotOpen() {
        FSerialPort tPort = new FSerialPort();
        tPort.getSettings().setPortName(mFolder.resolve("no-such-port").toString());
        // A path that does not exist makes openPort throw IOException instead of returning false,
        // and the port stays unconnected.
        assertThrows(IOException.class, tPort::openPort);
        assertFalse(tPort.portIsConnected());
    }

    @Test
    void settingsComeBackFromTheirNode() {
        FNode tNode = new FNode();
        FSerialPortSettings tSettings = new FSerialPortSettings(tNode);
        tSettings.setPortName("/dev/jallefen/device");
        tSettings.setParity(EParity.ODD);
        tSettings.setRts(false);
        // A second settings object on the same node reads what the first one wrote, so the values
        // live in the node; DTR was never set and reads as true.
        FSerialPortSettings tRead = new FSerialPortSettings(tNode);
        assertEquals(EParity.ODD, tRead.getParity());
        assertFalse(tRead.isRts());
        assertTrue(tRead.isDtr());
    }
}
