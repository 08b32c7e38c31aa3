package de.jallefen.logging;

import de.jallefen.project.workbench.IOutput;

/**
 * Creates loggers and holds the one output every log line is handed to besides the console.
 */
public class FLoggerFactory {

    private static IOutput sOutput;

    /**
     * Returns a new logger on each call, named by the class's simple name.
     */
    public static FLogger getLogger(Class<?> pClass) {
        return new FLogger(pClass.getSimpleName());
    }

    /**
     * Setting null stops the forwarding. Lines still reach the console.
     */
    public static synchronized void setOutput(IOutput pOutput) {
        sOutput = pOutput;
    }

    static synchronized IOutput getOutput() {
        return sOutput;
    }
}
