package de.jallefen.util;

/**
 * Receiver of a stopwatch's events; times are in milliseconds.
 */
public interface ITimerEvent {

    public void tick(long pTime);

    public void started(long pTime);

    public void stopped(long pTime);

    /**
     * Unlike the other events, this one carries no time.
     */
    public void resetted();
}
