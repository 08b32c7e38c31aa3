/*
 * Runs the Workbench from main in a fixed order: construct, open, run the event loop, and exit.
 * The constructor sends log output to the appender and creates FApp.AppDb, which open, closing,
 * exit and getMonitor all read. open loads the plugins before it builds the menus, opens the
 * window, then loads the profile and only after that initialises the view manager. The Close
 * listener may save the profile or veto the close, and the loop ends once the shell is disposed.
 */
package de.jallefen.project.workbench.app;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPluginManager;
import de.jallefen.project.workbench.FConnectionManager;
import de.jallefen.project.workbench.FOutputAppender;
import de.jallefen.project.workbench.app.profile.FProfileManager;
import de.jallefen.project.workbench.app.settings.FConfigurationManager;
import de.jallefen.view.FViewManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Workbench: its main window with menu bar, tool bar and work area, the plugins the runtime
 * lists and the active profile.
 */
public class FWorkbench2 extends FSwtApp implements IWorkbench {

    private final FLogger mLogger = FLoggerFactory.getLogger(FWorkbench2.class);

    /**
     * Receives the log output from the constructor on, and is handed out through
     * getOutputAppender.
     */
    private final FOutputAppender mOutputAppender = new FOutputAppender();

    private Shell mShell;

    private ToolBar mToolBar;

    private Composite mWorkArea;

    public FWorkbench2() {
        super("Workbench");
        // Set first so that later log output goes to the appender.
        FLoggerFactory.setOutput(mOutputAppender);
        // Must be set before open, which reads the runtime, the settings and the profile from it.
        FApp.AppDb = new FAppDb();
    }

    public static void main(String[] pArgs) {
        FWorkbench2 tWorkbench = new FWorkbench2();
        if (tWorkbench.open()) {
            tWorkbench.run();
        }
        // Runs even when open returned false, so the loaded plugins are still stopped and the
        // display disposed.
        tWorkbench.exit();
    }

    /**
     * Opens the main window, starts the plugins and loads the profile with its views.
     *
     * @return false if no profile was chosen
     */
    public boolean open() {
        mShell = new Shell(getDisplay(), SWT.SHELL_TRIM);
        mShell.setText(getVersion().getName());
        mShell.setLayout(new GridLayout(1, false));
        mToolBar = new ToolBar(mShell, SWT.FLAT | SWT.RIGHT);
        mToolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        mWorkArea = new Composite(mShell, SWT.NONE);
        mWorkArea.setLayout(new GridLayout(1, false));
        mWorkArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new FAuth(mShell, FApp.AppDb).setToolItem(new ToolItem(mToolBar, SWT.PUSH));
        new FSync(mShell, FApp.AppDb).setToolItem(new ToolItem(mToolBar, SWT.PUSH));
        // closing may cancel the close through pEvent.doit.
        mShell.addListener(SWT.Close, this::closing);

        // Loaded before createMenu, because the Views menu lists only the plugins that the plugin
        // manager knows.
        FPluginManager.getManager().loadPlugins(FApp.AppDb.getRuntime().node("plugins"));
        createMenu();
        mShell.setSize(900, 600);
        mShell.open();

        // On false, open returns before the view manager is initialised, and main then goes
        // straight to exit.
        if (!FProfileManager.getInstance().loadProfile()) {
            return false;
        }
        FViewManager.getManager().init();
        mLogger.info("Workbench started with profile {}", FApp.AppDb.getProfile().getFile());
        return true;
    }

    private void createMenu() {
        Menu tBar = new Menu(mShell, SWT.BAR);
        mShell.setMenuBar(tBar);

        Menu tFile = addMenu(tBar, "&File");
        addItem(tFile, "Manage profiles...", () -> FProfileManager.getInstance().manageProfiles());
        addItem(tFile, "&Save profile", () -> FProfileManager.getInstance().saveProfile());
        addItem(tFile, "Save profile &as...", () -> FProfileManager.getInstance().saveProfileAs());
        addItem(tFile, "Se&ttings...", () -> FConfigurationManager.getInstance().showDialog());
        addItem(tFile, "E&xit", () -> mShell.close());

        Menu tViews = addMenu(tBar, "&Views");
        // A runtime plugin entry gets a Views item only if its "action" is not empty and a plugin
        // of its "name" is loaded. The item then runs that action through the action manager.
        for (FNode tPlugin : FApp.AppDb.getRuntime().node("plugins").getAllNodes()) {
            final String tAction = tPlugin.property("action");
            if (!tAction.isEmpty() && (FPluginManager.getManager().getPlugin(tPlugin.property("name")) != null)) {
                addItem(tViews, tPlugin.property("caption"), () -> FSwtActionManager.getManager().run(tAction));
            }
        }

        Menu tWindow = addMenu(tBar, "&Window");
        addItem(tWindow, "View control", () -> FViewManager.getManager().showViewControl());
        addItem(tWindow, "Connect control", () -> FViewManager.getManager().showConnectControl());
        // Toggles the connection view by its current visibility.
        addItem(tWindow, "Connection view", () -> {
            if (FConnectionManager.getInstance().isVisible()) {
                FConnectionManager.getInstance().hideView();
            } else {
                FConnectionManager.getInstance().showView();
            }
        });
    }

    /**
     * Before the main window closes, the profile is saved as the shutdown settings say: without
     * asking when the save dialog is hidden (if autosave is on), else after asking; Cancel keeps
     * the window open.
     */
    private void closing(Event pEvent) {
        // Only the exact value "1" counts as on. For example, hideSaveOnExit "1" with an empty
        // autoSaveOnExit closes the window without saving or asking.
        if (FApp.AppDb.getSettings().property("profiles", "hideSaveOnExit").equals("1")) {
            if (FApp.AppDb.getSettings().property("profiles", "autoSaveOnExit").equals("1")) {
                FProfileManager.getInstance().saveProfile();
            }
            return;
        }
        MessageBox tBox = new MessageBox(mShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
        tBox.setText(getVersion().getName());
        tBox.setMessage("Save the profile before closing?");
        int tAnswer = tBox.open();
        if (tAnswer == SWT.YES) {
            FProfileManager.getInstance().saveProfile();
        }
        // Only Cancel vetoes the close. Yes saves and then closes, and No closes without saving.
        pEvent.doit = (tAnswer != SWT.CANCEL);
    }

    private Menu addMenu(Menu pBar, String pText) {
        MenuItem tItem = new MenuItem(pBar, SWT.CASCADE);
        tItem.setText(pText);
        // The drop-down is owned by the shell and hangs under the cascade item through setMenu.
        Menu tMenu = new Menu(mShell, SWT.DROP_DOWN);
        tItem.setMenu(tMenu);
        return tMenu;
    }

    private MenuItem addItem(Menu pMenu, String pText, Runnable pAction) {
        MenuItem tItem = new MenuItem(pMenu, SWT.PUSH);
        tItem.setText(pText);
        // Wraps a plain Runnable so that the menu code can pass short lambdas.
        tItem.addListener(SWT.Selection, pEvent -> pAction.run());
        return tItem;
    }

    /**
     * Runs the event loop until the main window is closed; an error in one event is logged and the
     * loop goes on.
     */
    public void run() {
        // Ends once the shell is disposed, that is, after a close that closing did not veto.
        while (!mShell.isDisposed()) {
            dispatch();
        }
    }

    /**
     * Handles the next event, or sleeps until one comes.
     */
    private void dispatch() {
        try {
            if (!getDisplay().readAndDispatch()) {
                getDisplay().sleep();
            }
        } catch (RuntimeException e) {
            // A RuntimeException from a listener is logged here, and the loop goes on with the
            // next event.
            mLogger.error("Error in an event", e);
        }
    }

    /**
     * Stops the plugins, saves the settings and closes every window.
     */
    public void exit() {
        // Plugins are stopped while the display is still alive, and the settings are saved before
        // the display is disposed last.
        FPluginManager.getManager().stopPlugins();
        FApp.AppDb.save(FAppDb.SETTINGS);
        getDisplay().dispose();
    }

    @Override
    public Shell getShell() {
        return mShell;
    }

    @Override
    public Monitor getMonitor() {
        Monitor[] tMonitors = getDisplay().getMonitors();
        String tNumber = FApp.AppDb.getSettings().property("appearance", "monitor", "number");
        // For example, "" gives -1 and so the primary monitor, "1" with two monitors gives the
        // second one, and "5" with two monitors falls back to the primary monitor.
        int tIndex = tNumber.isEmpty() ? -1 : Integer.parseInt(tNumber);
        return (tIndex >= 0 && tIndex < tMonitors.length) ? tMonitors[tIndex] : getDisplay().getPrimaryMonitor();
    }

    public Composite getWorkArea() {
        return mWorkArea;
    }

    @Override
    public FOutputAppender getOutputAppender() {
        return mOutputAppender;
    }
}
