package de.jallefen.plugins.editor;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Color collection for global editor stuff.
 */
public class FEditorColors
{
  /**
   * These fields are read from the display when the class is first loaded, so FApp.App must
   * already be an FSwtApp with a display by then, or the cast fails.
   */
  public static Color OTHERS = 
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_GRAY);
  public static Color GRAY = 
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
  public static Color BLACK = 
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
  public static Color ERROR = 
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_RED);
  public static Color SUCCESS = 
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
  public static Color COMMENT = 
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
  public static Color SELECTION = 
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
  /**
   * Starts as the same system black as BLACK; FEditorPlugin.init may replace it with a configured
   * color.
   */
  public static Color PFAL = 
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
  
  /**
   * Creates a color object from the given <code>RGB</code> object by taking
   * the current used <code>Display</code>.
   * 
   * @param pRGB the <code>RGB</code> object.
   * @return the color or <code>null</code>.
   */
  public static Color colorFromRgb(RGB pRGB)
  {
    if (pRGB != null)
    {
      // The color is built on the current display for every call, so each non-null RGB yields a
      // new Color object.
      return new Color(FSwtApp.SwtApp.getDisplay(), pRGB.red, pRGB.green, pRGB.blue);
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Reads a rgb value from the configuration framework.
   * <p>
   * The rgb value is filled all at once.
   * 
   * @param pKey is the color key for the rgb value.
   * @return the rgb object or <code>null</code>.
   */
  public static RGB readRgb(final String pKey)
  {
    // Looks up plugins/editor/colors/<key> in the settings tree; when that node is absent the
    // result is null and nothing is created.
    final FNode tNode = FApp.AppDb.getSettings().getNode("plugins", "editor", "colors", pKey);
    if (tNode != null)
    {
      try
      {
        // All three channels are parsed together, so one bad or missing component makes the whole
        // read fail rather than giving a partly filled RGB.
        return new RGB(Integer.parseInt(tNode.property("red")),
          Integer.parseInt(tNode.property("green")),
          Integer.parseInt(tNode.property("blue")));
      }
      catch(NumberFormatException e)
      {
        // A parse failure is only logged, and the caller sees null, the same as a missing node.
        System.err.println("Error while parsing rgb value for node(" + tNode.getPath() + ").");
        return null;
      }
    }
    else
    {
      return null;      
    }
  }
  
  /**
   * Writes a rgb value to the configuration framework database.
   * 
   * @param pKey is the key for reading the value.
   * @param pRGB is the value to be written.
   * @return <code>true</code> if the value has been written, <code>false</code> otherwise.
   */
  public static boolean writeRgb(final String pKey, final RGB pRGB)
  {
    if (pRGB != null)
    {
      // Unlike readRgb, this node call is expected to return the node, creating it when absent,
      // under the same path that readRgb reads.
      final FNode tNode = FApp.AppDb.getSettings().node("plugins", "editor", "colors", pKey);
      tNode.putProperty("red", pRGB.red);
      tNode.putProperty("green", pRGB.green);
      tNode.putProperty("blue", pRGB.blue);
      // The settings are saved after every single write, so each color change is stored at once.
      FApp.AppDb.save(FAppDb.SETTINGS);
      return true;
    }
    else
    {
      return false;
    }
  }
}
