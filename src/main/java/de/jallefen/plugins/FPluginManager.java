package de.jallefen.plugins;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the plugins the runtime lists and finds them by name.
 */
public class FPluginManager {

    /**
     * Created lazily under the class lock by getManager.
     */
    private static FPluginManager sManager;

    private final FLogger mLogger = FLoggerFactory.getLogger(FPluginManager.class);

    /**
     * Keyed by plugin name in load order, so stopPlugins stops plugins in the order they were
     * loaded; a later plugin with the same name replaces the earlier entry.
     */
    private final Map<String, FPlugin> mPlugins = new LinkedHashMap<>();

    public static synchronized FPluginManager getManager() {
        if (sManager == null) {
            sManager = new FPluginManager();
        }
        return sManager;
    }

    /**
     * Creates, initialises and starts the plugin of each child of pPlugins (property "class"). A
     * plugin that cannot be created is logged and left out; an entry without a class only offers
     * its settings.
     */
    public void loadPlugins(FNode pPlugins) {
        for (FNode tNode : pPlugins.getAllNodes()) {
            if (tNode.property("class").isEmpty()) {
                continue;
            }
            try {
                // The class needs a no-argument constructor.
                FPlugin tPlugin = (FPlugin) Class.forName(tNode.property("class")).getDeclaredConstructor().newInstance();
                // start is called only if init succeeded, and only a plugin for which both return
                // true is kept.
                if (tPlugin.init(tNode) && tPlugin.start()) {
                    mPlugins.put(tPlugin.getName(), tPlugin);
                    mLogger.debug("Plugin {} started", tPlugin.getName());
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                mLogger.error("Cannot load plugin " + tNode.getName(), e);
            }
        }
    }

    public void stopPlugins() {
        for (FPlugin tPlugin : mPlugins.values()) {
            tPlugin.stop();
        }
        mPlugins.clear();
    }

    /**
     * @return the plugin, or null if none of that name is loaded
     */
    public FPlugin getPlugin(String pName) {
        return mPlugins.get(pName);
    }
}
