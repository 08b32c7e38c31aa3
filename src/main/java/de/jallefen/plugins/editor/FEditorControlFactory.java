package de.jallefen.plugins.editor;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

/**
 * A control factory for editor controls.
 */
public class FEditorControlFactory implements IControlFactory
{
  /**
   * Stateless; each call to getControl builds a new control.
   */
  public FEditorControlFactory()
  {
  }
  
  /**
   * Creates a new editor control with the parent plugin.
   * 
   * @param pPlugin is the parent plugin.
   * @return the control.
   */
  @Override
  public FEditorControl getControl(FPlugin pPlugin)
  {
    // A null node creates a fresh view with default layout instead of restoring a saved one.
    return this.getControl(pPlugin, null);
  }
  
  /**
   * Creates a new editor control with the parent plugin and the
   * configuration plugin node in your tree.
   * 
   * @param pPlugin is the parent plugin.
   * @param pNode is the plugin node with the configuration.
   * @return the control.
   */
  @Override
  public synchronized FEditorControl getControl(FPlugin pPlugin, FNode pNode)
  {
    // Building the control also adds its view to the view manager, so every call opens a new view.
    return new FEditorControl(pPlugin, pNode);
  }
}
