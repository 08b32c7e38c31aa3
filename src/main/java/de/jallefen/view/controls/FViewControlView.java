/*
 * Mirrors FViewManager's view list in a two-column table. Disposed views and views the owning
 * control ignores are left out. Each row carries its FView as data, and the selection handler uses
 * that to show the view and bring it to the front. updateCanvas clears the rows and refills them,
 * then sizes the columns anew.
 */
package de.jallefen.view.controls;

import de.jallefen.object.tree.FNode;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FSimpleView;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists the open views with their numbers; choosing one brings it to the front. Closing the
 * window hides it.
 */
public class FViewControlView extends FSimpleView {

    private Table mTable;

    public FViewControlView(final FViewControlControl pControl, final FNode pSaved) {
        super(pControl, pSaved, SWT.SHELL_TRIM | SWT.TOOL);
        setText("View control");
        setSize(300, 250);
        // The close is vetoed, so the table survives for later updateCanvas calls while the window
        // is hidden.
        addListener(SWT.Close, pEvent -> {
            pEvent.doit = false;
            setVisible(false);
            FViewManager.getManager().hideViewControl();
        });
    }

    @Override
    protected void createContents() {
        setLayout(new FillLayout());
        mTable = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        mTable.setHeaderVisible(true);
        new TableColumn(mTable, SWT.NONE).setText("No.");
        new TableColumn(mTable, SWT.NONE).setText("View");
        mTable.addListener(SWT.Selection, pEvent -> {
            FView tView = (FView) pEvent.item.getData();
            // A view closed after the last rebuild can still have a row; choosing that row does
            // nothing.
            if (!tView.isDisposed()) {
                tView.setVisible(true);
                tView.forceActive();
            }
        });
    }

    public void updateCanvas() {
        if (isDisposed()) {
            return;
        }
        mTable.removeAll();
        for (FView tView : FViewManager.getManager().getViews()) {
            // The cast relies on the control passed to the constructor, an FViewControlControl.
            if (!tView.isDisposed() && !((FViewControlControl) getControl()).isIgnored(tView)) {
                TableItem tItem = new TableItem(mTable, SWT.NONE);
                tItem.setText(new String[] { String.valueOf(tView.getViewNumber()), tView.getCaption() });
                tItem.setData(tView);
            }
        }
        // Packing after the rows are filled sizes each column to its widest entry or header.
        for (TableColumn tColumn : mTable.getColumns()) {
            tColumn.pack();
        }
    }
}
