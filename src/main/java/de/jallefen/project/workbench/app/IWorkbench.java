package de.jallefen.project.workbench.app;

import de.jallefen.project.workbench.FOutputAppender;

/**
 * The workbench as its parts see it.
 */
public interface IWorkbench {

    /**
     * This is the same appender the logger factory writes to, so parts can read the log output.
     */
    public FOutputAppender getOutputAppender();
}
