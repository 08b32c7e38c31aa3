package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.ui.swt.FMessageBox;
import de.jallefen.util.FFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.FileBasedConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * General manager of application profiles.
 */
public class FProfileManager {

    /** Singleton instance. */
    private static FProfileManager sManager;

    /** Logger */
    private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

    /** Configuration of the application. */
    private Configuration mConfiguration;

    /** Creates the manager. */
    protected FProfileManager() {
        // The constructor registers itself as the singleton, so getInstance creates at most one
        // manager while it is the only caller.
        sManager = this;
    }

    // Singleton

    /**
     * Returns singleton instance of the manager.
     *
     * @return singleton instance.
     */
    public static synchronized FProfileManager getInstance() {
        return (sManager == null) ? new FProfileManager() : sManager;
    }

    // Profiles

    private FAppProfile createEmptyProfile() {
        return FAppProfile.createFromFile(new File(FApp.App.getPath("data")
                + "/defaults/profiles/Default-Empty.xml"));
    }

    /**
     * Returns a list of known profiles.
     *
     * @return a list of known profiles.
     */
    public List<FAppProfile> getProfiles() {
        // The configuration is reread on every call so a changed extra profile location is picked
        // up.
        loadConfiguration();
        List<FAppProfile> tConfigs = new ArrayList<>();
        // Profiles are collected from the bundled defaults, then the user directory, then the
        // configured extra location; list order follows that sequence and duplicates are kept.
        for (String tPath : FFileUtils.listFiles(FApp.App.getPath("data")
                + "/defaults/profiles/")) {
            addProfile(tPath, tConfigs);
        }
        for (String tPath : FFileUtils
                .listFiles(FApp.App.getPath("user_app"))) {
            addProfile(tPath, tConfigs);
        }

        // workbench.user.profile.location
        if (mConfiguration != null && mConfiguration.getString("workbench.user.profile.location") != null) {
            System.out.println(
                    "workbench.user.profile.location : )" +  mConfiguration.getString("workbench.user.profile.location"));
            for (String tPath : FFileUtils.listFiles(mConfiguration.getString("workbench.user.profile.location"))) {
                addProfile(tPath, tConfigs);
            }
        }
        return tConfigs;
    }

    /**
     * On failure the error is logged and the field keeps its previous value, which is null if no
     * load ever succeeded.
     */
    private Configuration loadConfiguration() {
        try {
            Parameters params = new Parameters();
            FileBasedConfigurationBuilder<FileBasedConfiguration> builder =
                    new FileBasedConfigurationBuilder<FileBasedConfiguration>(PropertiesConfiguration.class)
                    .configure(params.properties()
                    .setFileName("./etc/config.properties"));
            mConfiguration = builder.getConfiguration();
        }
        catch (Exception e) {
            mLogger.error("Exception while loadConfiguration() ", e);
        }
        return mConfiguration;
    }

    /**
     * Only files ending in ".xml" are read, and files that do not yield a profile are skipped.
     */
    private void addProfile(String pPath, List<FAppProfile> pList) {
        if (pPath.endsWith(".xml")) {
            FAppProfile tProfile = FAppProfile.createFromFile(new File(pPath));
            if (tProfile != null) {
                pList.add(tProfile);
            }
        }
    }

    /**
     * Shows a dialog with options for managing profiles.
     */
    public void manageProfiles() {
        FProfileManagerDialog tDialog = new FProfileManagerDialog(
                ((FSwtApp) FApp.App).getShell());
        tDialog.open();
    }

    /**
     * Returns the currently active profile.
     *
     * @return the active profile.
     */
    public FAppProfile getActiveProfile() {
        return FApp.AppDb.getProfile();
    }

    /**
     * Activates the autoloading for quick start.
     *
     * @param pAuto activate the autoload scheme.
     */
    public void useAutoload(boolean pAuto) {
        FApp.AppDb.getSettings().node("profiles")
                .putProperty("use_autoload", pAuto ? "1" : "0");
    }

    /**
     * Returns a flag indicating activation of profile autoloading. With
     * autoloading the chosen start profile is loaded without showing the
     * profile dialog.
     *
     * @return flag indicating activation of quick start scheme.
     */
    public boolean useAutoload() {
        // Any stored value other than "1", such as "0" or an empty string, counts as disabled.
        return FApp.AppDb.getSettings().property("profiles",
                "use_autoload").equals("1") ? true : false;
    }

    /**
     * Activates autoload of the lastly used profile.
     *
     * @param pAuto activate the lastly active profile.
     */
    public void useLastActive(boolean pAuto) {
        FApp.AppDb.getSettings().node("profiles")
                .putProperty("use_lastactive", pAuto ? "1" : "0");
    }

    /**
     * Returns a flag indicating activation of autoloading of the lastly used
     * profile.
     *
     * @return flag indicating activation of autoloading of the lastly used
     *         profile.
     */
    public boolean useLastActive() {
        return FApp.AppDb.getSettings().property("profiles",
                "use_lastactive").equals("1") ? true : false;
    }

    /**
     * Path and file are stored under the settings node named by type; a null profile removes both,
     * so a later lookup returns null.
     */
    private void setSpecialProfile(FAppProfile pProfile, String type) {
        if (pProfile != null) {
            FApp.AppDb.getSettings().node("profiles", type)
                    .putProperty("path", pProfile.getPath());
            FApp.AppDb.getSettings().node("profiles", type)
                    .putProperty("file", pProfile.getFile());
        } else {
            FApp.AppDb.getSettings().node("profiles", type)
                    .removeProperty("path");
            FApp.AppDb.getSettings().node("profiles", type)
                    .removeProperty("file");
        }
    }

    private FAppProfile getSpecialProfile(String type) {
        String tPath = FApp.AppDb.getSettings()
                .property("profiles", type, "path");
        String tFile = FApp.AppDb.getSettings()
                .property("profiles", type, "file");
        String tFilePath = FApp.App.getPath(tPath);
        // A profile is built only when a file name is stored and the path either resolves through
        // getPath or is a non-empty literal; the resolved directory wins over the raw path.
        if ((tFilePath.isEmpty() && tPath.isEmpty()) || tFile.isEmpty()) {
            return null;
        } else {
            String tDir = !tFilePath.isEmpty() ? tFilePath : tPath;
            // The directory and file are joined without a separator, so the stored path is
            // expected to end with one.
            return FAppProfile.createFromFile(new File(tDir + tFile));
        }
    }

    /**
     * Returns the default profile.
     *
     * @return the default profile.
     */
    public FAppProfile getDefaultProfile() {
        FAppProfile tProfile = getSpecialProfile("default");
        if (tProfile == null) {
            tProfile = FAppProfile.createFromFile(
                    new File(FApp.App.getPath("data")
                            + "/defaults/profiles/Default-Wizard-Mode.xml"));
        }
        return tProfile;
    }

    /**
     * Sets the default profile.
     *
     * @param pProfile
     *            the default profile.
     */
    public void setDefaultProfile(FAppProfile pProfile) {
        setSpecialProfile(pProfile, "default");
    }

    /**
     * Returns the lastly used profile.
     *
     * @return the lastly used profile.
     */
    public FAppProfile getLastUsedProfile() {
        return getSpecialProfile("lastused");
    }

    /**
     * Sets the lastly used profile.
     *
     * @param pProfile
     *            the lastly used profile.
     */
    public void setLastUsedProfile(FAppProfile pProfile) {
        setSpecialProfile(pProfile, "lastused");
    }

    // File operations

    /**
     * Loads a profile.
     *
     * @return success of the operation.
     */
    public boolean loadProfile() {
        FAppProfile tProfile = null;
        // Lookup order is last used (only if enabled), then the stored or bundled default, then
        // the empty profile.
        if (useLastActive()) {
            tProfile = getLastUsedProfile();
        }
        if (tProfile == null) {
            tProfile = getDefaultProfile();
        }
        if (tProfile == null) {
            tProfile = createEmptyProfile();
        }
        // With autoload on, the found profile is applied without asking; otherwise the load dialog
        // decides, and cancel returns false.
        if ((tProfile != null) && useAutoload()) {
            FApp.AppDb.setProfile(tProfile);
            return true;
        } else {
            FProfileLoadDialog tDialog = new FProfileLoadDialog(
                    ((FSwtApp) FApp.App).getShell());
            if ((tDialog.open() == Window.OK) && (tDialog.getProfile() != null)) {
                tProfile = tDialog.getProfile();
                FApp.AppDb.setProfile(tProfile);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Saves the profile in the current location.
     */
    public void saveProfile() {
        FAppProfile tProfile = FApp.AppDb.getProfile();
        String tPath = tProfile.getPath();
        String tFile = tProfile.getFile();
        // Read-only profiles and profiles without a file or resolvable location are saved through
        // the save-as dialog instead.
        if ((tProfile.getReadonly() > 0) || tFile.isEmpty()
                || FAppDb.getAbsolutePath(tPath, tFile).isEmpty()) {
            saveProfileAs();
        } else if (!FApp.AppDb.save(FAppDb.PROFILE)) {
            FMessageBox tMessageBox = new FMessageBox(
                    (((FSwtApp) FApp.App).getMonitor()),
                    new Shell(FSwtApp.SwtApp.getDisplay()),
                    SWT.ICON_ERROR | SWT.OK);
            tMessageBox.setText("Save profile");
            tMessageBox.setMessage("Error occured while saving a profile.");
            tMessageBox.open();
        }
    }

    /**
     * Saves the current profile in a selected location.
     */
    public void saveProfileAs() {
        FProfileSaveDialog tDialog = new FProfileSaveDialog(
                ((FSwtApp) FApp.App).getShell());
        loadConfiguration();
        // Settings are saved before the save dialog opens.
        FApp.AppDb.save(FAppDb.SETTINGS);
        if (tDialog.open() == Window.OK) {
            FAppProfile tProfile = tDialog.getProfile();
            // The chosen identity and metadata are copied field by field into the active profile,
            // which is then saved.
            FApp.AppDb.getProfile().setId(tProfile.getId());
            FApp.AppDb.getProfile().setPath(tProfile.getPath());
            FApp.AppDb.getProfile().setFile(tProfile.getFile());
            FApp.AppDb.getProfile().setReadonly(tProfile.getReadonly());
            FApp.AppDb.getProfile()
                    .setShortDescription(tProfile.getShortDescription());
            FApp.AppDb.getProfile()
                    .setLongDescription(tProfile.getLongDescription());
            FApp.AppDb.save(FAppDb.PROFILE);
        }
    }
}
