package de.jallefen.view.widgets;

/**
 * Told when an {@link FCompoundGroup} collapses or expands.
 */
public interface ICollapsedListener {

    /**
     * This is called with the group that has just collapsed.
     */
    public void collapsed(FCompoundGroup pGroup);

    public void expanded(FCompoundGroup pGroup);
}
