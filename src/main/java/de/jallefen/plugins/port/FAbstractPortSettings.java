/*
 * Settings object built over a configuration node. It adds no behaviour beyond FAbstractSettings
 * and is the type FAbstractPort stores as its settings.
 */
package de.jallefen.plugins.port;

import de.jallefen.object.tree.FNode;
import de.jallefen.project.workbench.app.settings.FAbstractSettings;

public class FAbstractPortSettings extends FAbstractSettings {

   public FAbstractPortSettings(final FNode pConfig) {
      super(pConfig);
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
