package de.jallefen.plugins;

import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FView;

/**
 * A plugin as the runtime lists it: created by class name, then {@link #init(FNode)} with its
 * runtime node and {@link #start()}.
 */
public abstract class FPlugin {

    /**
     * Replaced by init; until then names are read from an empty node.
     */
    private FNode mTree = new FNode();

    /**
     * Keeps the plugin's runtime node (properties "name" and "caption").
     */
    public boolean init(FNode pTree) {
        mTree = pTree;
        return true;
    }

    /**
     * A false return keeps the plugin out of the manager's map.
     */
    public abstract boolean start();

    public abstract boolean stop();

    /**
     * @return the view rebuilt from its saved node, or null if the plugin has none
     */
    public abstract FView loadView(FNode pSaved);

    public String getName() {
        return mTree.property("name");
    }

    public String getCaption() {
        return mTree.property("caption");
    }
}
