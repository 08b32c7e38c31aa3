/*
 * Plugin that exposes the console window. start registers showControl as the callback for the
 * "output_show" action, and stop removes it again. Both that action and view restoration go
 * through the one factory, so they open or reuse the same console control.
 */
package de.jallefen.plugins.output;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FOutputPlugin extends FPlugin {

   FOutputControlFactory mFactory;

   public FOutputPlugin() {
      mFactory = new FOutputControlFactory();
   }

   @Override
   public boolean init( final FNode pTree ) {
      return super.init( pTree );
   }

   @Override
   public boolean start() {

      FSwtActionManager.getManager().addCallback( "output_show", this, "showControl" );

      return true;
   }

   @Override
   public boolean stop() {

      FSwtActionManager.getManager().removeCallback( this, "showControl" );

      return true;
   }

   public void showControl( final FSwtAction pAction ) {
      mFactory.getControl( this );
   }

   /**
    * If a live console already exists, its view is returned and pSaved is not applied to it.
    */
   @Override
   public FView loadView( final FNode pSaved ) {
      return mFactory.getControl( this, pSaved ).getView();
   }

}
