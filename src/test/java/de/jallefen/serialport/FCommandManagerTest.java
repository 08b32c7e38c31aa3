/*
 * Sends commands through FCommandManager over a serial port opened on one end of an FPtyPair, with
 * an FDeviceStandIn answering on the other end. Each test gets a fresh pair, device and port from
 * connect(), and disconnect() closes them again. The last two tests feed an FCommandParser
 * directly, without any port. Answers are checked for state, result and content lines.
 */
package de.jallefen.serialport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.serialport.serial.FSerialPort;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.device.FDeviceStandIn;

/**
 * PFAL commands with answers, sent by FCommandManager through a serial port to the device
 * stand-in at the other end of a socat pty pair.
 */
class FCommandManagerTest {

    /**
     * JUnit makes a new temporary folder for each test; FPtyPair puts the device link, and the
     * port link when /dev/jallefen cannot be used, into it.
     */
    @TempDir
    Path mFolder;

    private FDeviceStandIn mDevice;
    private FPtyPair mPty;
    private FSerialPort mPort;
    private FCommandManager mManager;

    /**
     * The order matters: the pty pair must exist before the device attaches to its device end and
     * before the port opens the port end, and the manager is built on a port that is already open.
     */
    @BeforeEach
    void connect() throws Exception {
        mPty = new FPtyPair(mFolder);
        mDevice = new FDeviceStandIn("FOX3-TEST");
        mDevice.startSerial(mPty.getDeviceEnd());
        mPort = new FSerialPort();
        mPort.getSettings().setPortName(mPty.getPortEnd());
        assertTrue(mPort.openPort());
        mManager = new FCommandManager(mPort);
    }

    @AfterEach
    void disconnect() throws Exception {
        // Runs in the reverse order of connect(); after aClosedPortGivesTimeoutAtOnce the port is
        // closed a second time here.
        mPort.closePort();
        mDevice.stop();
        mPty.close();
    }

    @Test
    void aCommandIsAnsweredWithSuccessAndContent() {
        // The command is written here without a prefix, with "$PFAL," below and with "PFAL," after
        // that; all three forms get an answer.
        FCommandAnswer tAnswer = mManager.send("msg.version.complete.ext", 5, TimeUnit.SECONDS);
        assertEquals(ECommandState.READY, tAnswer.getState());
        assertEquals(ECommandResult.SUCCESS, tAnswer.getResult());
        // The content holds only the lines between the header and the SUCCESS line, kept as
        // received with their "$".
        assertEquals(List.of("$Hardware:FOX3-TEST"), tAnswer.getContent());

        assertEquals(ECommandResult.SUCCESS, mManager.send("$PFAL,Cnf.set,GPRS.APN=web.test", 5, TimeUnit.SECONDS).getResult());
        // Reads back the value set just before, so the device keeps its state between commands
        // within one test.
        tAnswer = mManager.send("PFAL,Cnf.get,GPRS.APN", 5, TimeUnit.SECONDS);
        assertEquals(ECommandResult.SUCCESS, tAnswer.getResult());
        assertEquals(List.of("$GPRS.APN=web.test"), tAnswer.getContent());
        assertEquals(ECommandResult.SUCCESS, mManager.send("IO5.set=high", 5, TimeUnit.SECONDS).getResult());
    }

    @Test
    void aFailedCommandIsAnsweredWithError() {
        FCommandAnswer tAnswer = mManager.send("Cnf.get,NO.SUCH.KEY", 5, TimeUnit.SECONDS);
        assertEquals(ECommandState.READY, tAnswer.getState());
        assertEquals(ECommandResult.ERROR, tAnswer.getResult());
    }

    @Test
    void aSilentDeviceGivesTimeout() {
        // the stand-in does not answer commands it does not know
        long tStart = System.currentTimeMillis();
        FCommandAnswer tAnswer = mManager.send("no.such.command", 1, TimeUnit.SECONDS);
        // With a 1 second limit, send blocks for the full second before it gives up.
        assertTrue(System.currentTimeMillis() - tStart >= 1000);
        assertEquals(ECommandState.TIMEOUT, tAnswer.getState());
        // No result line arrived, so the result stays UNDEFINED.
        assertEquals(ECommandResult.UNDEFINED, tAnswer.getResult());
        // the port still reads: the next command is answered
        assertEquals(ECommandResult.SUCCESS, mManager.send("msg.version.complete.ext", 5, TimeUnit.SECONDS).getResult());
    }

    @Test
    void aClosedPortGivesTimeoutAtOnce() throws Exception {
        mPort.closePort();
        long tStart = System.currentTimeMillis();
        // On the closed port, send returns TIMEOUT well under the 5 seconds it was given instead
        // of waiting them out.
        assertEquals(ECommandState.TIMEOUT, mManager.send("msg.version.complete.ext", 5, TimeUnit.SECONDS).getState());
        assertTrue(System.currentTimeMillis() - tStart < 1000);
    }

    @Test
    void anAnswerWithoutContentIsAnError() {
        FCommandAnswer[] tReceived = new FCommandAnswer[1];
        // The parser hands each complete answer to this callback, and the array carries it out of
        // the lambda.
        FCommandParser tParser = new FCommandParser(pAnswer -> tReceived[0] = pAnswer);
        tParser.receive("$<x>");
        // "$<end:7>" closes the answer and gives it id 7; no SUCCESS line came before it, so the
        // result is ERROR.
        tParser.receive("$<end:7>");
        assertEquals(7, tReceived[0].getId());
        assertEquals(ECommandResult.ERROR, tReceived[0].getResult());
    }

    @Test
    void aDownloadEndsWithItsLastByteAndTheNextLineFollows() {
        FCommandAnswer[] tReceived = new FCommandAnswer[1];
        FCommandParser tParser = new FCommandParser(pAnswer -> tReceived[0] = pAnswer);
        tParser.handleString("$<gps.history.read>\r\n");
        // The first two bytes, 0 and 2, are a 16-bit length with the high byte first, so 2 data
        // bytes follow: 7 and 8. handleByte returns true for every byte that belongs to the
        // download.
        for (byte tByte : new byte[] { 0, 2, 7, 8 }) {
            assertTrue(tParser.handleByte(tByte));
        }
        // the next line's first byte is text again
        assertFalse(tParser.handleByte((byte) '$'));
        tParser.handleString("$SUCCESS\r\n");
        tParser.handleString("$<end:9>\r\n");
        // The binary data holds only the payload, without the two length bytes.
        assertArrayEquals(new byte[] { 7, 8 }, tReceived[0].getBinaryData());
        assertEquals(ECommandResult.SUCCESS, tReceived[0].getResult());
    }
}
