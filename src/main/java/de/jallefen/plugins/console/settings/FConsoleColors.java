package de.jallefen.plugins.console.settings;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Colour collection of the device console. The colours of the line kinds a user may change are
 * read from the settings ({@code plugins/console/colors/<key>}) when the console plugin starts.
 */
public class FConsoleColors
{
  /**
   * These are resolved when the class is first used, so FApp.App must already be an FSwtApp with a
   * display.
   */
  public static Color ACTION =
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA);
  public static Color ERROR =
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_RED);
  public static Color STATE =
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_CYAN);
  public static Color EVENT =
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
  public static Color OTHERS =
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_BLACK);
  public static Color OUTGOING_PFAL =
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
  /**
   * DEBUG and NMEA are fixed and cannot be changed in the settings.
   */
  public static final Color DEBUG =
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_GRAY);
  public static final Color NMEA =
    ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);

  /**
   * @return a colour on the current display, or <code>null</code> for a <code>null</code> RGB
   */
  public static Color colorFromRgb(RGB pRGB)
  {
    if (pRGB == null)
    {
      return null;
    }
    return new Color(FSwtApp.SwtApp.getDisplay(), pRGB.red, pRGB.green, pRGB.blue);
  }

  /**
   * @return the RGB kept under the key, or <code>null</code> if there is none or it does not parse
   */
  public static RGB readRgb(final String pKey)
  {
    // A null node means no colour is saved under the key.
    final FNode tNode = FApp.AppDb.getSettings().getNode("plugins", "console", "colors", pKey);
    if (tNode == null)
    {
      return null;
    }
    try
    {
      // A missing or non-numeric part throws NumberFormatException, including for a null property,
      // so it is reported as no colour.
      return new RGB(Integer.parseInt(tNode.property("red")),
        Integer.parseInt(tNode.property("green")),
        Integer.parseInt(tNode.property("blue")));
    }
    catch (NumberFormatException e)
    {
      System.err.println("Error while parsing rgb value for node(" + tNode.getName() + ").");
      return null;
    }
  }
}
