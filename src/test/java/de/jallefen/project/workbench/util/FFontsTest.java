/*
 * Opens the Stopwatch view from the menu, checks the font family of its time label, and closes the
 * view even if the check fails.
 */
package de.jallefen.project.workbench.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.jallefen.FTestWorkbench;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

class FFontsTest {

    /**
     * The stopwatch shows its time in the monospaced font: the one shipped in data/font.
     */
    @Test
    void theStopwatchTimeIsInTheShippedMonospacedFont() throws Exception {
        // The view count before the click is used as the index of the new view, which is assumed
        // to be appended at the end of the list.
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Stopwatch");
        FView tView = FViewManager.getManager().getViews().get(tBefore);
        try {
            // The time label is the one whose text begins with two digits and a colon, such as
            // "00:00".
            Label tTime = FTestWorkbench.find(tView, Label.class, l -> l.getText().matches("\\d\\d:.*"));
            // Only the first FontData entry is compared, and only by its family name.
            assertEquals("JetBrains Mono", tTime.getFont().getFontData()[0].getName());
        } finally {
            tView.close();
        }
    }
}
