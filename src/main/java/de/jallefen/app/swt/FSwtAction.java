/*
 * Holds a named action and the pairs of target and method bound to it. Running the action
 * reflectively invokes each pair's method on its target, passing the action, in the order the
 * pairs were added.
 */
package de.jallefen.app.swt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A named action; running it calls each registered target's method with the action.
 */
public class FSwtAction {

    private final String mName;

    /**
     * Each entry is {target, Method}. Adding the same pair twice makes it run twice.
     */
    private final List<Object[]> mCallbacks = new ArrayList<>();

    public FSwtAction(String pName) {
        mName = pName;
    }

    public String getName() {
        return mName;
    }

    void addCallback(Object pTarget, Method pMethod) {
        mCallbacks.add(new Object[] { pTarget, pMethod });
    }

    void removeCallback(Object pTarget, String pMethod) {
        // Matches the target by identity and the method by name only, so every entry with that
        // name on that target is removed.
        mCallbacks.removeIf(tCallback -> (tCallback[0] == pTarget) && ((Method) tCallback[1]).getName().equals(pMethod));
    }

    public void run() {
        // Iterates over a copy, so a callback may add or remove callbacks without a
        // ConcurrentModificationException. The change applies from the next run.
        for (Object[] tCallback : new ArrayList<>(mCallbacks)) {
            try {
                ((Method) tCallback[1]).invoke(tCallback[0], this);
            } catch (ReflectiveOperationException e) {
                // The first failing callback ends the run, and the callbacks after it are not
                // called.
                throw new IllegalStateException("Action " + mName + " failed", e.getCause() != null ? e.getCause() : e);
            }
        }
    }
}
