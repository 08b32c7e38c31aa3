/*
 * Bordered script window that holds an editor. A new window, built with no saved node, stores the
 * plugin name and the script_show action in its config node and starts at 460 by 600.
 * createContents lays the editor out in a one-cell grid that fills the view.
 */
package de.jallefen.plugins.script;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.view.widgets.FBorderView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.FileDialog;

public class FScriptView extends FBorderView {
    
    StyledText text;
    FileDialog fileDialog;

    /**
     * @param pControl
     * @param pSaved
     */
    public FScriptView(final FControl pControl, final FNode pSaved) {
	super(pControl, "Script", pSaved, SWT.SHELL_TRIM);
	if (pSaved == null) {
	    getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
	    getConfigNode().putProperty("create", "script_show");
	    setSize(460, 600);
	}

	// Focus and activation go to the application's main shell once the window is built.
	FSwtApp.SwtApp.getShell().forceFocus();
	FSwtApp.SwtApp.getShell().forceActive();
    }

    @Override
    protected void createContents() {
	super.createContents();

	GridLayout tGrid = new GridLayout();
	tGrid.marginWidth = 1;
	tGrid.marginHeight = 1;
	tGrid.marginLeft = 0;
	tGrid.marginTop = 0;
	tGrid.marginRight = 0;
	tGrid.marginBottom = 0;

	getComposite().setLayout(tGrid);
	GridData tGridData = new GridData();
	tGridData.horizontalAlignment = GridData.FILL;
	tGridData.grabExcessHorizontalSpace = true;
	tGridData.verticalAlignment = GridData.FILL;
	tGridData.grabExcessVerticalSpace = true;
	// The view fills its parent in both directions. The editor is added without layout data of its
	// own.
	setLayoutData(tGridData);

	new FEditor(getComposite(), SWT.BORDER);
    }
}
