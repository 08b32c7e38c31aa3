/*
 * Builds each log line by filling '{}' placeholders from the arguments and prefixing time, level,
 * thread and logger name. WARN and above go to stderr, lower levels to stdout. The same text is
 * then handed to the factory's output if one is set. No level is filtered out.
 */
package de.jallefen.logging;

import de.jallefen.project.workbench.IOutput;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger with slf4j-like "{}" placeholders. Each line is printed and handed to the output set in
 * {@link FLoggerFactory}.
 */
public class FLogger {

    private final String mName;

    FLogger(String pName) {
        mName = pName;
    }

    /**
     * @return true: every level is printed
     */
    public boolean isDebugEnabled() {
        return true;
    }

    public void trace(String pMessage, Object... pArgs) {
        log(Level.TRACE, pMessage, pArgs);
    }

    public void debug(String pMessage, Object... pArgs) {
        log(Level.DEBUG, pMessage, pArgs);
    }

    public void info(String pMessage, Object... pArgs) {
        log(Level.INFO, pMessage, pArgs);
    }

    public void warn(String pMessage, Object... pArgs) {
        log(Level.WARN, pMessage, pArgs);
    }

    public void error(String pMessage, Object... pArgs) {
        log(Level.ERROR, pMessage, pArgs);
    }

    /**
     * Fills the placeholders in order; a Throwable left over after them is appended with its stack
     * trace.
     */
    public void log(Level pLevel, String pMessage, Object... pArgs) {
        StringBuilder tLine = new StringBuilder();
        int tArg = 0;
        int tStart = 0;
        int tPos;
        // Stops when there is no further '{}' or the arguments run out, and placeholders beyond
        // the arguments stay as text. For example, ("a {} b {}", 1) gives "a 1 b {}".
        while ((tPos = pMessage.indexOf("{}", tStart)) >= 0 && tArg < pArgs.length) {
            tLine.append(pMessage, tStart, tPos).append(pArgs[tArg++]);
            tStart = tPos + 2;
        }
        tLine.append(pMessage.substring(tStart));
        // A Throwable is appended only if it is the last argument and no placeholder consumed it.
        // For example, error("Cannot read " + f, e) has no '{}', so e's stack trace is appended.
        if (tArg < pArgs.length && pArgs[pArgs.length - 1] instanceof Throwable) {
            StringWriter tTrace = new StringWriter();
            ((Throwable) pArgs[pArgs.length - 1]).printStackTrace(new PrintWriter(tTrace));
            tLine.append(System.lineSeparator()).append(tTrace.toString().trim());
        }
        String tText = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + pLevel + " ["
                + Thread.currentThread().getName() + "] " + mName + " - " + tLine + System.lineSeparator();
        (pLevel.compareTo(Level.WARN) >= 0 ? System.err : System.out).print(tText);
        IOutput tOutput = FLoggerFactory.getOutput();
        // The output is looked up on every call, so one set later applies to later lines; with
        // none set, lines go to the console only.
        if (tOutput != null) {
            tOutput.log(pLevel, tText, Thread.currentThread().getName());
        }
    }
}
