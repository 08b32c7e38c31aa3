/*
 * Checks the browser map view. Each $GPRMC is stored as a point in the page's positions array, and
 * the Play tool item replays the valid ones into its shown array. page runs a script and returns
 * null while the script fails, so the waits simply poll until the page is ready. Numbers come back
 * from the browser as Double, which is why the counts are compared as Double values.
 */
package de.jallefen.plugins.map.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.serialport.FLink;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

class FBrowserMapsPluginTest {

    private static Object page(Browser pBrowser, String pScript) {
        try {
            return pBrowser.evaluate(pScript);
        } catch (SWTException e) {
            // An evaluate failure, for instance before the page has defined its variables, counts
            // as no value, so the caller's wait keeps polling.
            return null;
        }
    }

    /**
     * Waits up to 15 s: the page draws all its points again for each new one.
     */
    private static boolean waitLong(BooleanSupplier pCondition) {
        // Each call starts a new wait, and the short-circuit stops at the first one that succeeds,
        // so a slow condition gets up to three full wait periods.
        return FTestWorkbench.waitFor(pCondition) || FTestWorkbench.waitFor(pCondition) || FTestWorkbench.waitFor(pCondition);
    }

    /**
     * Each $GPRMC is drawn on the page; Play replays the recorded valid fixes, each with its own
     * position.
     */
    @Test
    void positionsAreDrawnAndReplayed() throws Exception {
        FTestWorkbench.get();
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Map");
        FView tView = FViewManager.getManager().getViews().get(tBefore);
        // A view opened from the menu must record "maps_show" as its create property.
        assertEquals("maps_show", tView.getConfigNode().property("create"));
        Browser tBrowser = FTestWorkbench.find(tView, Browser.class, b -> true);
        // Sentences are sent only once the page script has defined updatePosition.
        assertTrue(FTestWorkbench.waitFor(() -> "function".equals(page(tBrowser, "return typeof updatePosition"))));

        FLink tDevice = new FLink();
        tDevice.attach(tView.getControl().getDownlinks().get(0));
        // The first and third fixes are valid (A): 5030.0000 N 00730.0000 E gives 50.5 and 7.5,
        // and 3345.0000 S 07030.0000 W gives -33.75 and -70.5. The second is void (V).
        for (String tLine : new String[] { "$GPRMC,120000.000,A,5030.0000,N,00730.0000,E,0.0,0.0,010124,,*04",
                "$GPRMC,120001.000,V,5031.0000,N,00731.0000,E,0.0,0.0,010124,,*12",
                "$GPRMC,120002.000,A,3345.0000,S,07030.0000,W,0.0,0.0,010124,,*0E" }) {
            tDevice.send((tLine + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }
        // All three sentences are recorded, the void one included.
        assertTrue(FTestWorkbench.waitFor(() -> Double.valueOf(3).equals(page(tBrowser, "return positions.length"))));
        assertEquals(50.5, page(tBrowser, "return positions[0].lat"));
        assertEquals(-70.5, page(tBrowser, "return positions[2].lng"));

        ToolBar tToolBar = FTestWorkbench.find(tView, ToolBar.class, t -> true);
        for (ToolItem tItem : tToolBar.getItems()) {
            if ("Play current record data".equals(tItem.getToolTipText())) {
                // The Play item is found by its tooltip and triggered with a direct Selection
                // event.
                tItem.notifyListeners(SWT.Selection, new Event());
            }
        }
        // Play shows only the two valid fixes, each with its own position: 50.5,7.5 and
        // -33.75,-70.5.
        assertTrue(FTestWorkbench.waitFor(() -> "50.5,7.5,-33.75,-70.5".equals(page(tBrowser, "return shown.map(p => p.lat + ',' + p.lng).join()"))));
        tDevice.detachAll();
        tView.close();
    }

    /**
     * Play over a recorded route of two thousand fixes shows each of them.
     */
    @Test
    void aLongRouteIsReplayed() throws Exception {
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Map");
        FView tView = FViewManager.getManager().getViews().get(tBefore);
        Browser tBrowser = FTestWorkbench.find(tView, Browser.class, b -> true);
        assertTrue(FTestWorkbench.waitFor(() -> "function".equals(page(tBrowser, "return typeof updatePosition"))));
        FLink tDevice = new FLink();
        tDevice.attach(tView.getControl().getDownlinks().get(0));
        for (int i = 0; i < 2000; i++) {
            tDevice.send("$GPRMC,120000.000,A,5030.0000,N,00730.0000,E,0.0,0.0,010124,,*04\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        // The 2000 identical fixes are each stored, not merged.
        assertTrue(waitLong(() -> Double.valueOf(2000).equals(page(tBrowser, "return positions.length"))));
        for (ToolItem tItem : FTestWorkbench.find(tView, ToolBar.class, t -> true).getItems()) {
            if ("Play current record data".equals(tItem.getToolTipText())) {
                tItem.notifyListeners(SWT.Selection, new Event());
            }
        }
        // Play must show all 2000 points, so none may be skipped or dropped.
        assertTrue(waitLong(() -> Double.valueOf(2000).equals(page(tBrowser, "return shown.length"))));
        tDevice.detachAll();
        tView.close();
    }
}
