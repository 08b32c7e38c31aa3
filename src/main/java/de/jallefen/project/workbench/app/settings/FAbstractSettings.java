/*
 * Base class that keeps the configuration tree node it is given at construction, for use by
 * subclasses.
 */
package de.jallefen.project.workbench.app.settings;

import de.jallefen.object.tree.FNode;

public class FAbstractSettings {
  protected FNode mConfig;

  public FAbstractSettings(FNode pConfig) {
    mConfig = pConfig;
  }
}
