package de.jallefen.app;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;

import java.io.File;
import java.nio.charset.Charset;

/**
 * The application's data: the user's settings (a file in the user folder), the runtime (the
 * plugin list read from the data folder) and the active profile.
 */
public class FAppDb {

    /** Flag of {@link #save(int)}: the active profile. */
    public static final int PROFILE = 2;

    /** Flag of {@link #save(int)}: the settings. */
    public static final int SETTINGS = 4;

    private final FLogger mLogger = FLoggerFactory.getLogger(FAppDb.class);

    private FNode mSettings;

    private FNode mRuntime;

    private FAppProfile mProfile = new FAppProfile();

    public FAppDb() {
        mSettings = read(getSettingsFile(), "settings");
        // This is checked after reading. A settings file that exists but cannot be read still
        // gives an empty tree, and that tree gets no default encoding.
        if (!getSettingsFile().exists()) {
            // A new user starts with the encoding the Appearance pane offers by default.
            mSettings.node("appearance", "encoding").putProperty("encoding", Charset.defaultCharset().name());
        }
        // The "data" folder is a relative path, so runtime.xml is resolved against the working
        // directory.
        mRuntime = read(new File(FApp.App.getPath("data") + "runtime.xml"), "runtime");
    }

    /**
     * Returns an empty tree named pName when the file is missing or cannot be loaded. A load
     * failure is logged and never thrown.
     */
    private FNode read(File pFile, String pName) {
        try {
            if (pFile.exists()) {
                return FNode.load(pFile);
            }
        } catch (Exception e) {
            mLogger.error("Cannot read " + pFile, e);
        }
        return new FNode(pName);
    }

    private File getSettingsFile() {
        return new File(FApp.App.getPath("user_app") + "settings.xml");
    }

    public FNode getSettings() {
        return mSettings;
    }

    public FNode getRuntime() {
        return mRuntime;
    }

    public FAppProfile getProfile() {
        return mProfile;
    }

    public void setProfile(FAppProfile pProfile) {
        mProfile = pProfile;
    }

    /**
     * @param pWhat {@link #PROFILE} and/or {@link #SETTINGS}
     * @return false if one of them could not be written
     */
    public boolean save(int pWhat) {
        // PROFILE and SETTINGS are separate bits, so pWhat = 6 saves both. A failed profile save
        // does not stop the settings save.
        boolean tResult = true;
        if ((pWhat & PROFILE) != 0) {
            tResult = mProfile.save();
        }
        if ((pWhat & SETTINGS) != 0) {
            try {
                mSettings.save(getSettingsFile());
            } catch (Exception e) {
                mLogger.error("Cannot save the settings", e);
                tResult = false;
            }
        }
        return tResult;
    }

    /**
     * @param pPath a key of {@link FApp#getPath} or a directory ending in a separator
     * @return the file's path, or "" if the folder cannot be resolved
     */
    public static String getAbsolutePath(String pPath, String pFile) {
        // Example: ("data", "x.xml") gives "data/x.xml". A folder such as "out/" is not a key, so
        // it is used as the folder itself, giving "out/x.xml".
        String tDir = FApp.App.getPath(pPath);
        if (tDir.isEmpty()) {
            tDir = pPath;
        }
        return (tDir.isEmpty() || pFile.isEmpty()) ? "" : tDir + pFile;
    }
}
