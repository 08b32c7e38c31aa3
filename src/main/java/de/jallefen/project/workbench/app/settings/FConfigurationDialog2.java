/*
 * Settings dialog that lists categories in a tree and shows the settings pane of the chosen
 * category beside it. createDialogArea builds the filter box, the tree and an empty container.
 * parseCategories fills the tree from the runtime's plugin nodes and stores, under the key "pane",
 * the class name of each item's pane. On a mouse release over an item, loadPane clears the
 * container and builds that class into it by reflection, keeping the result in mSettingsPane.
 * createContents runs after the area is built and sets the title, the message and the packed size.
 */
package de.jallefen.project.workbench.app.settings;

import de.jallefen.app.FApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;

import java.lang.reflect.Constructor;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class FConfigurationDialog2 extends TitleAreaDialog {
  private static final String sCaptionTitle   = "Workbench Settings";
  private static final String sCaptionMessage = "Adjust the different aspects of workbench behaviour.";

  /**
   * Fixed width and height hints in pixels for the category column; the tree column inside it is
   * 230 pixels wide.
   */
  private final int mTreeWidth = 250;
  private final int mTreeHeight = 470;
  
  private final int mSettingsWidth = 600;
  
  private final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
  
  private Composite mSettingsContainer;
  /**
   * The pane shown last; null until the first successful load.
   */
  private FAbstractSettingsPane mSettingsPane;
  private Tree mCatTree;
  

  Listener loadPane = new Listener() {
    @Override
    public void handleEvent(Event pEvent) {
      Point tPoint = new Point(pEvent.x, pEvent.y);
      // getItem takes the release point in tree coordinates and returns null over empty space, in
      // which case nothing happens.
      TreeItem tItem = getCatTree().getItem(tPoint);
      
      if (tItem != null) {
        // the "pane" data holds the class name of the settings pane to show
        String tName = (String) tItem.getData("pane");
        
        try {
          if (tName != null) {
            // An unknown class name throws here, before anything is cleared, so the current pane
            // stays.
            Class<?> tClass = Class.forName(tName);
            
            if (mSettingsPane != null) {
              // Old controls are cleared for every pane chosen, the one shown too.
              if (!tClass.equals(mSettingsPane.getClass())) {
                mLogger.debug("switch config pane");
              }
              removeComponents(mSettingsContainer);
            }
            
            // The class needs a public constructor taking a Composite and must extend
            // FAbstractSettingsPane. If either requirement fails after the clear, the container is
            // left empty and the error is logged.
            Constructor<?> tConstructor = tClass.getConstructor(Composite.class);
            
            mSettingsPane = (FAbstractSettingsPane) tConstructor.newInstance(mSettingsContainer);
            // A deep relayout gives the new pane's controls their sizes inside the container.
            mSettingsContainer.layout(true, true);
          }
        } catch (Exception e) {
          mLogger.error("Error while creating settings pane.", e);
        }
      }
    }
  };
  
  public FConfigurationDialog2(Shell pParentShell) {
    super(pParentShell);
  }
  
  @Override
  protected Control createDialogArea(Composite pParent) {
    Composite tArea = (Composite) super.createDialogArea(pParent);
    
    tArea.setLayout(new GridLayout(1, false));
    tArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    
    Composite tContents = new Composite(tArea, SWT.FLAT);
    GridLayout tLayout = new GridLayout(2, false);
    tLayout.horizontalSpacing = 0;
    tLayout.verticalSpacing = 0;
    tLayout.marginWidth = 0;
    tLayout.marginHeight = 0;
    tContents.setLayout(tLayout);
    tContents.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    Composite tMenuPane = new Composite(tContents, SWT.FLAT);
    GridData tData = new GridData(SWT.LEFT, SWT.TOP, false, true);
    tData.widthHint = mTreeWidth;
    tData.heightHint = mTreeHeight;
    tMenuPane.setLayoutData(tData);
    tMenuPane.setLayout(new GridLayout(1, false));
    
    Text tFilter = new Text(tMenuPane, SWT.BORDER | SWT.SINGLE);
    tFilter.setText("Filter");
    tFilter.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
    
    
    mCatTree = new Tree(tMenuPane, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    mCatTree.setHeaderVisible(false);
    mCatTree.addListener(SWT.MouseUp, loadPane);
    mCatTree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    
    TreeColumn tColumn = new TreeColumn(mCatTree, SWT.FILL);
    tColumn.setText("Topic");
    tColumn.setWidth(230);

    // The children of each plugin node become root items; the plugin node itself gets no item.
    for (FNode tNode : FApp.AppDb.getRuntime().node("plugins").getAllNodes()) {
      parseCategories(mCatTree, tNode);
    }
    
    Composite tSettingsPane = new Composite(tContents, SWT.FLAT);
    tData = new GridData(GridData.FILL, GridData.FILL, true, true);
    tSettingsPane.setLayoutData(tData);
    tSettingsPane.setLayout(new GridLayout(1, false));
    
    mSettingsContainer = new Composite(tSettingsPane, SWT.BORDER);
    GridLayout tGridLayout = new GridLayout(1, false);
    tGridLayout.marginWidth = 0;

    mSettingsContainer.setLayout(tGridLayout);
    
    GridData tGridData = new GridData(GridData.FILL_BOTH);
    // The container asks for 600 pixels of width and also grabs any extra space.
    tGridData.widthHint = mSettingsWidth;
    tGridData.grabExcessHorizontalSpace = true;
    tGridData.grabExcessVerticalSpace = true;
    
    mSettingsContainer.setLayoutData(tGridData);
    
    
    return tArea;
  }

  @Override
  protected Control createContents(Composite pParent) {
    Control tContents = super.createContents(pParent);
    this.setTitle(sCaptionTitle);
    this.setMessage(sCaptionMessage, IMessageProvider.INFORMATION);
    
    // Pack sizes the shell to the preferred sizes, including the 250 by 470 menu column and the
    // 600-pixel-wide container.
    this.getShell().pack();
    
    return tContents;
  }

  
  protected void removeComponents(Composite pComposite) {
    // getChildren returns a fresh array, so disposing inside the loop skips no control. An empty
    // composite is left as it is, without a relayout.
    if (pComposite.getChildren().length != 0) {
      for (Control tControl : pComposite.getChildren()) {
        tControl.dispose();
      }
      
      pComposite.layout();
    }
  }
  
  /**
   * Example: plugins > P > {A > {A1, A2}} yields a root item A with children A1 and A2.
   */
  private void parseCategories(Tree pTree, FNode pNode) {
    if (pNode == null) {
      return;
    }
    
    for (FNode tNode : pNode.getAllNodes()) {
      if (tNode != null) {
        // Every category node needs a caption, because SWT's setText rejects null.
        String tCaption = tNode.property("caption");
        
        TreeItem tItem = new TreeItem(pTree, SWT.NONE);
        tItem.setText(tCaption);
        // A node without a pane property stores null, and loadPane ignores such items.
        tItem.setData("pane", tNode.property("pane"));
        
        for (FNode tChildNode : tNode.getAllNodes()) {
          parseCategories(tItem, tChildNode);
        }
      }
    }
  }
  
  /**
   * Each node becomes a child of pItem and its own children recurse, so the depth of the tree
   * matches the depth of the nodes.
   */
  private void parseCategories(TreeItem pItem, FNode pNode) {
    if (pNode == null) {
      return;
    }
    
    String tCaption = pNode.property("caption");
    TreeItem tItem = new TreeItem(pItem, SWT.NONE);
    tItem.setText(tCaption);
    tItem.setData("pane", pNode.property("pane"));
    
    for (FNode tChildNode : pNode.getAllNodes()) {
      parseCategories(tItem, tChildNode);
    }
  }

  /**
   * Used by loadPane to find the clicked item.
   */
  public final synchronized Tree getCatTree() {
    return mCatTree;
  }
}
