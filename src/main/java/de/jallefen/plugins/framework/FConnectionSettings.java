package de.jallefen.plugins.framework;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;

/**
 * Static access to the connection view settings kept in the "framework"/"connectionview" settings
 * node.
 */
public class FConnectionSettings {

    private static final int DEFAULT_ZOOM_STEPS = 20;

    /**
     * Returns the number of steps for zoom animations.
     * <p>
     * 
     * @return	The number of steps.
     */
    public static int getZoomSteps() {

        try {
            // A missing or non-numeric stored value falls back to 20 steps; the value read is not
            // range-checked.
            return Integer.parseInt(FApp.AppDb.getSettings().node("framework", "connectionview").property(
                    "zoomsteps"));
        }
        catch (NumberFormatException e) {
            return DEFAULT_ZOOM_STEPS;
        }
    }

    /**
     * Sets the number of steps for zoom animations.
     * <p>
     * 
     * @param pSteps	The number of steps.
     */
    public static void setZoomSteps(int pSteps) {

        // Saves immediately, so each call writes the settings store.
        FApp.AppDb.getSettings().node("framework", "connectionview").putProperty(
                "zoomsteps", pSteps);
        FApp.AppDb.save(FAppDb.SETTINGS);
    }
}
