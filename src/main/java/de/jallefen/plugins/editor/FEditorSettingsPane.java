/*
 * Settings pane for the editor with a one-column grid that fills its parent and is packed at
 * construction; no child widgets are added here.
 */
package de.jallefen.plugins.editor;

import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class FEditorSettingsPane extends FAbstractSettingsPane
{
  public FEditorSettingsPane(final Composite pParent)
  {
    super(pParent);
    this.setLayout(new GridLayout(1, false));
    this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    this.pack();
  }
}
