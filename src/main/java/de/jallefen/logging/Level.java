package de.jallefen.logging;

/**
 * Levels of a log line, lowest first.
 */
public enum Level {
    /**
     * The order matters: FLogger uses compareTo to send WARN and above to stderr.
     */
    TRACE, DEBUG, INFO, WARN, ERROR, FATAL
}
