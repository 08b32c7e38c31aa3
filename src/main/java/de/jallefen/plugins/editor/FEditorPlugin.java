/*
 * Editor plugin that, on init, replaces some default editor colors with values read from the
 * settings. On start it binds the "editor_show" action to showControl, and on stop it removes that
 * binding. Each show or view restore builds a new editor control through the factory. The view
 * counter starts at 1 and is raised by each control.
 */
package de.jallefen.plugins.editor;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Color;

/**
 * Entry point for the editor application.
 * <p>
 * This plugin creates editor controls and opens them in the GUI.
 * It is also possible to configure global editor aspects
 * like the application colours.
 */
public class FEditorPlugin extends FPlugin
{
  FEditorControlFactory mFactory;
  
  private int mViewCounter;
  
  public FEditorPlugin() 
  {
    this.mFactory = new FEditorControlFactory();
    
    this.mViewCounter = 1;
  }
  
  public int getViewCounter()
  {
    return this.mViewCounter;
  }

  public void setViewCounter(int pViewCounter)
  {
    this.mViewCounter = pViewCounter;
  }
  
  @Override
  public boolean init(FNode pTree)
  {
    // If the key has no settings node or a component fails to parse, readRgb yields null and the
    // default color stays. GRAY, BLACK and SELECTION are never replaced here.
    Color tColor = FEditorColors.colorFromRgb(FEditorColors.readRgb("comment"));
    if (tColor != null)
    {
      FEditorColors.COMMENT = tColor;
    }
    
    tColor = FEditorColors.colorFromRgb(FEditorColors.readRgb("error"));
    if (tColor != null)
    {
      FEditorColors.ERROR = tColor;
    }

    tColor = FEditorColors.colorFromRgb(FEditorColors.readRgb("success"));
    if (tColor != null)
    {
      FEditorColors.SUCCESS = tColor;
    }

    tColor = FEditorColors.colorFromRgb(FEditorColors.readRgb("other"));
    if (tColor != null)
    {
      FEditorColors.OTHERS = tColor;
    }

    tColor = FEditorColors.colorFromRgb(FEditorColors.readRgb("pfal"));
    if (tColor != null)
    {
      FEditorColors.PFAL = tColor;
    }
    
    // The colors are set before the base init runs.
    return super.init(pTree);
  }

  @Override
  public boolean start()
  {
    FSwtActionManager.getManager().addCallback("editor_show", this, "showControl");
    return true;
  }

  @Override
  public boolean stop()
  {
    FSwtActionManager.getManager().removeCallback(this, "showControl");
    return true;
  }

  public void showControl(FSwtAction pAction)
  {
    // The returned control is not kept; its constructor already adds the view to the view manager.
    this.mFactory.getControl(this);
  }

  @Override
  public FView loadView(FNode pSaved)
  {
    // Passing the saved node makes the control restore the view at its saved position.
    return this.mFactory.getControl(this, pSaved).getView();
  }
}
