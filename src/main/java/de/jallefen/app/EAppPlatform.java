package de.jallefen.app;

/**
 * Operating systems the application runs on.
 */
public enum EAppPlatform {
    /**
     * UNKNOWN is what getPlatform returns for any os.name that matches none of the other values.
     */
    WINDOWS, OSX, LINUX, UNKNOWN
}
