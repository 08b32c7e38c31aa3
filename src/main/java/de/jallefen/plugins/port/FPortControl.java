/*
 * Control for the port window. The constructor creates an FPortView numbered from a counter kept
 * on FPortPlugin and registers it with the view manager. When the view is closed the control drops
 * it, and addPort builds a new one on demand. Link queries return null while no view is open.
 */
package de.jallefen.plugins.port;

import de.jallefen.app.FApp;
import de.jallefen.serialport.FLink;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

public class FPortControl extends FSingleViewControl {

   private final FPortPlugin mPlugin;
   private final FNode       mNode;

   public FPortControl( final FPlugin pPlugin, final FNode pNode ) {
      super( pPlugin, pNode );

      mPlugin = (FPortPlugin) pPlugin;
      mNode = pNode;

      initialize();
      createView();
   }

   public void createView() {
      setView( new FPortView( this, mNode ) );
      FView tView = getView();
      // The caption gets the plugin's current counter, which is then raised by one. For example,
      // with a counter of 3 this view's caption ends in " 3" and the next view gets 4.
      tView.setCaption( tView.getCaption() + " " + mPlugin.getViewCounter() );
      final Rectangle tBounds = getView().getBounds();
      mPlugin.setViewCounter( mPlugin.getViewCounter() + 1 );
      // With a saved node the view goes to the position of its bounds; otherwise the manager
      // places it.
      if ( mNode == null ) {
         FViewManager.getManager().addView( tView );
      }
      else {
         FViewManager.getManager().addView( getView(), tBounds.x, tBounds.y );
      }
   }

   private void initialize() {
   }

   public synchronized void addPort() {
      if ( getView() == null ) {
         // Closing took the view's node out of the profile; it goes back unless another view took
         // its number.
         final FNode tViews = FApp.AppDb.getProfile().node( "gui", "views" );
         if ( ( getNode() != null ) && !tViews.containsNodeName( getNode().getName() ) ) {
            tViews.putNode( getNode() );
         }
         // Unlike createView, the rebuilt view is added without a position and takes no new
         // counter number.
         setView( new FPortView( this, getNode() ) );
         FViewManager.getManager().addView( getView() );
      }
      getView().addPort();
   }

   public synchronized void removePort( final FPortItem pItem ) {
      if ( getView() != null ) {
         getView().removePort( pItem );
      }
   }

   @Override
   public void viewClosed( final FView pView ) {
      super.viewClosed( pView );
      // Clearing the reference makes the next addPort build a new window and makes the link
      // getters return null.
      setView( null );
   }

   @Override
   public List<FLink> getDownlinks() {
      return getView() != null ? getView().getDownlinks() : null;
   }

   @Override
   public List<FLink> getUplinks() {
      return getView() != null ? getView().getUplinks() : null;
   }

   @Override
   public FPortView getView() {
      return (FPortView) super.getView();
   }

   void resetValues() {

   }

}
