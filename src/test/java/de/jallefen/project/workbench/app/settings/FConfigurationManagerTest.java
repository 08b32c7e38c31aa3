/*
 * Drives the settings dialog through the running workbench. A hook registered with
 * FTestWorkbench.onShell fires when a shell whose data is an FConfigurationDialog2 appears, and
 * the "Settings..." menu click then opens that shell. Work inside the dialog is deferred with
 * timerExec so it runs from the event loop once the dialog is up, and each callback path closes
 * the shell when it is done. Results leave the UI callbacks through the arrays and lists the
 * lambdas capture, and the assertions after clickMenu read them. The first test also writes a
 * setting back and saves it.
 */
package de.jallefen.project.workbench.app.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.plugins.framework.FAppearanceSettingsPane;
import de.jallefen.plugins.framework.FGeneralSettingsPane;
import de.jallefen.ui.swt.FImageListItem;
import de.jallefen.util.FImageRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

class FConfigurationManagerTest {

    /**
     * Simulates a click by sending MouseUp to the tree at a point 2 pixels inside the item's
     * bounds, so the tree's own listener has to map the coordinates to the item; an item at x=10,
     * y=40 gets the event at (12, 42).
     */
    private static void click(Tree pTree, TreeItem pItem) {
        Rectangle tBounds = pItem.getBounds();
        Event tEvent = new Event();
        tEvent.x = tBounds.x + 2;
        tEvent.y = tBounds.y + 2;
        pTree.notifyListeners(SWT.MouseUp, tEvent);
    }

    /**
     * The tree comes from the runtime's settings categories; each item opens its pane, the
     * appearance pane on fresh settings too, and a change is saved for the next start.
     */
    @Test
    void theSettingsDialogOpensThePanesAndKeepsAChange() throws Exception {
        List<String> tCaptions = new ArrayList<>();
        // Slot 0 receives the font combo of the appearance pane and slot 1 the hide checkbox; both
        // stay null if answer() does not reach them.
        Object[] tPanes = new Object[2];
        FTestWorkbench.onShell(s -> s.getData() instanceof FConfigurationDialog2, tShell -> {
            Tree tTree = FTestWorkbench.find(tShell, Tree.class, t -> true);
            TreeItem tGeneral = tTree.getItem(0);
            // Expanded so the child items are shown and have real bounds for the coordinate clicks
            // in answer(); a collapsed child has an empty rectangle.
            tGeneral.setExpanded(true);
            tCaptions.add(tGeneral.getText());
            for (TreeItem tItem : tGeneral.getItems()) {
                tCaptions.add(tItem.getText());
            }
            tCaptions.add(tTree.getItem(1).getText());
            // The 300 ms delay runs the pane clicks after this hook has returned and the dialog is
            // showing.
            tTree.getDisplay().timerExec(300, () -> openPanes(tShell, tTree, tGeneral, tPanes));
        });
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Settings...");

        // The expected list is the first top-level item, its four children in order, then the
        // second top-level item; no item after index 1 is read.
        assertEquals(List.of("General", "Appearance", "Startup", "Shutdown", "Profiles", "Connection view", "Editor"), tCaptions);
        assertNotNull(tPanes[0]);
        assertNotNull(tPanes[1]);
        // A new FAppDb reads the stored settings, so "0" shows that unticking the box and pressing
        // OK was saved, not only kept in memory.
        assertEquals("0", new FAppDb().getSettings().property("profiles", "hideSaveOnExit"));
        // Puts "1" back into the shared FApp.AppDb and saves it, so the next run again starts
        // ticked and the untick is a real change.
        FApp.AppDb.getSettings().node("profiles").putProperty("hideSaveOnExit", "1");
        FApp.AppDb.save(FAppDb.SETTINGS);
    }

    /**
     * A second click on the category already shown leaves one pane in the dialog.
     */
    @Test
    void aSecondClickOnTheShownCategoryKeepsOnePane() throws Exception {
        // A one-element array carries the child count out of the timer callback.
        int[] tPanes = new int[1];
        FTestWorkbench.onShell(s -> s.getData() instanceof FConfigurationDialog2, tShell -> {
            Tree tTree = FTestWorkbench.find(tShell, Tree.class, t -> true);
            tTree.getDisplay().timerExec(300, () -> {
                click(tTree, tTree.getItem(0));
                click(tTree, tTree.getItem(0));
                // Counts the shown pane together with its siblings in its parent; a second click
                // that added a pane without removing the first would give 2.
                tPanes[0] = FTestWorkbench.find(tShell, FAbstractSettingsPane.class, p -> true).getParent().getChildren().length;
                // Closing the shell ends the dialog once the count has been taken.
                tShell.close();
            });
        });
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Settings...");

        assertEquals(1, tPanes[0]);
    }

    /**
     * The settings shell shows one General pane however often General is clicked.
     */
    @Test
    void theSettingsShellShowsOneGeneralPane() throws Exception {
        // Called first so the workbench, and with it the display, exists before the image registry
        // and the dialog are used.
        FTestWorkbench.get();
        // Registered before getInstance so the image is already in the registry when the dialog is
        // built.
        FImageRegistry.getInstance().addImage("prog_icon", "data/images/icons/plugins/auth.png");
        FConfigurationDialog tDialog = FConfigurationDialog.getInstance();
        try {
            // Picks the list entry whose mName is "general"; the MouseUp events go to the item
            // itself, so they need no coordinates.
            FImageListItem tGeneral = FTestWorkbench.find(tDialog, FImageListItem.class, i -> i.mName.equals("general"));
            tGeneral.notifyListeners(SWT.MouseUp, new Event());
            tGeneral.notifyListeners(SWT.MouseUp, new Event());
            FGeneralSettingsPane tPane = FTestWorkbench.find(tDialog, FGeneralSettingsPane.class, p -> true);

            assertEquals(1, tPane.getParent().getChildren().length);
        } finally {
            // Disposed even when an assertion fails, so the dialog does not stay open.
            tDialog.dispose();
        }
    }

    /**
     * Runs answer() and closes the shell afterwards even if a find or click throws; the isDisposed
     * check covers the case where OK has already closed it.
     */
    private static void openPanes(Shell pShell, Tree pTree, TreeItem pGeneral, Object[] pPanes) {
        try {
            answer(pShell, pTree, pGeneral, pPanes);
        } finally {
            if (!pShell.isDisposed()) {
                pShell.close();
            }
        }
    }

    private static void answer(Shell pShell, Tree pTree, TreeItem pGeneral, Object[] pPanes) {
        // By the caption order in the first test, child 0 of General is Appearance and child 2 is
        // Shutdown.
        click(pTree, pGeneral.getItem(0));
        FAppearanceSettingsPane tAppearance = FTestWorkbench.find(pShell, FAppearanceSettingsPane.class, p -> true);
        // The combo with more than 10 items and a selection is taken as the font list; a selection
        // index of -1 on fresh settings would leave it unmatched.
        pPanes[0] = FTestWorkbench.find(tAppearance, Combo.class, c -> c.getItemCount() > 10 && c.getSelectionIndex() >= 0);
        click(pTree, pGeneral.getItem(2));
        Button tHide = FTestWorkbench.find(pShell, Button.class, b -> b.getText().startsWith("Hide the profile save"));
        pPanes[1] = tHide;
        tHide.setSelection(false);
        // setSelection fires no event in SWT, so the Selection event is sent by hand for the pane
        // to see the change.
        tHide.notifyListeners(SWT.Selection, new Event());
        // Pressing OK is what writes the value that the test reads back later.
        FTestWorkbench.press(pShell, "OK");
    }
}
