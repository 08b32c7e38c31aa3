package de.jallefen.plugins.logger;

/**
 * The reader a player keeps for its log file ({@link FPlayer#getReader()}/{@link FPlayer#setReader}).
 * The player reads the file itself, so this holds nothing yet.
 */
public class FFileReader {

}
