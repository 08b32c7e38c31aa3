/*
 * Replays a log file line by line to the owner's downlink, starting at the owner's slider position
 * and moving the slider on after each sent line. play() starts an FPlayerThread worker that
 * re-reads the file; pause() sets that worker's wait flag, and resume() and wake() clear it and
 * notify the worker. stop() and any later play() clear or replace mRunThread, which the worker
 * checks once per line. mMode and mRunThread are shared between the calling thread and the worker.
 * getTransactionLine sends one numbered line to the uplink, and rewind() sends a run of them in
 * reverse order on the UI thread.
 */
package de.jallefen.plugins.logger;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FPlayer {

	/**
	 * Values stored in mMode; a worker goes on sending only while the mode is PLAY,
	 * PLAYER_FAST_FORWARD or PAUSE.
	 */
	public final static int STOP = 0;
	public final static int PLAY = 1;
	public final static int RECORD = 2;
	public final static int PAUSE = 3;
	public final static int PLAYER_FAST_FORWARD = 5;

	private final FLoggerView mOwner;

	/**
	 * Written by the control methods and read by the worker before each line.
	 */
	private int mMode;
	private final Object playLock = new Object();
	private File mLogFile;
	/**
	 * The current worker; a worker that no longer finds itself here stops at its next line check.
	 */
	private volatile FPlayerThread mRunThread;
	private long mReadPos = 0;
	private String mCurrentLine;
	/**
	 * Milliseconds between sent lines; fast-forward sleeps a twentieth, so 1000 gives 50 ms.
	 */
	private int mDelay = 1000;
	private FFileReader mReader;

	public FPlayer(final FLoggerView pOwner) {
		mOwner = pOwner;
	}

	public void close() {
	}

	public void resume() {
		synchronized (playLock) {
			mMode = PLAY;
			playLock.notify();
		}
		// Clearing the wait flag lets a paused worker go on from the line where it blocked; PLAY
		// also passes its mode check.
		wake();

	}

	public void pause() {
		mMode = PAUSE;
		// Before any play() there is no worker to flag, so only the mode changes.
		if (mRunThread == null) {
			return;
		}
		synchronized (mRunThread) {
			mRunThread.setWait(true);
		}
	}

	public void stop() {
		synchronized (playLock) {
			mMode = STOP;
			playLock.notify();
			// wake() must run before mRunThread is cleared because it reads that field; the woken
			// worker then finds itself no longer current and stops.
			wake();
			mRunThread = null;
		}
	}

	/**
	 * Clears the wait flag that pause() set on the playing thread and wakes it.
	 */
	private void wake() {
		// A local copy, so a concurrent stop() clearing the field cannot null it between the check
		// and the use.
		final FPlayerThread tThread = mRunThread;
		if (tThread != null) {
			synchronized (tThread) {
				tThread.setWait(false);
				tThread.notify();
			}
		}
	}

	public void record() {
		synchronized (playLock) {
			mMode = RECORD;
			playLock.notify();
		}
	}

	/**
	 * Counts '\n' bytes, so a final line without a newline is not counted: "a\nb" gives 1; on a
	 * read error the count so far is returned.
	 */
	public int countLine(File pFile) {
		InputStream tIn;
		int tRead;
		byte[] tBuf = new byte[1024];
		int tLines = 0;

		try {
			tIn = new FileInputStream(pFile);
			while ((tRead = tIn.read(tBuf)) > 0) {
				for (int i = 0; i < tRead; i++) {
					if (tBuf[i] == '\n')
						tLines++;
				}
			}
			tIn.close();
		} catch (IOException e) {
			return tLines;
		}
		return tLines;
	}

	/**
	 * Line numbers are 1-based, and the file is read again from its start on every call.
	 */
	public void getTransactionLine(int pLine) {
		String tLine = "";

		if (getLogFile() == null) {
			return;
		}
		if (pLine < 1) {
			return;
		}

		try {
			final BufferedReader tBufferedReader = new BufferedReader(
					new FileReader(getLogFile()));

			int tCounter = 1;

			while ((tLine = tBufferedReader.readLine()) != null) {

				// The counter is post-incremented, so a hit on line pLine leaves tCounter at
				// pLine+1. With 3 lines and pLine 5, the loop ends at EOF with tCounter 4, and the
				// check below reports 3 lines.
				if (tCounter++ == pLine) {
					break;
				}
			}

			if (pLine >= tCounter) {
				tLine = "Could not read the requested line, the file contains only "
						+ (tCounter - 1) + " lines.";
			}

			tBufferedReader.close();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		try {
			// The line, or the message, goes out with CRLF, encoded with the platform default
			// charset.
			mOwner.getUpLink().send(
					(tLine + "\r\n")
							.getBytes());
		} catch (IOException tEx) {
			tEx.printStackTrace();
		}

	}

	public long getReadPos() {
		return mReadPos;
	}

	public void setReadPos(long pPos) {
		mReadPos = pPos;
	}

	/**
	 * Ends any earlier thread (waking it if paused), then starts a new one, which re-reads the file
	 * and sends from the slider's line on.
	 */
	public void play(final int pPlayMode) {

		// The old worker may finish its current sleep, but it sends nothing more and exits at its
		// next line check.
		if (mRunThread != null) {
			synchronized (mRunThread) {
				mRunThread.setWait(false);
				mRunThread.notify();
				mRunThread = null;
			}
		}
		if (getLogFile() == null) {
			return;
		}

		// A mode other than PLAY, PLAYER_FAST_FORWARD or PAUSE, such as RECORD, makes the new
		// worker stop at its first line.
		if (mMode != pPlayMode) {
			mMode = pPlayMode;
		}

		mRunThread = new FPlayerThread() {

			public void run() {
				String tLine = "";

				if (getLogFile() == null) {
					return;
				}

				try {
					final BufferedReader tBufferedReader = new BufferedReader(
							new FileReader(getLogFile()));

					// Counts lines from 0 like the slider, so slider 0 sends the file's first
					// line.
					int tCounter = 0;

					while ((tLine = tBufferedReader.readLine()) != null) {
						// While paused the thread waits here, before the line at the slider.
						synchronized (this) {
							while (isWait()) {
								wait();
							}
						}
						// Checked once per line, so a mode change, stop() or a newer play() ends
						// playback after the current sleep; a pause waits above.
						if (mRunThread != this || (mMode != PLAY && mMode != PLAYER_FAST_FORWARD && mMode != PAUSE))
							break;

						// skip lines before the current slider position
						if (tCounter < mOwner.getSliderPosition()) {
							tCounter++;
							continue;
						}

						// Only the line at the slider is sent; if the slider is moved below
						// tCounter, no later line matches and the rest of the file is read without
						// sending.
						if (tCounter == mOwner.getSliderPosition()) {
							mOwner.getDownLink().send(
									(tLine + "\r\n")
											.getBytes());

							// Moving the slider one line on makes the next line read match it.
							mOwner.setScalPosition(tCounter + 1);
							mOwner.setSliderPosition(tCounter + 1);
							tCounter++;

							// Uses the mode given to this call, not mMode, so a later mode change
							// does not alter the speed of this worker.
							if (pPlayMode == PLAYER_FAST_FORWARD) {
								Thread.sleep(mDelay / 20);
							} else {
								Thread.sleep(mDelay);
							}

						}
					}
					tBufferedReader.close();
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		mRunThread.start();
	}

	public void rewind() {
		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {
			public void run() {
				for (int i = mOwner.getSliderPosition(); i > 0; i--) {
					getTransactionLine(i);
					try {
						Thread.sleep(10);
					} catch (InterruptedException tEx) {
						tEx.printStackTrace();
					}
				}
			}
		});
	}

	public File getLogFile() {
		return mLogFile;
	}

	public void setLogFile(File logFile) {
		mLogFile = logFile;
	}

	public String getCurrentLine() {
		return mCurrentLine;
	}

	public void setCurrentLine(String pCurrentLine) {
		mCurrentLine = pCurrentLine;
	}

	public int getLogPosition() {
		return 0;
	}

	public int getLogLength() {
		return (int) getLogFile().length();
	}

	public int getDelay() {
		return mDelay;
	}

	public void setDelay(int pDelay) {
		this.mDelay = pDelay;
	}

	public FFileReader getReader() {
		return mReader;
	}

	public void setReader(FFileReader pReader) {
		mReader = pReader;
	}
}
