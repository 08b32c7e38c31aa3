/*
 * Lazily created singleton whose showDialog opens a new settings dialog on each call, parented to
 * the display's active shell.
 */
package de.jallefen.project.workbench.app.settings;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;

public class FConfigurationManager {
  private static FConfigurationManager sManager;
  
  protected FConfigurationManager() {
    sManager = this;
  }
  
  public static synchronized FConfigurationManager getInstance() {
    // The constructor stores the instance, so the first call creates it and later calls return it.
    return (sManager == null) ? new FConfigurationManager() : sManager;
  }
  
  public void showDialog() {
    FConfigurationDialog2 tDialog = new FConfigurationDialog2(((FSwtApp) FApp.App).getDisplay().getActiveShell());
    tDialog.open();
  }
}
