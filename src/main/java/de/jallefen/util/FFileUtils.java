package de.jallefen.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers.
 */
public class FFileUtils {

    /**
     * @return the full paths of the files in the folder, sorted; none if it is not a folder
     */
    public static Iterable<String> listFiles(String pDir) {
        List<String> tPaths = new ArrayList<>();
        // Subfolders are skipped. A path that is not a folder, or cannot be read, gives null and
        // so an empty result.
        File[] tFiles = new File(pDir).listFiles(File::isFile);
        if (tFiles != null) {
            // Sorts by File's own path comparison, so the order follows the file system's case
            // rules.
            Arrays.sort(tFiles);
            for (File tFile : tFiles) {
                tPaths.add(tFile.getPath());
            }
        }
        return tPaths;
    }

    /**
     * @return the name of the file at the path, without its folders
     */
    public static String parseFileName(String pPath) {
        return new File(pPath).getName();
    }
}
