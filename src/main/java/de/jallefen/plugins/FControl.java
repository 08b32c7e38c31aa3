package de.jallefen.plugins;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.serialport.FLink;
import de.jallefen.object.tree.FNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The logic behind a view: its plugin and its links. Down links face the device side, up links
 * the views that use the data.
 */
public class FControl {

    private final FPlugin mPlugin;

    /**
     * Both lists are handed out as they are by the getters, so callers change the control's own
     * lists.
     */
    private final ArrayList<FLink> mDownlinks = new ArrayList<>();

    private final ArrayList<FLink> mUplinks = new ArrayList<>();

    /**
     * The base control keeps only the plugin; subclasses that need the node keep it themselves.
     */
    public FControl(final FPlugin pPlugin, final FNode pNode) {
        mPlugin = pPlugin;
    }

    public FPlugin getPlugin() {
        return mPlugin;
    }

    public List<FLink> getDownlinks() {
        return mDownlinks;
    }

    public List<FLink> getUplinks() {
        return mUplinks;
    }

    public void addDownlink(FLink pLink) {
        mDownlinks.add(pLink);
    }

    public void addUplink(FLink pLink) {
        mUplinks.add(pLink);
    }

    public FLogger getLogger() {
        return FLoggerFactory.getLogger(getClass());
    }
}
