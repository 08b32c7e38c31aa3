package de.jallefen.project.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.project.workbench.app.FWorkbench2;

import java.util.Arrays;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class FWorkbenchPartsTest {

    @Test
    void theConnectionViewShowsAndHidesInTheWorkArea() throws Exception {
        FWorkbench2 tWorkbench = FTestWorkbench.get();
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "Connection view");
        assertTrue(FConnectionManager.getInstance().isVisible());
        FConnectionView tView = (FConnectionView) Arrays.stream(tWorkbench.getWorkArea().getChildren()).filter(c -> c instanceof FConnectionView).findFirst().get();
        assertTrue(tView.isVisible());
        // the desk map fills the view, which fills most of the work area
        assertEquals(tView.getSize(), tView.getCanvas().getSize());
        assertTrue(tView.getSize().x > tWorkbench.getWorkArea().getSize().x / 2 && tView.getSize().y > tWorkbench.getWorkArea().getSize().y / 2);
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "Connection view");
        assertFalse(FConnectionManager.getInstance().isVisible());
    }

    private static Shell[] errorDialogs() {
        return Arrays.stream(Display.getDefault().getShells())
                .filter(s -> s.isVisible() && s.getData() instanceof FErrorNotificationDialog).toArray(Shell[]::new);
    }

    @Test
    void anErrorLineOpensTheErrorDialogAndLaterOnesAreAdded() throws Exception {
        FTestWorkbench.get();
        FLoggerFactory.getLogger(FWorkbenchPartsTest.class).error("first failure");
        FLoggerFactory.getLogger(FWorkbenchPartsTest.class).error("second failure");

        assertTrue(FTestWorkbench.waitFor(() -> errorDialogs().length == 1
                && FTestWorkbench.find(errorDialogs()[0], StyledText.class, t -> true).getText().contains("second failure")));
        String tText = FTestWorkbench.find(errorDialogs()[0], StyledText.class, t -> true).getText();
        assertTrue(tText.contains("first failure"), tText);
        errorDialogs()[0].close();
        assertEquals(0, errorDialogs().length);
    }
}
