/*
 * Keeps the single set of open views, restores views and their link connections from the "gui"
 * profile at startup, and stores each new connection back into that profile. Get the instance
 * through getManager and call init once before anything else: init reads the profile nodes and
 * creates the two control views that the update methods refresh. Connections pair one view's down
 * link with another view's up link. Each connection is held both in mConnections and in a profile
 * node named by its id.
 */
package de.jallefen.view;

import de.jallefen.app.FApp;
import de.jallefen.serialport.FLink;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FPluginManager;
import de.jallefen.view.controls.FConnectionControlControl;
import de.jallefen.view.controls.FConnectionControlView;
import de.jallefen.view.controls.FViewControlControl;
import de.jallefen.view.controls.FViewControlView;
import de.jallefen.view.widgets.FView;

import java.util.ArrayList;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;

/**
 * Every view passed to addView is registered with this class as both control listener and shell
 * listener, so moving, resizing, activating or closing any view refreshes the control canvases.
 */
public class FViewManager implements ControlListener, ShellListener {

  //-- members ----------------------------------------------------------------

  protected static FViewManager sViewManager;
  
  /**
   * Source of connection ids. Because of the pre-increment the first id is 1, and ids keep growing
   * for the life of the process.
   */
  private static int sLastNumber = 0;

  /**
   * Views in insertion order. addView skips duplicates, and its default position is derived from
   * this size.
   */
  private final ArrayList< FView > mViews = new ArrayList<>();
  /**
   * Created on the first attach between two FViews and null until then. removeUplink checks for
   * that null.
   */
  private ArrayList< ConnectionData > mConnections;

  private FNode mViewsNode;
  private FNode mConnectionsNode;

  private FViewControlControl mViewControl;
  private FConnectionControlControl mConnectControl;

  //-- constructor ------------------------------------------------------------

  protected FViewManager() {
    
}

  /**
   * Returns a new id on every call. Ids are never reused, even after detach.
   */
  private static int getConnectionNumber() {
    return ++ sLastNumber;
  }

  //-- initialize -------------------------------------------------------------
  
  public static FViewManager getManager() {

    // The first call creates the instance and every later call returns it. init is not run here.
    if ( sViewManager == null )
      sViewManager = new FViewManager();

    return sViewManager;
  }

  public void init() {

    // profiles
    mViewsNode = FApp.AppDb.getProfile().node( "gui", "views" );
    mConnectionsNode = FApp.AppDb.getProfile().node( "gui", "connections" );
    
    // load everything
    loadViews();
    // Connections are loaded after views because they are matched by view number against
    // getViews().
    loadConnections();

    // create controls
    mViewControl = new FViewControlControl( null, null );

    mViewControl.getView().setVisible( false );
    
    mConnectControl = new FConnectionControlControl( null, null );

    // Both controls start hidden. showViewControl and showConnectControl make them visible through
    // addView.
    mConnectControl.getView().setVisible( false );

    // ignore all control views
    mViewControl.addToIgnoreList( mViewControl.getView() );
    // Both control views go on the view control's ignore list, the view control's own view
    // included.
    mViewControl.addToIgnoreList( mConnectControl.getView() );
  }

  // view restoration ----------------------------------------------
  
  private void loadViews() {

    // Names are collected first and removed after the loop, so the node set being iterated does
    // not change during iteration.
    ArrayList< String > tRemoveViews = new ArrayList<>();

    // get all view nodes
    for ( FNode tViewNode : mViewsNode.getAllNodes() ) {

      // get plugin containing view
      String tPluginName = String.valueOf( tViewNode.property( "plugin" ) );

      FPlugin tPlugin = FPluginManager.getManager().getPlugin( tPluginName );

      FView tView = null;

      if ( tPlugin != null )
        tView = tPlugin.loadView( tViewNode );

      // A view node is dropped from the profile when its plugin is unknown or when the plugin
      // returns no view for it.
      if ( tView == null )
        tRemoveViews.add( tViewNode.getName() );
    }

    // remove outdated views from profile
    for ( String tRemove : tRemoveViews )
        mViewsNode.removeNode( tRemove );
  }

  /**
   * Each stored connection is validated and buffered. The connections node is then wiped, and
   * every valid pair is re-attached through attachViews, which saves it again under a fresh id.
   */
  private void loadConnections() {

    ArrayList< IView > tViews = new ArrayList<>();
    // These are parallel lists read in pairs: entry 2k holds the down view and index, and entry
    // 2k+1 holds the up view and index.
    ArrayList< Integer > tIndices = new ArrayList<>();

    // get all connection nodes
    for ( FNode tConnNode : mConnectionsNode.getAllNodes() ) {

      int tDownNum;
      int tDownIndex;
      int tUpNum;
      int tUpIndex;

      try {
        tDownNum = Integer.parseInt( tConnNode.property( "down" ) );

        String tDownIndexS = tConnNode.property( "downIndex" );
        
        // An empty index property counts as 0. For example, down="4" with downIndex="" gives view
        // 4 and link 0.
        tDownIndex = tDownIndexS.equals( "" ) ? 0 : Integer.parseInt( tDownIndexS );

        tUpNum = Integer.parseInt( tConnNode.property( "up" ) );

        String tUpIndexS = tConnNode.property( "upIndex" );
        
        tUpIndex = tUpIndexS.equals( "" ) ? 0 : Integer.parseInt( tUpIndexS );
      }
      catch ( NumberFormatException e ) {
        // A node with a non-numeric number is skipped. Since the node is cleared afterwards, it
        // disappears from the profile.
        continue;
      }

      IView tDown = null;
      IView tUp = null;

      // If two views share a number, the last one in the list wins.
      for ( FView tView : getViews() ) {
        if ( tView.getViewNumber() == tDownNum )
          tDown = tView;

        if ( tView.getViewNumber() == tUpNum )
          tUp = tView;
      }

      // Indices are checked against the live link lists so the get() calls in attachViews stay in
      // range. A connection whose view no longer exists is dropped.
      if ( tDown != null && tDownIndex >= 0 && tDownIndex < tDown.getControl().getDownlinks().size() &&
        tUp != null && tUpIndex >= 0 && tUpIndex < tUp.getControl().getUplinks().size() ) {
        tViews.add( tDown );
        tViews.add( tUp );
        tIndices.add( tDownIndex );
        tIndices.add( tUpIndex );
      }
    }

    // clear nodes
    mConnectionsNode.clearNodes();
    // Clearing comes before re-attaching so that restored connections are not stored twice.
    mConnectionsNode.clearProperties();

    // restore connections
    int s = tIndices.size();

    for ( int i = 0; i < s; i += 2 )
      attachViews( tViews.get( i ), tIndices.get( i ), tViews.get( i + 1 ), tIndices.get( i + 1 ) );
  }

  //-- view handling ----------------------------------------------------------
  
  public void addView( FView pView, int pPosX, int pPosY ) {

    // Listeners below are added on every call, even for a view that is already in the list.
    if ( ! mViews.contains( pView ) )
      mViews.add( pView );

    // set view position
    pView.setLocation( pPosX, pPosY );

    // listen to view events
    pView.addControlListener( this );
    pView.addShellListener( this );

    // show view
    pView.setVisible( true );

    // update controls
    updateViewControl();
    updateConnectControl( pView );
  }

  public void addView( FView pView ) {

    // Default cascade: with n views already present, the new one is placed at (50n, 50n). For
    // example, with 2 views it goes to (100, 100).
    addView( pView, mViews.size() * 50, mViews.size() * 50 );
  }
  
  public void removeView( FView pView ) {

    // This only removes the view from the list and refreshes. It neither hides the view nor
    // removes its listeners.
    mViews.remove( pView );
    
    updateViewControl();
    updateConnectControl();
  }

  public ArrayList< FView > getViews() {
  
    return mViews;
  }
  
  public ArrayList< IView > getInterfaceViews() {

    ArrayList< IView > tViews = new ArrayList<>();
    
    // Only views that also implement IView take part in connections.
    for ( FView tView : getManager().getViews() )
      if ( tView instanceof IView )
        tViews.add( tView );
    
    return tViews;
  }

  //-- control views ----------------------------------------------------------

  public void showViewControl() {

    addView( mViewControl.getView() );
    updateViewControl();
  }

  public void hideViewControl() {

    removeView( mViewControl.getView() );
  }

  public FViewControlView getViewControl() {

    return (FViewControlView) mViewControl.getView();
  }
  
  public void showConnectControl() {

    addView( mConnectControl.getView() );
    updateConnectControl();
  }

  public void hideConnectControl() {

    removeView( mConnectControl.getView() );
  }

  public FConnectionControlView getConnectControl() {

    return (FConnectionControlView) mConnectControl.getView();
  }

  public void updateViewControl() {

    // These null checks cover events and addView calls that arrive before init has created the
    // controls.
    if ( mViewControl != null )
      ( (FViewControlView) mViewControl.getView() ).updateCanvas();
  }
  
  public void updateConnectControl() {

    if ( mConnectControl != null )
      ( (FConnectionControlView) mConnectControl.getView() ).updateCanvas();
  }

  public void updateConnectControl( FView pView ) {

    // Only an IView becomes the connect control's active view. The canvas is refreshed either way.
    if ( pView != null && pView instanceof IView && mConnectControl != null )
      ( (FConnectionControlView) mConnectControl.getView() ).setActiveView( pView );

    updateConnectControl();
  }
  
  //-- event receivers --------------------------------------------------------

  @Override
  public void controlMoved( ControlEvent e ) {

    updateViewControl();
  }

  @Override
  public void controlResized( ControlEvent e ) {

    updateViewControl();
  }

  @Override
  public void shellActivated( ShellEvent e ) {

    if ( mConnectControl != null ) {

      for ( FView tView : getViews() )
        if ( tView.getShell().equals( e.widget ) && ( tView instanceof IView ) ) {
            ( (FConnectionControlView) mConnectControl.getView() ).setActiveView( tView );
            break;
        }
    }
    
    updateViewControl();
    updateConnectControl();
  }

  @Override
  public void shellClosed( ShellEvent e ) {

    // Closing the shell of any IView view clears the active view, whichever view was active.
    for ( FView tView : getViews() )
      if ( tView.getShell().equals( e.widget ) && ( tView instanceof IView ) ) {
            ( (FConnectionControlView) mConnectControl.getView() ).setActiveView( null );
            break;
      }
    
    updateViewControl();
    updateConnectControl();
  }

  @Override
  public void shellDeactivated( ShellEvent e ) {

    updateViewControl();
    updateConnectControl();
  }

  @Override
  public void shellDeiconified( ShellEvent e ) {

    updateViewControl();
  }

  @Override
  public void shellIconified( ShellEvent e ) {

    updateViewControl();
  }
  
  //-- attach and detach views ------------------------------------------------
  
  public void attachViews( IView pViewWithDown, int pDownLinkIndex,
                           IView pViewWithUp, int pUpLinkIndex ) {

    // Invalid indices make get() throw. When canAttach refuses, nothing is attached or stored.
    FLink tDownLink = pViewWithDown.getControl().getDownlinks().get( pDownLinkIndex );
    FLink tUpLink = pViewWithUp.getControl().getUplinks().get( pUpLinkIndex );

    if ( ! tDownLink.canAttach( tUpLink ) )
      return;

    tDownLink.attach( tUpLink );

    // no further work necessary for standalone view
    if ( ! ( pViewWithDown instanceof FView ) || ! ( pViewWithUp instanceof FView ) )
      return;

    FView tDownView = (FView) pViewWithDown;
    FView tUpView = (FView) pViewWithUp;

    // save connection data to profile
    int tId = getConnectionNumber();
    int tDown = tDownView.getViewNumber();
    int tUp = tUpView.getViewNumber();

    // The node holds the four properties that loadConnections reads back, under a name equal to
    // the id.
    FNode tNode = mConnectionsNode.node( String.valueOf( tId ) );
    
    tNode.putProperty(  "down", tDown );
    tNode.putProperty(  "downIndex", pDownLinkIndex );
    tNode.putProperty(  "up", tUp );
    tNode.putProperty(  "upIndex", pUpLinkIndex );

    if ( mConnections == null )
      mConnections = new ArrayList<>();

    mConnections.add( new ConnectionData( tId, tDown, pDownLinkIndex, tUp, pUpLinkIndex ) );
  }

  /**
   * The links are detached first. After that, only the matching record found first when searching
   * from the end is removed, both from the list and from the profile.
   */
  public void detachViews( IView pViewWithDown, int pDownLinkIndex,
                           IView pViewWithUp, int pUpLinkIndex ) {

    FLink tDownLink = pViewWithDown.getControl().getDownlinks().get( pDownLinkIndex );
    FLink tUpLink = pViewWithUp.getControl().getUplinks().get( pUpLinkIndex );

    tDownLink.detach( tUpLink );

    // no further work necessary for standalone view
    if ( ! ( pViewWithDown instanceof FView ) || ! ( pViewWithUp instanceof FView ) )
      return;

    FView tDownView = (FView) pViewWithDown;
    FView tUpView = (FView) pViewWithUp;

    // remove element from list
    int tDown = tDownView.getViewNumber();
    int tUp = tUpView.getViewNumber();

    for ( int i = mConnections.size() - 1; i >= 0; i-- ) {
      ConnectionData tData = mConnections.get( i );
      
      if ( tData.mDown == tDown && tData.mDownIndex == pDownLinkIndex &&
           tData.mUp == tUp && tData.mUpIndex == pUpLinkIndex ) {

          mConnectionsNode.removeNode( String.valueOf( tData.mId ) );
          mConnections.remove( i );
          return;
      }
    }
  }

  /**
   * The view drops its up link: the stored connections to that link go, those to the view's later
   * up links move down by one, so each keeps naming the same link.
   */
  public void removeUplink( FView pViewWithUp, int pUpLinkIndex ) {

    if ( mConnections == null )
      return;

    for ( int i = mConnections.size() - 1; i >= 0; i-- ) {
      ConnectionData tData = mConnections.get( i );

      // Example: removing up link 1 of view 5 keeps records with upIndex 0, deletes those with
      // upIndex 1, and turns upIndex 3 into 2 in both the record and its node.
      if ( tData.mUp != pViewWithUp.getViewNumber() || tData.mUpIndex < pUpLinkIndex )
        continue;

      if ( tData.mUpIndex == pUpLinkIndex ) {
        mConnectionsNode.removeNode( String.valueOf( tData.mId ) );
        mConnections.remove( i );
      }
      else
        mConnectionsNode.node( String.valueOf( tData.mId ) ).putProperty( "upIndex", -- tData.mUpIndex );
    }
  }

  //-- inner classes ----------------------------------------------------------

  private static class ConnectionData {

    /**
     * mId is the name of the profile node for this record. It is used to find that node again on
     * detach or re-indexing.
     */
    int mId = 0;

    int mDown = 0;
    int mDownIndex = 0;

    int mUp = 0;
    int mUpIndex = 0;

    ConnectionData( int pId, int pDown, int pDownIndex, int pUp, int pUpIndex ) {

      mId = pId;

      mDown = pDown;
      mDownIndex = pDownIndex;

      mUp = pUp;
      mUpIndex = pUpIndex;
    }
  }
}
