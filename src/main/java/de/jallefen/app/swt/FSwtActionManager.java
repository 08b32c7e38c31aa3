package de.jallefen.app.swt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Actions by name. A plugin binds its method to an action with
 * {@link #addCallback(String, Object, String)}; the main window's menu runs them.
 */
public class FSwtActionManager {

    private static FSwtActionManager sManager;

    private final Map<String, FSwtAction> mActions = new LinkedHashMap<>();

    /**
     * The manager is created on first use. The method is synchronized so that concurrent first
     * calls share one manager.
     */
    public static synchronized FSwtActionManager getManager() {
        if (sManager == null) {
            sManager = new FSwtActionManager();
        }
        return sManager;
    }

    public FSwtAction getAction(String pName) {
        // An unknown name creates an empty action, so running it does nothing.
        return mActions.computeIfAbsent(pName, FSwtAction::new);
    }

    /**
     * Binds {@code pTarget.pMethod(FSwtAction)} to the action.
     */
    public void addCallback(String pAction, Object pTarget, String pMethod) {
        try {
            // The method must be public and take one FSwtAction. It is looked up on the target's
            // runtime class.
            getAction(pAction).addCallback(pTarget, pTarget.getClass().getMethod(pMethod, FSwtAction.class));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(pTarget.getClass().getName() + " has no " + pMethod + "(FSwtAction)", e);
        }
    }

    /**
     * Removes the binding from every action, matching the target by identity.
     */
    public void removeCallback(Object pTarget, String pMethod) {
        for (FSwtAction tAction : mActions.values()) {
            tAction.removeCallback(pTarget, pMethod);
        }
    }

    public void run(String pAction) {
        getAction(pAction).run();
    }
}
