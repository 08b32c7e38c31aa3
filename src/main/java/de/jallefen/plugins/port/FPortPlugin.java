package de.jallefen.plugins.port;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

/**
 * Plugin of the port view: "port_show" adds a port to the one port view, opening the view first
 * if needed; a saved port view is restored with its ports.
 */
public class FPortPlugin extends FPlugin {

   FPortControlFactory mFactory = new FPortControlFactory();

   /**
    * Next caption number; the control reads it and then increments it.
    */
   private int mViewCounter = 1;

   public int getViewCounter() {
      return mViewCounter;
   }

   public void setViewCounter( final int pViewCounter ) {
      mViewCounter = pViewCounter;
   }

   @Override
   public boolean start() {
      // Must match the "create" property that FPortView writes for new views.
      FSwtActionManager.getManager().addCallback( "port_show", this, "showControl" );
      return true;
   }

   @Override
   public boolean stop() {
      // Undoes the registration made in start, so "port_show" adds no more ports.
      FSwtActionManager.getManager().removeCallback( this, "showControl" );
      return true;
   }

   public void showControl( final FSwtAction pAction ) {
      // The factory gives the control of the port view; each action adds one port to it.
      mFactory.getControl( this ).addPort();
   }

   @Override
   public FView loadView( final FNode pSaved ) {
      // A restored view brings back its saved ports with it.
      return mFactory.getControl( this, pSaved ).getView();
   }
}
