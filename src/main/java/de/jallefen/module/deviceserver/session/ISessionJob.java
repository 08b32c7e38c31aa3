package de.jallefen.module.deviceserver.session;

/** Session Job Interface
 */
public interface ISessionJob
{
    /**
     * Returns whether the job was cancelled.
     */
    public boolean cancelJob();
}
