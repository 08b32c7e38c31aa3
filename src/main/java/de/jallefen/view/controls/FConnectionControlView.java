/*
 * Lists every pairing of a down link with an up link between the active view and each other live
 * view, as one checkable row. updateCanvas rebuilds the label and all rows from FViewManager's
 * view list. Each row stores its pair as {down view, down index, up view, up index}. setConnected
 * reads that array back to attach or detach, then rebuilds. The table stays empty until
 * setActiveView is given a view that has a control.
 */
package de.jallefen.view.controls;

import de.jallefen.object.tree.FNode;
import de.jallefen.serialport.FLink;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FSimpleView;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows each pair of a down link and an up link between the active view and the other views; a
 * checked pair is connected. Checking or unchecking a pair connects or disconnects it through
 * {@link FViewManager}. Closing the window hides it.
 */
public class FConnectionControlView extends FSimpleView {

    private Label mActiveLabel;

    private Table mTable;

    private FView mActiveView;

    public FConnectionControlView(final FConnectionControlControl pControl, final FNode pSaved) {
        super(pControl, pSaved, SWT.SHELL_TRIM | SWT.TOOL);
        setText("Connect control");
        setSize(450, 250);
        // The close is vetoed, so the window and its table stay undisposed and updateCanvas keeps
        // working while the window is hidden.
        addListener(SWT.Close, pEvent -> {
            pEvent.doit = false;
            setVisible(false);
            FViewManager.getManager().hideConnectControl();
        });
    }

    @Override
    protected void createContents() {
        setLayout(new GridLayout(1, false));
        mActiveLabel = new Label(this, SWT.NONE);
        mActiveLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        mTable = new Table(this, SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        mTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mTable.addListener(SWT.Selection, pEvent -> {
            // Selecting a row also fires Selection, but only toggling its check box connects or
            // disconnects.
            if (pEvent.detail == SWT.CHECK) {
                setConnected((TableItem) pEvent.item, ((TableItem) pEvent.item).getChecked());
            }
        });
    }

    /**
     * Connects or disconnects the pair of the row.
     */
    public void setConnected(TableItem pItem, boolean pConnected) {
        // The cast relies on the array layout written by addRows, with the indices boxed as
        // Integer.
        Object[] tPair = (Object[]) pItem.getData();
        if (pConnected) {
            FViewManager.getManager().attachViews((FView) tPair[0], (Integer) tPair[1], (FView) tPair[2], (Integer) tPair[3]);
        } else {
            FViewManager.getManager().detachViews((FView) tPair[0], (Integer) tPair[1], (FView) tPair[2], (Integer) tPair[3]);
        }
        // The rebuild re-reads FLink.isAttached, so each check mark shows the state after the
        // call, not just the user's click.
        updateCanvas();
    }

    /**
     * The connect control itself never becomes the active view.
     */
    public void setActiveView(FView pView) {
        if (pView != this) {
            mActiveView = pView;
            updateCanvas();
        }
    }

    public void updateCanvas() {
        if (isDisposed()) {
            return;
        }
        // A view disposed since it became active is dropped, and the label then reads "none".
        if ((mActiveView != null) && mActiveView.isDisposed()) {
            mActiveView = null;
        }
        mActiveLabel.setText("Active view: " + ((mActiveView == null) ? "none" : mActiveView.getCaption()));
        mTable.removeAll();
        // Without a control there are no link lists to pair, so the table stays empty.
        if ((mActiveView == null) || (mActiveView.getControl() == null)) {
            return;
        }
        // For each other view, rows are added in both directions: first the active view's down
        // links to the other's up links, then the reverse.
        for (FView tOther : FViewManager.getManager().getViews()) {
            if ((tOther != mActiveView) && !tOther.isDisposed() && (tOther.getControl() != null)) {
                addRows(mActiveView, tOther);
                addRows(tOther, mActiveView);
            }
        }
    }

    /**
     * Pairs every down link of pDown with every up link of pUp, so 2 down links and 3 up links
     * give 6 rows.
     */
    private void addRows(FView pDown, FView pUp) {
        for (int i = 0; i < pDown.getControl().getDownlinks().size(); i++) {
            for (int j = 0; j < pUp.getControl().getUplinks().size(); j++) {
                FLink tDown = pDown.getControl().getDownlinks().get(i);
                FLink tUp = pUp.getControl().getUplinks().get(j);
                TableItem tItem = new TableItem(mTable, SWT.NONE);
                tItem.setText(pDown.getCaption() + " " + tDown.getCaption() + "  <->  " + pUp.getCaption() + " " + tUp.getCaption());
                tItem.setChecked(tDown.isAttached(tUp));
                // i and j are the links' positions in the lists at build time; setConnected hands
                // them back to FViewManager.
                tItem.setData(new Object[] { pDown, i, pUp, j });
            }
        }
    }
}
