package de.jallefen.serialport;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * A pseudo-terminal pair made by socat (Debian package socat): the Workbench opens the port end,
 * the device stand-in the device end. The port end is linked under /dev/jallefen/, where
 * FSerialPort.getPortNames() looks; where that folder cannot be made (not root), it is linked in
 * the test folder and isListed() is false.
 */
public class FPtyPair implements AutoCloseable {

    private static final Path JALLEFEN = Paths.get("/dev/jallefen");

    private final Process mSocat;
    private final Path mPortEnd;
    private final Path mDeviceEnd;
    private final boolean mMadeFolder;

    public FPtyPair(Path pFolder) throws IOException, InterruptedException {
        boolean tMadeFolder = false;
        Path tPortFolder = JALLEFEN;
        try {
            if (!Files.isDirectory(JALLEFEN)) {
                Files.createDirectory(JALLEFEN);
                tMadeFolder = true;
            }
            if (!Files.isWritable(JALLEFEN)) {
                tPortFolder = pFolder;
            }
        } catch (IOException e) {
            tPortFolder = pFolder;
        }
        mMadeFolder = tMadeFolder;
        mPortEnd = tPortFolder.resolve("test-" + ProcessHandle.current().pid());
        mDeviceEnd = pFolder.resolve("device");
        mSocat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + mPortEnd, "pty,raw,echo=0,link=" + mDeviceEnd)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        long tEnd = System.currentTimeMillis() + 5000;
        while (!(Files.exists(mPortEnd) && Files.exists(mDeviceEnd))) {
            if (System.currentTimeMillis() > tEnd || !mSocat.isAlive()) {
                close();
                throw new IOException("socat made no pty pair");
            }
            Thread.sleep(20);
        }
    }

    public String getPortEnd() {
        return mPortEnd.toString();
    }

    public String getDeviceEnd() {
        return mDeviceEnd.toString();
    }

    boolean isListed() {
        return mPortEnd.startsWith(JALLEFEN);
    }

    @Override
    public void close() throws InterruptedException {
        mSocat.destroy();
        if (!mSocat.waitFor(5, TimeUnit.SECONDS)) {
            mSocat.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
        try {
            Files.deleteIfExists(mPortEnd);
            if (mMadeFolder) {
                Files.deleteIfExists(JALLEFEN);
            }
        } catch (IOException e) {
            // another port is linked there: the folder stays
        }
    }
}
