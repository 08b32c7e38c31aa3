/*
 * Drives the shared test workbench through its menus. It checks that the view control lists the
 * open ordinary views and leaves out the control windows. It also checks that closing the view
 * control only hides it, so the menu can show it again.
 */
package de.jallefen.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.project.workbench.app.FWorkbench2;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

class FViewManagerTest {

    @Test
    void theViewControlListsTheOpenViewsAndHidesOnClose() throws Exception {
        FWorkbench2 tWorkbench = FTestWorkbench.get();
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "View control");
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "Stopwatch");
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "Connect control");

        assertTrue(FViewManager.getManager().getViewControl().isVisible());
        assertTrue(FViewManager.getManager().getConnectControl().isVisible());
        // Takes the first Table inside the view control, since the predicate accepts any.
        Table tTable = FTestWorkbench.find(FViewManager.getManager().getViewControl(), Table.class, t -> true);
        // Column 1 holds the view names; the Stopwatch view must be among them.
        assertTrue(Arrays.stream(tTable.getItems()).map(i -> i.getText(1)).anyMatch(c -> c.startsWith("Stopwatch")));
        // Neither the view control nor the connect control may list itself as a view.
        assertFalse(Arrays.stream(tTable.getItems()).map(i -> i.getText(1)).anyMatch(c -> c.endsWith("control")));

        FViewManager.getManager().getViewControl().close();
        // Close must hide the window, not dispose it, or reopening it from the menu below would
        // fail.
        assertFalse(FViewManager.getManager().getViewControl().isDisposed());
        assertFalse(FViewManager.getManager().getViewControl().isVisible());
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "View control");
        assertTrue(FViewManager.getManager().getViewControl().isVisible());
    }
}
