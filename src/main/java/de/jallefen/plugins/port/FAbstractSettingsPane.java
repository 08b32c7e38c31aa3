/*
 * Base for panes that edit one port's settings inside a given SWT container.
 */
package de.jallefen.plugins.port;

import org.eclipse.swt.widgets.Composite;

public abstract class FAbstractSettingsPane {

   protected Composite       mContainer;
   protected FPortItem       mPortItem;
   protected FAbstractPort   mPort;

   public FAbstractSettingsPane(final Composite pContainer, FPortItem pItem, FAbstractPort pPort) {
      super();
      mContainer = pContainer;
      mPortItem = pItem;
      mPort = pPort;
      // createContent runs inside the base constructor, before subclass field initialisers, so an
      // override cannot rely on the subclass's own fields yet.
      createContent();
   }

   protected void portConnected(boolean pIsConnected) {
   }

   protected abstract void createContent();
   protected abstract void deleteContent();
}
