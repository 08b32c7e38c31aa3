package de.jallefen.app;

import java.io.File;
import java.util.Locale;

/**
 * Base of the application: the running instance, its database and its folders.
 */
public class FApp {

    /**
     * Set by the constructor. The last FApp created is the one every static lookup sees.
     */
    public static FApp App;

    public static FAppDb AppDb;

    private final Version mVersion;

    /**
     * Name and number of the running application.
     */
    public static class Version {

        private final String mName;

        public Version(String pName) {
            mName = pName;
        }

        public String getName() {
            return mName;
        }
    }

    public FApp(String pName) {
        mVersion = new Version(pName);
        // Publishes this instance as App. FAppDb and profiles resolve their folders through it, so
        // create an FApp before any FAppDb.
        App = this;
    }

    public Version getVersion() {
        return mVersion;
    }

    public static EAppPlatform getPlatform() {
        // Locale.US keeps the lower-casing independent of the default locale. A missing property
        // reads as "" and gives UNKNOWN.
        String tOs = System.getProperty("os.name", "").toLowerCase(Locale.US);
        if (tOs.startsWith("windows")) {
            return EAppPlatform.WINDOWS;
        } else if (tOs.startsWith("mac")) {
            return EAppPlatform.OSX;
        } else if (tOs.contains("linux")) {
            return EAppPlatform.LINUX;
        }
        return EAppPlatform.UNKNOWN;
    }

    /**
     * Folders by key: "data" is the data folder beside the start folder, "user_app" the per-user
     * folder, created on demand. Paths end with a separator.
     *
     * @return the folder, or "" for an unknown key
     */
    public String getPath(String pKey) {
        if ("data".equals(pKey)) {
            return "data" + File.separator;
        } else if ("user_app".equals(pKey)) {
            File tDir = new File(System.getProperty("user.home"), ".workbench");
            tDir.mkdirs();
            return tDir.getPath() + File.separator;
        }
        return "";
    }
}
