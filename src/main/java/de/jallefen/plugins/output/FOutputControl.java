/*
 * Drives the single console window that shows log output. On construction it first registers
 * itself as the workbench output appender's target, then creates an FOutputView and hands it to
 * the view manager. Log calls are passed to that view only while it exists and is not disposed.
 */
package de.jallefen.plugins.output;

import de.jallefen.app.FApp;
import de.jallefen.logging.Level;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.project.workbench.IOutput;
import de.jallefen.project.workbench.app.IWorkbench;
import de.jallefen.view.FViewManager;

import org.eclipse.swt.graphics.Rectangle;

public class FOutputControl extends FSingleViewControl implements IOutput {

   public FOutputControl(final FPlugin pPlugin, final FNode pNode ) {
      super( pPlugin, pNode );
      // initialize runs before setView, so the appender can already call log while getView() is
      // still null; the null check in log covers that window.
      initialize();
      setView( new FOutputView( this, pNode ) );
      if ( pNode == null ) {
         FViewManager.getManager().addView( getView() );
      }
      else {
         // With a saved node the view is added at the x/y of its current bounds; without one the
         // manager chooses the position.
         final Rectangle tBounds = getView().getBounds();
         FViewManager.getManager().addView( getView(), tBounds.x, tBounds.y );
      }
   }

   private void initialize() {
      resetValues();
      ( (IWorkbench) FApp.App ).getOutputAppender().setOutput( this );
   }

   /**
    * The view's log takes the thread name before the message, so the last two arguments are
    * swapped when forwarding.
    */
   @Override
   public void log( final Level pLevel, final String pMessage, final String pThread ) {
      // Messages that arrive before the console window exists or after it is closed are dropped.
      if ( getView() != null && getView().isDisposed() == false ) {
         ( (FOutputView) getView() ).log( pLevel, pThread, pMessage );
      }
   }

   public void resetValues() {

   }

}
