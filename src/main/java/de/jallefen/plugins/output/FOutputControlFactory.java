/*
 * Keeps at most one live output control and returns it to every caller, building a new one only
 * when none exists or its view has been disposed.
 */
package de.jallefen.plugins.output;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FOutputControlFactory implements IControlFactory {

   private FOutputControl mControl;

   @Override
   public FOutputControl getControl( final FPlugin pPlugin ) {
      return getControl( pPlugin, null );
   }

   @Override
   public synchronized FOutputControl getControl( final FPlugin pPlugin, final FNode pNode ) {
      // A reused control keeps the node it was built with; pNode only matters when a new control
      // is created here.
      if ( ( mControl == null ) || ( mControl.getView().isDisposed() == true ) ) {
         mControl = new FOutputControl( pPlugin, pNode );
      }
      return mControl;
   }

}
