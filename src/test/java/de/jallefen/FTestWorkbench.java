package de.jallefen;

import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.project.workbench.app.FWorkbench2;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * The one Workbench the tests share (SWT allows one display), started as its main does, with a
 * user folder of its own that loads the empty profile without the dialog.
 */
public final class FTestWorkbench {

    /**
     * Tests share one instance, since SWT allows only one display.
     */
    private static FWorkbench2 sWorkbench;

    public static synchronized FWorkbench2 get() throws Exception {
        if (sWorkbench == null) {
            File tHome = makeUserHome();
            // This must be set before the Workbench is created so that it finds the prepared
            // settings.
            System.setProperty("user.home", tHome.getPath());
            sWorkbench = new FWorkbench2();
            // The field is already set, so after a failed open later calls return this Workbench
            // without opening it again.
            if (!sWorkbench.open()) {
                throw new IllegalStateException("no profile loaded");
            }
        }
        return sWorkbench;
    }

    /**
     * @return a user folder whose settings autoload the empty profile and close without the save
     *         dialog
     */
    public static File makeUserHome() throws Exception {
        File tHome = Files.createTempDirectory("wbhome").toFile();
        FNode tSettings = new FNode("settings");
        tSettings.node("profiles").putProperty("use_autoload", "1");
        tSettings.node("profiles").putProperty("hideSaveOnExit", "1");
        // The profile path is absolute and ends with a separator, taken from the working directory
        // the tests run in.
        tSettings.node("profiles", "default").putProperty("path", new File("data/defaults/profiles").getAbsolutePath() + File.separator);
        tSettings.node("profiles", "default").putProperty("file", "Default-Empty.xml");
        tSettings.save(new File(tHome, ".workbench/settings.xml"));
        return tHome;
    }

    /**
     * Runs the event loop until the condition holds, at most five seconds; like the Workbench's
     * loop, it logs an error in an event and goes on.
     */
    public static boolean waitFor(BooleanSupplier pCondition) {
        long tEnd = System.currentTimeMillis() + 5000;
        Display tDisplay = Display.getDefault();
        while (!pCondition.getAsBoolean()) {
            if (System.currentTimeMillis() > tEnd) {
                return false;
            }
            boolean tBusy;
            try {
                // A false result means no event was waiting. The loop then sleeps 10 ms instead of
                // spinning.
                tBusy = tDisplay.readAndDispatch();
            } catch (RuntimeException e) {
                FLoggerFactory.getLogger(FTestWorkbench.class).error("Error in an event", e);
                // An event that threw counts as busy, so the loop goes on at once.
                tBusy = true;
            }
            if (!tBusy) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait as failure.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs the action on the first visible shell that matches, once it is open (polled for five
     * seconds): the way to answer a modal dialog whose open() blocks the caller.
     */
    public static void onShell(Predicate<Shell> pMatch, Consumer<Shell> pAction) {
        long tEnd = System.currentTimeMillis() + 5000;
        // This is an array so the lambda can schedule itself again.
        Runnable[] tPoll = new Runnable[1];
        tPoll[0] = () -> {
            for (Shell tShell : Display.getDefault().getShells()) {
                if (tShell.isVisible() && pMatch.test(tShell)) {
                    try {
                        pAction.accept(tShell);
                    } catch (RuntimeException e) {
                        // Closing the shell lets a blocked modal open() return, then the error
                        // goes on into the event loop.
                        tShell.close();
                        throw e;
                    }
                    return;
                }
            }
            // The shell is polled every 50 ms. After five seconds polling stops silently and the
            // action never runs.
            if (System.currentTimeMillis() < tEnd) {
                Display.getDefault().timerExec(50, tPoll[0]);
            }
        };
        Display.getDefault().timerExec(50, tPoll[0]);
    }

    /**
     * Presses the button with the text, as a click does.
     */
    public static void press(Composite pParent, String pText) {
        // Only Selection listeners run. If no button has the text, find returns null and this
        // throws NullPointerException.
        find(pParent, Button.class, b -> b.getText().equals(pText)).notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Chooses the item of the shell's menu bar as a click does.
     */
    public static void clickMenu(Shell pShell, String pText) {
        // The shell needs a menu bar, and every bar item needs a drop-down menu. Only one menu
        // level is searched.
        for (MenuItem tBarItem : pShell.getMenuBar().getItems()) {
            Menu tMenu = tBarItem.getMenu();
            for (MenuItem tItem : tMenu.getItems()) {
                // Mnemonic markers are ignored, so "&File" matches "File".
                if (tItem.getText().replace("&", "").equals(pText)) {
                    tItem.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no menu item " + pText);
    }

    /**
     * This searches depth first, testing a control before its children. It returns the first
     * match, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Control> T find(Composite pParent, Class<T> pClass, Predicate<T> pMatch) {
        for (Control tChild : pParent.getChildren()) {
            if (pClass.isInstance(tChild) && pMatch.test((T) tChild)) {
                return (T) tChild;
            }
            if (tChild instanceof Composite) {
                T tFound = find((Composite) tChild, pClass, pMatch);
                if (tFound != null) {
                    return tFound;
                }
            }
        }
        return null;
    }
}
