package de.jallefen.project.workbench.util;

import de.jallefen.util.ITimerEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stopwatch that adds up elapsed milliseconds while running and reports each tick, start, stop and
 * reset to an optional ITimerEvent callback.
 */
public class FBigStopWatch {

	/**
	 * 
	 * <b>IDLE:</b> Wenn man das Objekt {@link FBigStopWatch} erstellt, geht es in den IDLE-Zustand.<br>
	 * Damit ist gemeint, daß sich das Objekt der Stopuhr nicht in Benutzung befindet.<br>
	 * <br>
	 * 
	 * <b>RUNNING:</b> Wenn man nun also das Objekt der Stopuhr startet, dann geht es vom IDLE-Zustand in den RUNNING-Zustand.<br>
	 * 
	 * 
	 */
	private enum ETimerState {
		/**
		 * Objekt des Stopuhr ist erstmal im IDLE-Zustand.
		 */
		IDLE, 
		/**
		 * Wenn man das Objekt der Stopuhr <u>startet</u>, dann geht es vom IDLE-Zustand in den RUNNING-Zustand.
		 */
		RUNNING
	};
	
	/**
	 * Tick period in milliseconds; changing it only affects the next start(), since the running
	 * task keeps the period it was scheduled with.
	 */
	private long mResolution = 1000;
	private Timer mTimer;
	private ETimerState mState;
	private long mLapTime;
	private long mTotalTime;
	private ITimerEvent mCallback;
	
	public FBigStopWatch() {
		mTotalTime = 0;
		mTimer = new Timer(true);
		mState = ETimerState.IDLE;
	}
	
	public FBigStopWatch(ITimerEvent pEvent) {
		this();
		mCallback = pEvent;
	}
	
	public void start() {
		if(mState.equals(ETimerState.IDLE)) {
			// A fresh Timer is needed on every start because a cancelled java.util.Timer cannot
			// schedule new tasks.
			mTimer = new Timer(true);
			synchronized (mTimer) {
				mLapTime = System.currentTimeMillis();
				// Initial delay 0 makes the first tick fire right away, adding only the few
				// milliseconds since mLapTime was set.
				mTimer.scheduleAtFixedRate(new TimerTask() {
					
					@Override
					public void run() {
						long tTime = System.currentTimeMillis();
						// Time is added as the difference to the last lap, so a run of 2500 ms
						// with period 1000 reaches 2500 by the stop call, not a multiple of the
						// period.
						mTotalTime += tTime - mLapTime;
						mLapTime = tTime;
						if(mCallback != null)
							mCallback.tick(mTotalTime);
					}
				}, 0, mResolution);
				mState = ETimerState.RUNNING;
			}
			if(mCallback != null)
				mCallback.started(mTotalTime);
		}
	}
	
	public void stop() {
		if(mState.equals(ETimerState.RUNNING))
			synchronized (mTimer) {
				long tTime = System.currentTimeMillis();
				// Adds the remainder since the last tick, so the total keeps the time between the
				// last tick and the stop.
				mTotalTime += tTime - mLapTime;
				mTimer.cancel();
				mState = ETimerState.IDLE;
				if(mCallback != null)
					mCallback.stopped(mTotalTime);
			}
	}
	
	public void reset() {
		synchronized (mTimer) {
			mTimer.cancel();
			mState = ETimerState.IDLE;
			// The lap time is not cleared here; start() sets it again before anything reads it.
			mTotalTime = 0;
			if(mCallback != null)
				mCallback.resetted();
		}
	}
	
	/**
	 * Formats milliseconds as DD:HH:MM:SS.mmm, e.g. 90061001 gives 01:01:01:01.001; days are not
	 * capped, so 100 days shows as 100.
	 */
	public String format(long pMs) {
		StringBuilder tS = new StringBuilder();
	    // Tage
	    long tDay = pMs / (24 * 60 * 60 * 1000);
	    tS.append(tDay < 10 ? '0' : "").append(tDay).append(':');
	    // Stunden
	    long tHour = (pMs / (60 * 60 * 1000)) % 24;
	    tS.append(tHour < 10 ? '0' : "").append(tHour).append(':');
	    // Minuten
	    long tMin = (pMs / (60 * 1000)) % 60;
	    tS.append(tMin < 10 ? '0' : "").append(tMin).append(':');
	    // Sekunden
	    long tSec = (pMs / 1000) % 60;
	    tS.append(tSec < 10 ? '0' : "").append(tSec).append('.');
	    // Millisekunden
	    long tMil = pMs % 1000;
	    // Pads milliseconds to three digits, e.g. 7 becomes 007 and 45 becomes 045.
	    if (tMil == 0)
	        tS.append("000");
	    else if (tMil < 10)
	        tS.append("00").append(tMil);
	    else if (tMil < 100)
	        tS.append('0').append(tMil);
	    else
	        tS.append(tMil);
	    return tS.toString();
	}
	
	@Override
	public String toString() {
		StringBuffer tSb = new StringBuffer();
		tSb.append("[");
		tSb.append(format(mTotalTime));
		tSb.append("]");
		return tSb.toString();
	}

	public final synchronized long getPeriod() {
		return mResolution;
	}

	public final synchronized void setPeriod(long pPeriod) {
		this.mResolution = pPeriod;
	}

	public final synchronized ETimerState getState() {
		return mState;
	}

	public final synchronized long getTotalTime() {
		return mTotalTime;
	}
}
