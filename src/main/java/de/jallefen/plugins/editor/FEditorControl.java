/*
 * Builds one editor view and connects it to the serial data links. The constructor first calls
 * initialize, which creates a filter whose down and up links each feed a separator parser built
 * with a CRLF separator. Each string such a parser hands to useString is moved onto the SWT
 * display thread. There, a downlink string is parsed by the command module and then stored as
 * incoming data, and an uplink string is stored as outgoing data. The constructor then creates the
 * view, numbers its caption from the plugin's counter, raises that counter and registers the view
 * with the view manager. All accessors are synchronized on the control.
 */
package de.jallefen.plugins.editor;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.serialport.FFilter;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FCommandHandlerModule;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The editor control is the data centre for all the editor
 * components.
 * It contains the view and the model objects for the data.
 */
public class FEditorControl extends FSingleViewControl
{
  private String mSeparator;
  
  private FParserSeparator mDownSeparator;
  
  private FParserSeparator mUpSeparator;
  
  private FFilter mLinkFilter;
  
  private String mIncommingData;
  
  private String mOutgoingData;
  
  private FCommandHandlerModule mConfigModule;
  
  private FCmdObject mResponse;
  
  /** this list contains all elements to be shown */
  private Hashtable<Integer, String> mShowList;
  
  /** 
   * hashmap which references all opened files;
   * key = tabItem; value = file
   */
  private HashMap<CTabItem, File> mFileList;
  
  private final FEditorPlugin mPlugin;
  
  /**
   * @param pPlugin is the parent plugin.
   * @param pNode is the corresponding plugin node in your tree.
   */
  public FEditorControl(FPlugin pPlugin, FNode pNode)
  {
    super(pPlugin, pNode);
    
    // The links are wired before mPlugin is assigned. This works because initialize does not touch
    // mPlugin.
    this.initialize();
    
    // The cast throws ClassCastException if the parent plugin is not an FEditorPlugin.
    this.mPlugin = (FEditorPlugin) pPlugin;
    
    this.mShowList = new Hashtable<Integer, String>();
    this.mFileList = new HashMap<CTabItem, File>();

    // The show list and the file list already exist when the view is built with this control.
    this.setView(new FEditorView(this, pNode));
    FView tView = this.getView();
    
    // With the counter at 1 and a caption of "Editor", the view becomes "Editor 1" and the next
    // control gets 2.
    tView.setCaption(tView.getCaption() + " " + this.mPlugin.getViewCounter());
    // The bounds are read here but used only in the restore branch below.
    Rectangle tBounds = this.getView().getBounds();
    
    // The increment is a plain get-then-set on the plugin, so two controls built at the same time
    // could receive the same number.
    this.mPlugin.setViewCounter(this.mPlugin.getViewCounter() + 1);
    
    // without saved view layout: create view new
    if (pNode == null)
    {
      // With no saved node, the view manager places the view itself.
      FViewManager.getManager().addView(tView);
    }
    // with saved view layout: create view with recent layout parameters
    else
    {
      // With a saved node, the view is placed at the x and y of the restored bounds.
      FViewManager.getManager().addView(this.getView(), tBounds.x, tBounds.y);
    }
  }
  
  /**
   * Initialization method for the mediator class.
   * <p>
   * This method contains all the Listener initializations
   * and is just a big wiring panel for all the stuff.
   */
  private void initialize()
  {
    this.mLinkFilter = new FFilter();
    this.mConfigModule = new FCommandHandlerModule();
    
    // This must be set before the parsers are constructed, because they receive the string at
    // construction. A later setSeparator call does not change the parsers that already exist.
    this.mSeparator = "\r\n";
    
    this.mDownSeparator = new FParserSeparator(this.mSeparator)
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public void useString(String pString)
      {
        // Copied into a final local so the anonymous Runnable can capture it.
        final String pString1 = pString;
        
        ((FSwtApp) FApp.App).getDisplay().asyncExec(
          new Runnable()
          {
            // The parser callback may run off the UI thread, so the work is queued with asyncExec
            // to run on the display thread.
            @SuppressWarnings("synthetic-access")
            @Override
            public void run()
            {
              // The command module parses the line before it becomes the current incoming data.
              FEditorControl.this.getConfigModule().parseAsciiData(pString1);
              FEditorControl.this.setIncommingData(pString1);
            }
          });
      }
    };
    
    this.mUpSeparator = new FParserSeparator(this.mSeparator)
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public void useString(String pString)
      {
        final String pString1 = pString;
        
        ((FSwtApp) FApp.App).getDisplay().asyncExec(
          new Runnable()
          {
            @SuppressWarnings("synthetic-access")
            @Override
            public void run()
            {
              // Any exception is printed here instead of escaping into the display's event loop.
              try 
              {
                FEditorControl.this.setOutgoingData(pString1);
              } 
              catch (Exception tEx) 
              {
                tEx.printStackTrace();
              }
            }
        });
      }
    };
    
    // Each parser is attached as a consumer of its own link direction.
    this.getLinkFilter().getDownLink().addConsumer(this.mDownSeparator);
    this.getLinkFilter().getUpLink().addConsumer(this.mUpSeparator);
    
    // Registering the links with the base control lets data reach the parsers. The parsers were
    // attached first, so no string arrives before a consumer exists.
    this.addDownlink(this.getLinkFilter().getDownLink());
    this.addUplink(this.getLinkFilter().getUpLink());
  }

  /**
   * The getters return live references, so callers share the same maps and parsers with this
   * control.
   */
  public synchronized String getSeparator()
  {
    return this.mSeparator;
  }

  public synchronized void setSeparator(String pSeparator)
  {
    this.mSeparator = pSeparator;
  }

  public synchronized FParserSeparator getDownSeparator()
  {
    return this.mDownSeparator;
  }

  public synchronized void setDownSeparator(FParserSeparator pDownSeparator)
  {
    this.mDownSeparator = pDownSeparator;
  }

  public synchronized FParserSeparator getUpSeparator()
  {
    return this.mUpSeparator;
  }

  public synchronized void setUpSeparator(FParserSeparator pUpSeparator)
  {
    this.mUpSeparator = pUpSeparator;
  }

  public synchronized FFilter getLinkFilter()
  {
    return this.mLinkFilter;
  }

  public synchronized void setLinkFilter(FFilter pLinkFilter)
  {
    this.mLinkFilter = pLinkFilter;
  }

  public synchronized String getIncommingData()
  {
    return this.mIncommingData;
  }

  public synchronized void setIncommingData(String pIncommingData)
  {
    this.mIncommingData = pIncommingData;
  }

  public synchronized String getOutgoingData()
  {
    return this.mOutgoingData;
  }
  
  public synchronized void setOutgoingData(String pOutgoingData)
  {
    this.mOutgoingData = pOutgoingData;
  }

  public synchronized FCommandHandlerModule getConfigModule()
  {
    return this.mConfigModule;
  }

  public synchronized void setConfigModule(FCommandHandlerModule pConfigModule)
  {
    this.mConfigModule = pConfigModule;
  }
  
  public synchronized FCmdObject getResponse()
  {
    return this.mResponse;
  }

  public synchronized void setResponse(FCmdObject pResponse)
  {
    this.mResponse = pResponse;
  }

  public synchronized Hashtable<Integer, String> getShowList()
  {
    return this.mShowList;
  }

  public synchronized void setShowList(Hashtable<Integer, String> pShowList)
  {
    this.mShowList = pShowList;
  }
  
  public synchronized HashMap<CTabItem, File> getFileList()
  {
    return this.mFileList;
  }

  public synchronized void setFileList(HashMap<CTabItem, File> pFileList)
  {
    this.mFileList = pFileList;
  }
}
