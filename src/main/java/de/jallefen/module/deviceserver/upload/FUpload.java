package de.jallefen.module.deviceserver.upload;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.command.FCommandException;
import de.jallefen.module.deviceserver.command.ICommand;
import de.jallefen.module.deviceserver.session.FAbstractSession;
import de.jallefen.module.deviceserver.transmission.FCommandTransmission;
import de.jallefen.plugins.firmware2.FFirmwareView;
import de.jallefen.serialport.FBytes;
import de.jallefen.serialport.FException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

/**
 * The upload thread: sends a file to the device as PFAL commands through the session and waits for
 * each answer ($SUCCESS) up to the timeout, sending an unanswered command again up to the retry
 * count. The commands:
 * <ul>
 * <li>Upload.start,&lt;file size&gt;,&lt;keep config 1|0&gt;</li>
 * <li>Upload.data,&lt;offset&gt;,&lt;packet bytes as hex&gt; - up to "slots" of them wait for
 * their answers at once</li>
 * <li>Upload.end - the device answers $Upload:&lt;size&gt;,&lt;CRC-32 as 8 hex digits&gt; of what
 * it assembled</li>
 * </ul>
 * Progress and result go to the view. A thread runs once: each upload takes a new one.
 */
public class FUpload extends Thread {

	/**
	 * Ids are unique across all uploads in the process, so a late answer to an earlier upload's
	 * command cannot match a current one.
	 */
	private static final AtomicLong sNextId = new AtomicLong(1);

	private final FLogger mLogger = FLoggerFactory.getLogger(FUpload.class);

	private final FFirmwareView mView;

	private final FAbstractSession mSession;

	private String mFilename;

	private FUploadConfig mConfig;

	private volatile boolean mAborted;

	public FUpload(FFirmwareView pView, FAbstractSession pSession) {
		super("FUpload");
		setDaemon(true);
		mView = pView;
		mSession = pSession;
	}

	/**
	 * Starts the upload of the file with the config.
	 */
	public void upload(String pFilename, FUploadConfig pConfig) {
		mFilename = pFilename == null ? "" : pFilename;
		mConfig = pConfig;
		// A thread can be started only once; a second upload on the same object throws
		// IllegalThreadStateException.
		start();
	}

	public boolean isRunning() {
		return isAlive();
	}

	/**
	 * Aborts the upload.
	 */
	@Override
	public void interrupt() {
		// The flag is set before the thread is interrupted, so the next send throws even if no
		// wait was running to be woken.
		mAborted = true;
		super.interrupt();
	}

	/**
	 * @return true once the upload was aborted (a wait that was interrupted clears the thread's own
	 *         flag).
	 */
	@Override
	public boolean isInterrupted() {
		return mAborted;
	}

	@Override
	public void run() {
		String tResult;
		try {
			tResult = transfer(Files.readAllBytes(Paths.get(mFilename)));
		} catch (IOException | InvalidPathException pE) {
			// An invalid path is reported like an unreadable file.
			tResult = "Cannot read the file " + mFilename;
		} catch (FException pE) {
			tResult = "Upload failed: " + pE.getMessage();
		} catch (InterruptedException pE) {
			tResult = "Upload aborted";
		}
		mLogger.info("{}", tResult);
		mView.showResult(tResult);
	}

	private String transfer(byte[] pFile) throws FException, InterruptedException {
		// Slots below 1, negative byte values included, are taken as 1.
		int tSlots = Math.max(1, mConfig.getSlots());
		// Upload.start must be confirmed before any data goes out. It carries 0 bytes, so it adds
		// no progress.
		await(send("Upload.start", "Upload.start," + pFile.length + "," + (mConfig.isKeepConfig() ? 1 : 0), 0));

		ArrayDeque<FUploadCommand> tOpen = new ArrayDeque<FUploadCommand>();
		int tNext = 0;
		int tDone = 0;
		mView.showProgress(0, pFile.length);
		// An empty file sends no data commands: Upload.start is followed directly by Upload.end.
		while (tDone < pFile.length) {
			while (tOpen.size() < tSlots && tNext < pFile.length) {
				// With 1000 bytes and a packet size of 256, packets start at 0, 256, 512 and 768,
				// and the last one carries 232 bytes.
				int tEnd = Math.min(tNext + mConfig.getPacketSize(), pFile.length);
				tOpen.add(send("Upload.data at " + tNext, "Upload.data," + tNext + "," + FBytes.bytesToHex(pFile, tNext, tEnd),
						tEnd - tNext));
				tNext = tEnd;
			}
			// Answers are awaited in sending order, so a fast later answer waits until the earlier
			// ones are in.
			FUploadCommand tPacket = tOpen.poll();
			await(tPacket);
			// Progress counts only confirmed bytes, so it can lag behind what has been sent by up
			// to tSlots packets.
			tDone += tPacket.mBytes;
			mView.showProgress(tDone, pFile.length);
		}

		FCommandTransmission tAnswer = await(send("Upload.end", "Upload.end", 0));
		CRC32 tCrc = new CRC32();
		tCrc.update(pFile);
		// %08X pads to 8 upper-case hex digits: a CRC of 0x1A2B gives "$Upload:1000,00001A2B".
		String tConfirm = String.format("$Upload:%d,%08X", pFile.length, tCrc.getValue());
		// The line must match exactly, case included.
		if (tAnswer.getContentData().contains(tConfirm)) {
			// substring(8) drops "$Upload:", so the result reads "1000 bytes, checksum 00001A2B".
			return "Upload complete: " + tConfirm.substring(8).replace(",", " bytes, checksum ") + " confirmed by the device";
		}
		return "Upload not confirmed: the device answered " + tAnswer.getContentData();
	}

	private FUploadCommand send(String pCaption, String pText, int pBytes) throws FException, InterruptedException {
		// Checked before every send, resends included, so an abort takes effect at the next
		// command at the latest.
		if (mAborted) {
			throw new InterruptedException();
		}
		FUploadCommand tCmd = new FUploadCommand(pCaption, pText, pBytes);
		mSession.send(tCmd);
		return tCmd;
	}

	/**
	 * Waits for the command's $SUCCESS answer, sending it again after a timeout or another answer.
	 */
	private FCommandTransmission await(FUploadCommand pCmd) throws FException, InterruptedException {
		for (int tTry = 0;; tTry++) {
			// The timeout runs from the command's creation, so time spent waiting on earlier
			// packets counts against it. An overdue command gets a wait of 0 or less and sees null
			// at once.
			FCommandTransmission tAnswer = mSession.waitForAnswer(pCmd,
					pCmd.mSentAt + mConfig.getTimeout() - System.currentTimeMillis());
			// An answer without a "$SUCCESS" line counts as a failure and is retried like a
			// timeout.
			if (tAnswer != null && tAnswer.getContentData().contains("$SUCCESS")) {
				return tAnswer;
			}
			// With max retries 3, a command is sent at most 4 times in all.
			if (tTry >= mConfig.getMaxRetries()) {
				throw new FCommandException((tAnswer == null ? "timeout, no answer to " : "error answer to ")
						+ pCmd.mCaption + " after " + tTry + " retries");
			}
			mLogger.debug("{} not answered, sent again", pCmd.mCaption);
			// A resend is a new command with a new id, so a late answer to the earlier one is
			// dropped by the session.
			pCmd = send(pCmd.mCaption, pCmd.mText, pCmd.mBytes);
		}
	}

	/**
	 * One PFAL command of the upload: $PFAL:ID&lt;id&gt;,&lt;text&gt;.
	 */
	private static class FUploadCommand implements ICommand {

		/**
		 * Taken at creation, so every resend gets a fresh id.
		 */
		private final long mId = sNextId.getAndIncrement();

		private final String mCaption;

		private final String mText;

		private final int mBytes;

		/**
		 * send() creates the command just before sending it, so this is the sending time.
		 */
		private final long mSentAt = System.currentTimeMillis();

		FUploadCommand(String pCaption, String pText, int pBytes) {
			mCaption = pCaption;
			mText = pText;
			mBytes = pBytes;
		}

		@Override
		public long getCommandId() {
			return mId;
		}

		@Override
		public byte[] getCommandData() {
			// The line ends with CR LF. In US-ASCII, a non-ASCII character becomes "?".
			return ("$PFAL:ID" + mId + "," + mText + "\r\n").getBytes(StandardCharsets.US_ASCII);
		}
	}
}
