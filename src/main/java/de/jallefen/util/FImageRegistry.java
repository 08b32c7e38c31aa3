package de.jallefen.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Images by key, loaded once from their files.
 */
public class FImageRegistry {

    private static FImageRegistry sInstance;

    private final Map<String, Image> mImages = new HashMap<>();

    public static synchronized FImageRegistry getInstance() {
        // Created lazily under the class lock, so all threads share one instance.
        if (sInstance == null) {
            sInstance = new FImageRegistry();
        }
        return sInstance;
    }

    /**
     * Loads the image file under the key; a key already held keeps its image.
     */
    public synchronized void addImage(String pKey, String pPath) {
        // A repeated key keeps its first image. A different path under the same key is never
        // loaded.
        if (!mImages.containsKey(pKey)) {
            // The image is made on the default display, which must exist on, or be creatable by,
            // the calling thread.
            mImages.put(pKey, new Image(Display.getDefault(), pPath));
        }
    }

    public synchronized Image getImage(String pKey) {
        return mImages.get(pKey);
    }
}
