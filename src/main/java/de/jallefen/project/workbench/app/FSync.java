/*
 * Checks an update server for builds newer than those recorded in the application settings. init
 * makes sure the sync node and its build counters exist and caches the program build. setToolItem
 * wires a toolbar button to sync, which runs the defaults check. syncDefaults and syncFW each
 * fetch an HTML directory listing inside a progress dialog on a worker thread and pick the highest
 * build number among zip entries for the current OS and architecture. They pass it to
 * checkFWUpdate on the UI thread, which reports the result in a message box.
 */
package de.jallefen.project.workbench.app;

import de.jallefen.app.FAppDb;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.project.workbench.util.FSystem;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Sync handling
 */
public class FSync {

  private final FLogger mLogger = FLoggerFactory.getLogger(getClass());
  private final Shell mShell;

  private ToolItem mSyncItem;
  private Image mImage;
  private Image mImage_error;
  private Image mImage_success;
  /**
   * Default update server; it must end with a slash because the listing paths are appended to it
   * directly.
   */
  private String mBaseSyncURL = "https://updates.example/";
  /**
   * Channel path segment, inserted after workbench/ in both listing addresses.
   */
  private String mBaseSyncChannel = "released";

  private FAppDb AppDb;
  /**
   * Last synced program build from settings, parsed in init; 0 when missing or not a number.
   */
  int mCurrentBuildNo = 0;


  /**
   * Create the sync handler and initialize the sync settings.
   * 
   * @param pShell
   * @param pAppDb
   */
  public FSync(Shell pShell, FAppDb pAppDb) {
    mShell = pShell;
    AppDb = pAppDb;
    init();
  }

  private void init() {
    mLogger.debug("init()");
    try {
      // Creates the sync node and its counters with "0" where missing, so later lookups of these
      // properties find a value.
      if (!AppDb.getSettings().containsNodeName("sync")) {
        AppDb.getSettings().putNode(new FNode("sync"));
      }
      if (!AppDb.getSettings().node("sync").containsPropertyName("sync")) {
        AppDb.getSettings().node("sync").putProperty("sync", "0");
      }
      if (!AppDb.getSettings().node("sync").containsPropertyName("last_wb_build")) {
        AppDb.getSettings().node("sync").putProperty("last_wb_build", "0");
      }
      if (!AppDb.getSettings().node("sync").containsPropertyName("last_defaults_build")) {
        AppDb.getSettings().node("sync").putProperty("last_defaults_build", "0");
      }

      try {
        // A non-numeric value falls back to 0, so every listed build counts as newer.
        mCurrentBuildNo = Integer.valueOf(AppDb.getSettings().node("sync").property("last_wb_build"));
      } catch (Exception e) {
        mCurrentBuildNo = 0;
      }

    } catch (Exception tE) {
      mLogger.error("Exception while checkToken() ", tE);
    }
  }

  public void setToolItem(ToolItem pSyncItem) {
    mSyncItem = pSyncItem;
    mImage = new Image(mShell.getDisplay(), "data/images/icons/plugins/sync.png");
    mImage_error = new Image(mShell.getDisplay(), "data/images/icons/plugins/sync_error.png");
    mImage_success = new Image(mShell.getDisplay(), "data/images/icons/plugins/sync_success.png");
    mSyncItem.setImage(mImage);
    mSyncItem.setText("Sync");
    mSyncItem.setToolTipText("press to Sync");
    mSyncItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(final Event event) {
        final ToolItem item = (ToolItem) event.widget;
        final String string = item.getText();
        // Starts a sync only while the item's text reads Sync.
        if (string.equals("Sync")) {
          sync();
        }
      }
    });
  }

  public void checkUpdatesAvailable() {
  }

  /**
   * @return the sync address of the settings ("sync/url"), or the default one if none is set
   */
  private String getBaseSyncURL() {
    String tURL = AppDb.getSettings().property("sync", "url");
    // An empty setting falls back to the default; a custom address also needs a trailing slash.
    return tURL.isEmpty() ? mBaseSyncURL : tURL;
  }


  public void sync() {
    mLogger.debug("sync()");
    mLogger.debug("current channel : {}", mBaseSyncChannel);
    mLogger.debug("current FW version : {}", mCurrentBuildNo);

    // Only the defaults check runs; syncFW is not called from here.
    syncDefaults();

  }

  public void syncDefaults() {
    IRunnableWithProgress runnable = new IRunnableWithProgress() {
      // Runs on a worker thread of the progress dialog, so UI work is handed back through
      // Display.asyncExec.
      public void run(IProgressMonitor monitor) {
        monitor.beginTask("check for updates", IProgressMonitor.UNKNOWN);
        mLogger.debug("init()");
        mLogger.debug("init()");
        try {
          String tNewBuildName = "";
          // The baseline is the last defaults build from settings; a non-numeric value throws here
          // and ends in the catch below with only a log entry.
          int tCurrentBuildNo = Integer.valueOf(AppDb.getSettings().property("sync", "last_defaults_build"));
          int tNewBuild = tCurrentBuildNo;
          HttpClient client = HttpClient.newHttpClient();
          HttpRequest request = HttpRequest.newBuilder().uri(URI.create(getBaseSyncURL() + "workbench/.defaults/" + mBaseSyncChannel + "/")).build();
          HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
          mLogger.debug("available versions :\r\n {}", response.body());
          String tLine;
          int tBuildNo = 0;
          StringTokenizer tLineTokenizer;
          int i = 0;
          // scan the listing for zip entries of this OS and architecture; the third dot-separated part is the build number
          StringTokenizer tTokenizer = new StringTokenizer(response.body(), "\n");
          while (tTokenizer.hasMoreTokens()) {
            tLine = tTokenizer.nextToken().trim();
            // Keeps only lines naming a zip file that also contain this system's OS and
            // architecture strings.
            if (tLine.contains(".zip") && tLine.contains(FSystem.getOS()) && tLine.contains(FSystem.getArch())) {
              // Takes the link text between the first > and the first < at index 5 or later: <a
              // href="wb.linux.42.x86_64.zip">wb.linux.42.x86_64.zip</a> yields
              // wb.linux.42.x86_64.zip, whose third part gives build 42.
              tLine = tLine.substring(tLine.indexOf(">") + 1, tLine.indexOf("<", 5));
              mLogger.debug("lines : {}", tLine);
              tLineTokenizer = new StringTokenizer(tLine, ".");
              tLineTokenizer.nextToken().trim();
              tLineTokenizer.nextToken().trim();
              // A name with fewer than three dot-separated parts, or a non-numeric third part,
              // throws and stops the whole scan; no message box appears.
              tBuildNo = Integer.valueOf(tLineTokenizer.nextToken().trim());
              // Strictly greater only, so the highest build wins, and among equal builds the first
              // listed stays.
              if (tNewBuild < tBuildNo) {
                tNewBuildName = tLine;
                tNewBuild = tBuildNo;
                monitor.subTask("Found new Version : " + tNewBuildName);
                monitor.worked(i++);
                try {
                  // Pauses two seconds after each newer find so the sub-task text can be read;
                  // interruptions are swallowed.
                  Thread.sleep(2000);
                } catch (Throwable th) {
                }
              }
            }
          }
          try {
            // Keeps the dialog open ten more seconds before the result is shown.
            Thread.sleep(10000);
          } catch (Throwable th) {
          }
          monitor.done();
          // Effectively final copies, required for use inside the anonymous Runnable.
          int ttNewBuild = tNewBuild;
          String ttNewBuildName = tNewBuildName;
          // Message boxes must be created on the UI thread; asyncExec queues the call there once
          // the worker is done.
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              checkFWUpdate(tCurrentBuildNo, ttNewBuild, ttNewBuildName);
            }
          });
        } catch (Exception tE) {
          mLogger.error("Exception while check versions ", tE);
        }
      }
    };

    try {
      // fork true runs the scan off the UI thread; cancelable true shows a cancel button.
      new ProgressMonitorDialog(mShell).run(true, true, runnable);
    } catch (Exception e2) {
      e2.printStackTrace();
      mLogger.error("Exception while check versions ", e2);
    }
  }

  public void syncFW() {
    IRunnableWithProgress runnable = new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) {
        monitor.beginTask("check for updates", IProgressMonitor.UNKNOWN);
        mLogger.debug("init()");
        try {
          String tNewBuildName = "";
          // The baseline is the cached mCurrentBuildNo, not a fresh settings read.
          int tNewBuild = mCurrentBuildNo;
          HttpClient client = HttpClient.newHttpClient();
          // Same scan as syncDefaults, but against the program listing workbench/<channel>/
          // instead of the defaults listing.
          HttpRequest request = HttpRequest.newBuilder().uri(URI.create(getBaseSyncURL() + "workbench/" + mBaseSyncChannel + "/")).build();
          HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
          mLogger.debug("available versions :\r\n {}", response.body());
          String tLine;
          int tBuildNo = 0;
          StringTokenizer tLineTokenizer;
          int i = 0;
          // scan the listing for zip entries of this OS and architecture; the third dot-separated part is the build number
          StringTokenizer tTokenizer = new StringTokenizer(response.body(), "\n");
          while (tTokenizer.hasMoreTokens()) {
            tLine = tTokenizer.nextToken().trim();
            if (tLine.contains(".zip") && tLine.contains(FSystem.getOS()) && tLine.contains(FSystem.getArch())) {
              tLine = tLine.substring(tLine.indexOf(">") + 1, tLine.indexOf("<", 5));
              mLogger.debug("lines : {}", tLine);
              tLineTokenizer = new StringTokenizer(tLine, ".");
              tLineTokenizer.nextToken();
              tLineTokenizer.nextToken();
              tBuildNo = Integer.valueOf(tLineTokenizer.nextToken().trim());
              if (tNewBuild < tBuildNo) {
                tNewBuildName = tLine;
                tNewBuild = tBuildNo;
                monitor.subTask("Found new Version : " + tNewBuildName);
                monitor.worked(i++);
                try {
                  Thread.sleep(2000);
                } catch (Throwable th) {
                }
              }
            }
          }
          try {
            Thread.sleep(10000);
          } catch (Throwable th) {
          }
          monitor.done();
          int ttNewBuild = tNewBuild;
          String ttNewBuildName = tNewBuildName;
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              // Reads mCurrentBuildNo when the UI thread runs this, not when the scan started.
              checkFWUpdate(mCurrentBuildNo, ttNewBuild, ttNewBuildName);
            }
          });
        } catch (Exception tE) {
          mLogger.error("Exception while check versions ", tE);
        }
      }
    };

    try {
      new ProgressMonitorDialog(mShell).run(true, true, runnable);
    } catch (Exception e2) {
      e2.printStackTrace();
      mLogger.error("Exception while check versions ", e2);
    }
  }

  public void checkFWUpdate(int pCurrentBuild, int pNewBuild, String pNewBuildName) {
    try {
      // Only a strictly greater build counts as new. Current 40 and new 42 announce the build,
      // while 42 and 42, or no match found (empty name), report that none was found.
      if (pCurrentBuild < pNewBuild) {
        final MessageBox box = new MessageBox(mShell, SWT.OK | SWT.CANCEL);
        box.setText("Updates");
        box.setMessage("new Version Found! : \r\n " + pNewBuildName + "\r\n Press OK for update!");
        box.open();
      } else {
        final MessageBox box = new MessageBox(mShell, SWT.OK | SWT.CANCEL);
        box.setText("Updates");
        box.setMessage("No Updated found!");
        box.open();
      }
    } catch (Exception tE) {
      mLogger.error("Exception while check versions ", tE);
    }
  }

}
