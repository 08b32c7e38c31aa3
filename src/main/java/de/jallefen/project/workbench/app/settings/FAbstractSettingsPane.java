/*
 * Base composite for settings panes: a one-column grid with no margins that fills and grabs all
 * free space in its parent. Its width hint is taken from the parent's client area at the moment of
 * construction.
 */
package de.jallefen.project.workbench.app.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class FAbstractSettingsPane extends Composite {

  public FAbstractSettingsPane(Composite pParent) {
    super(pParent, SWT.FLAT);

    GridLayout tGridLayout = new GridLayout(1, false);
    tGridLayout.marginWidth = 0;
    tGridLayout.marginHeight = 0;

    this.setLayout(tGridLayout);

    GridData tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    tGridData.widthHint = pParent.getClientArea().width;

    tGridData.grabExcessHorizontalSpace = true;
    tGridData.grabExcessVerticalSpace = true;
    this.setLayoutData(tGridData);
  }

}
