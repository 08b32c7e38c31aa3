package de.jallefen.app;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;

import java.io.File;

/**
 * A profile: the saved state of the workbench (open views, connections) in one XML file. Its id,
 * folder (a key of {@link FApp#getPath} or a directory), read-only level and descriptions are
 * properties of its root node.
 */
public class FAppProfile extends FNode {

    private static final FLogger sLogger = FLoggerFactory.getLogger(FAppProfile.class);

    /**
     * Holds only the file name. On save, FAppDb.getAbsolutePath joins it to the path property.
     */
    private String mFile = "";

    public FAppProfile() {
        super("profile");
    }

    /**
     * @return the profile read from pFile, or null if it cannot be read or holds no profile node
     *         (such as the settings file)
     */
    public static FAppProfile createFromFile(File pFile) {
        try {
            FAppProfile tProfile = new FAppProfile();
            FNode tNode = FNode.load(pFile);
            // A file whose root node is not named "profile" is rejected here, so other XML files
            // are not taken for profiles.
            if (!tNode.getName().equals(tProfile.getName())) {
                return null;
            }
            tProfile.assign(tNode);
            tProfile.mFile = pFile.getName();
            // A profile without its own path is saved back into the folder it was read from.
            if (tProfile.getPath().isEmpty()) {
                tProfile.setPath(pFile.getAbsoluteFile().getParent() + File.separator);
            }
            return tProfile;
        } catch (Exception e) {
            sLogger.debug("No profile in {}", pFile);
            return null;
        }
    }

    public boolean save() {
        String tPath = FAppDb.getAbsolutePath(getPath(), getFile());
        try {
            // A profile with no file name, or with no folder that can be resolved, is not written
            // and reports false.
            if (tPath.isEmpty()) {
                return false;
            }
            save(new File(tPath));
            return true;
        } catch (Exception e) {
            sLogger.error("Cannot save profile " + tPath, e);
            return false;
        }
    }

    public String getId() {
        return property("id");
    }

    public void setId(String pId) {
        putProperty("id", pId);
    }

    public String getPath() {
        return property("path");
    }

    public void setPath(String pPath) {
        putProperty("path", pPath);
    }

    public String getFile() {
        return mFile;
    }

    public void setFile(String pFile) {
        mFile = pFile;
    }

    /**
     * @return 0 writable, 1 read-only by the user, 2 and more locked
     */
    public int getReadonly() {
        // An absent property reads as 0. A value that is not a number throws
        // NumberFormatException.
        return property("readonly").isEmpty() ? 0 : Integer.parseInt(property("readonly"));
    }

    public void setReadonly(int pReadonly) {
        putProperty("readonly", pReadonly);
    }

    public String getShortDescription() {
        return property("short");
    }

    public void setShortDescription(String pDescription) {
        putProperty("short", pDescription);
    }

    public String getLongDescription() {
        return property("long");
    }

    public void setLongDescription(String pDescription) {
        putProperty("long", pDescription);
    }
}
