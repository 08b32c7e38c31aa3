/*
 * Hands out one FPortControl per factory. Each request stores the plugin and node it was given,
 * but a control is built from them only on the first request. Every later request returns that
 * same control.
 */
package de.jallefen.plugins.port;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FPortControlFactory implements IControlFactory {

   private FPortControl mControl;
   private FPlugin      mPlugin;
   private FNode        mNode;

   @Override
   public FPortControl getControl(final FPlugin pPlugin) {
      return getControl(pPlugin, null);
   }

   /**
    * Synchronized so that two concurrent first requests through this method build only one control
    * between them.
    */
   @Override
   public synchronized FPortControl getControl(final FPlugin pPlugin, final FNode pNode) {
      mPlugin = pPlugin;
      mNode = pNode;
      return createPortControl();
   }

   public FPortControl createPortControl() {
      if (mControl == null) {
         mControl = new FPortControl(mPlugin, mNode);
      }
      return mControl;
   }
}
