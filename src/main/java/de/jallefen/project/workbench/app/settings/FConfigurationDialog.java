/*
 * Standalone settings shell with a scrollable list of sections on the left and a configuration
 * pane on the right. The list holds a General entry plus one entry for each node under the
 * runtime's "plugins" node. A mouse release on any entry goes to loadPane, which fills the pane
 * with the general settings the first time General is chosen. The last constructed dialog and its
 * pane are kept in static fields, which the listeners and getInstance read, so the listeners of
 * any instance act on the most recently built one.
 */
package de.jallefen.project.workbench.app.settings;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.framework.FGeneralSettingsPane;
import de.jallefen.ui.swt.FImageList;
import de.jallefen.ui.swt.FImageListItem;
import de.jallefen.util.FImageRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class FConfigurationDialog extends Shell {
  /**
   * Set by the constructor, not by getInstance, so a dialog made with new also becomes the one
   * that Close disposes.
   */
  private static FConfigurationDialog sDialog;
  private static Composite sConfigPane;
  
  /**
   * Used both as the width hint of the list column and as the width for computing the list's
   * height.
   */
  private final int mLeftWidth = 250;
  
  Listener closeDialog = new Listener() {
    @Override
    public void handleEvent(Event pEvent) {
      sDialog.dispose();
    }
  };
  
  Listener loadPane = new Listener() {
    @Override
    public void handleEvent(Event pEvent) {
      Object tSender = pEvent.widget;
      
      // clicks on the item's label are attributed to the item itself
      if (!(tSender instanceof FImageListItem)) {
        tSender = ((Label) tSender).getParent();
      }
      
      String tName = ((FImageListItem) tSender).mName;

      // Only the "general" section creates a pane, once, and lays it out; plugin entries are
      // listed but load nothing here.
      if (tName.equals("general") && sConfigPane.getChildren().length == 0) {
        new FGeneralSettingsPane(sConfigPane);
        sConfigPane.layout(true, true);
      }
    }
  };
  
  public FConfigurationDialog() {
    super(FSwtApp.SwtApp.getDisplay());
    
    sDialog = this;
    
    createContent();
  }
  
  public static synchronized FConfigurationDialog getInstance() {
    // Builds a new dialog when none exists or the last one was disposed; otherwise it returns the
    // open one.
    return (sDialog == null) ? new FConfigurationDialog() : ((sDialog.isDisposed()) ? new FConfigurationDialog() : sDialog);
  }
  
  private void createContent() {
    FImageRegistry tRegistry = FImageRegistry.getInstance();
    
    this.setLayout(new GridLayout(2, false));
    this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    
    Composite tMenuPane = new Composite(this, SWT.FILL);
    GridData tData = new GridData(GridData.FILL, GridData.FILL, true, true);
    tData.grabExcessHorizontalSpace = false;
    tData.widthHint = mLeftWidth;
    tMenuPane.setLayoutData(tData);
    tMenuPane.setLayout(new GridLayout(1, false));
    
    ScrolledComposite tSectionPane = new ScrolledComposite(tMenuPane, SWT.V_SCROLL | SWT.BORDER);
    tSectionPane.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    tSectionPane.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    
    FImageList tSections = new FImageList(tSectionPane, SWT.NONE);
    
    // The program icon is copied into a new 32 by 32 image for the General entry; its name
    // "general" is what loadPane checks for.
    FImageListItem tItem = new FImageListItem(tSections, new Image(this.getDisplay(), tRegistry.getImage("prog_icon").getImageData().scaledTo(32, 32)), "General", "general");
    tItem.addListener(SWT.MouseUp, loadPane);
    
    tSectionPane.setContent(tSections);
    
    for (FNode tPlugin : FApp.AppDb.getRuntime().getNode("plugins").getAllNodes()) {
      String tName = tPlugin.property("name");
      String tCaption = tPlugin.property("caption");
      // Plugin icons are looked up by name, so a plugin named foo uses the registry key
      // plugin_icon_foo.
      Image tImage = tRegistry.getImage("plugin_icon_" + tName);
      tItem = new FImageListItem(tSections, tImage, tCaption, tName);
      tItem.addListener(SWT.MouseUp, loadPane);
    }
    
    // A ScrolledComposite does not size its content, so the list is given its preferred height at
    // the fixed column width; without this it would stay zero-sized and show nothing.
    tSections.setSize(tSections.computeSize(mLeftWidth, SWT.DEFAULT));
    
    sConfigPane = new Composite(this, SWT.BORDER | SWT.FILL);
    sConfigPane.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    sConfigPane.setLayout(new GridLayout(1, false));

    Composite tButtonBox = new Composite(this, SWT.FILL);
    // Spans both columns, so the Close button sits below the list and the pane.
    tButtonBox.setLayoutData(new GridData(GridData.FILL, SWT.BOTTOM, true, false, 2, 1));
    tButtonBox.setLayout(new GridLayout(1, false));
    
    Button tCloseBtn = new Button(tButtonBox, SWT.PUSH);
    tCloseBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
    tCloseBtn.setText("&Close");
    tCloseBtn.addListener(SWT.MouseUp, closeDialog);
    
    this.layout();
  }
  
  /**
   * SWT throws when Shell is subclassed unless checkSubclass is overridden, so this empty override
   * is what allows extending Shell.
   */
  @Override
  protected void checkSubclass() {
    // do nothing
  }
}
