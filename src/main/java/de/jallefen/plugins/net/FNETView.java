/*
 * Displays network status in four stacked groups: network, cellular, WIFI and BLE. Each group is a
 * three-column grid holding caption labels and value labels. createContents builds the groups and
 * sizes the window. It then restores each collapsible group's collapsed state from the config node
 * and registers this view as listener, so later expand and collapse events write the state back as
 * "0" or "1". updateValues copies the fields of an FGPNET record into the value labels on the UI
 * thread.
 */
package de.jallefen.plugins.net;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.net.FGPNET;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.view.widgets.FCompoundGroup;
import de.jallefen.view.widgets.FSimpleView;
import de.jallefen.view.widgets.ICollapsedListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

public class FNETView extends FSimpleView  implements ICollapsedListener {

	/**
	 * Cellular group; its state label starts as "--" and its other value labels start as "Unknown"
	 * until the first update.
	 */
	private FCompoundGroup mGroupCellular;
    private Label mCELLState;
    private Label mCELLProvider;
    private Label mCELLInfo;
    private Label mCELLID;
    private Label mCELLRat;
    private Label mCELLSignal;

    /**
     * WIFI group; every value label starts as "--".
     */
    private FCompoundGroup mGroupWIFI;
    private Label mWIFIState;
    private Label mWIFISsid;
    private Label mWIFIType;
    private Label mWIFIChannel;
    private Label mWIFISignal;

    /**
     * The BLE group has only a state label.
     */
    private FCompoundGroup mGroupBLE;
    private Label mBLEState;

    /**
     * The network group has a single state label. It is never collapsed here or registered as a
     * listener, so it has no stored state.
     */
    private FCompoundGroup mGroupNET;
    private Label mNETState;

    public FNETView(FControl pControl, FNode pSaved) {
        super(pControl, pSaved,SWT.BORDER | SWT.TITLE | SWT.CLOSE);
        setText("Networks Details");

        // "net_show" is the same action name that the plugin's start method registers, and it is
        // recorded only for a new view (pSaved null).
        if(pSaved==null) {
            getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
            getConfigNode().putProperty("create", "net_show");
        }

        // Brings the application shell to the front when the window opens.
        FSwtApp.SwtApp.getShell().forceFocus();
        FSwtApp.SwtApp.getShell().forceActive();
        // A height minimum of 1 lets pack shrink the window to its content, while the width stays
        // at least 280.
        setMinimumSize(280, 1);
    }

	protected void createContents() {
        // This zero-spacing layout is replaced by the default GridLayout set a few lines below, so
        // only that later layout governs the children.
        GridLayout tGridLayout = new GridLayout(1,false);
        tGridLayout.verticalSpacing=0; 
        tGridLayout.marginWidth=0; 
        tGridLayout.marginHeight=0; 
        setLayout(tGridLayout);
        GridData tGridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        tGridData.widthHint=220;
        setLayoutData(tGridData);
        
        GridLayout tLayout = new GridLayout();
        tLayout.numColumns=1;  
        setLayout(tLayout);

        // Call order fixes the top-to-bottom order of the groups.
        createNET();
        createCellular();
        createWIFI();
        createBLE();

        // Expanded composites are packed while still visible so they have a preferred size before
        // being collapsed.
        mGroupCellular.getCompositeExpanded().pack(); 
        mGroupWIFI.getCompositeExpanded().pack(); 
        mGroupBLE.getCompositeExpanded().pack(); 
        
        // All groups are collapsed and packed once; then the saved states are applied. Only the
        // stored value "1" restores a group as collapsed.
        mGroupCellular.setCollapsed(true);
        mGroupWIFI.setCollapsed(true);
        mGroupBLE.setCollapsed(true);
        pack(); 
        mGroupCellular.setCollapsed(getConfigNode().property("group-cellular:collapsed").equals("1"));
        mGroupWIFI.setCollapsed(getConfigNode().property("group-wifi:collapsed").equals("1"));
        mGroupBLE.setCollapsed(getConfigNode().property("group-ble:collapsed").equals("1")); 
        // Listeners are added only after the saved states are applied, so the restoring
        // setCollapsed calls run before this view listens.
        mGroupCellular.addListener(this);
        mGroupWIFI.addListener(this);
        mGroupBLE.addListener(this);
        // Packs again so the window size matches the restored states.
        pack(); 

        forceActive();
	    }
            
	/**
	 * Matches the group by equals and stores "0" under that group's key; events from any other
	 * group store nothing.
	 */
	public void expanded(FCompoundGroup pGroup) {
		if(pGroup.equals(mGroupCellular)) getConfigNode().putProperty("group-cellular:collapsed", "0");
		else if(pGroup.equals(mGroupWIFI)) getConfigNode().putProperty("group-wifi:collapsed", "0");
		else if(pGroup.equals(mGroupBLE)) getConfigNode().putProperty("group-ble:collapsed", "0");
	    }

	/**
	 * Mirror of expanded, storing "1" so the group reopens collapsed.
	 */
	public void collapsed(FCompoundGroup pGroup) {
		if(pGroup.equals(mGroupCellular)) getConfigNode().putProperty("group-cellular:collapsed", "1");
		else if(pGroup.equals(mGroupWIFI)) getConfigNode().putProperty("group-wifi:collapsed", "1");
		else if(pGroup.equals(mGroupBLE)) getConfigNode().putProperty("group-ble:collapsed", "1"); 
	    } 
	
    public void createNET() {
        mGroupNET = new FCompoundGroup(this,SWT.NONE);
        mGroupNET.setText("NETWORK");
        GridLayout  tLayout = new GridLayout(); 
        // Three columns with value labels spanning two: each row is one caption in the first
        // column and a wide value label.
        tLayout.numColumns=3; 
        tLayout.horizontalSpacing=25; 
        GridData tGridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        mGroupNET.getCompositeExpanded().setLayout(tLayout);
        mGroupNET.getCompositeExpanded().setLayoutData(tGridData); 
        tGridData = new GridData(GridData.FILL_HORIZONTAL);
        // Span-2 layout data shared by the value labels of this group.
        tGridData.horizontalSpan=2;
        new Label(mGroupNET.getCompositeExpanded(),SWT.FILL).setText("State      ");
        mNETState=new Label(mGroupNET.getCompositeExpanded(),SWT.FILL);
        mNETState.setText("--");
        mNETState.setLayoutData(tGridData); 


    	}


    public void createWIFI() {
        mGroupWIFI = new FCompoundGroup(this,SWT.NONE);
        mGroupWIFI.setText("WIFI");
        GridLayout  tLayout = new GridLayout(); 
        tLayout.numColumns=3; 
        tLayout.horizontalSpacing=25; 
        GridData tGridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        mGroupWIFI.getCompositeExpanded().setLayout(tLayout);
        mGroupWIFI.getCompositeExpanded().setLayoutData(tGridData); 
        tGridData = new GridData(GridData.FILL_HORIZONTAL);
        // The same GridData object is set on each WIFI value label below, so they all span two
        // columns.
        tGridData.horizontalSpan=2;
        new Label(mGroupWIFI.getCompositeExpanded(),SWT.FILL).setText("State");
        mWIFIState=new Label(mGroupWIFI.getCompositeExpanded(),SWT.FILL); 
        mWIFIState.setText("--");
        mWIFIState.setLayoutData(tGridData); 
        
        new Label(mGroupWIFI.getCompositeExpanded(),SWT.FILL).setText("SSID");
        mWIFISsid=new Label(mGroupWIFI.getCompositeExpanded(),SWT.FILL); 
        mWIFISsid.setText("--");
        mWIFISsid.setLayoutData(tGridData); 

        new Label(mGroupWIFI.getCompositeExpanded(),SWT.FILL).setText("TYPE");
        mWIFIType=new Label(mGroupWIFI.getCompositeExpanded(),SWT.FILL); 
        mWIFIType.setText("--");
        mWIFIType.setLayoutData(tGridData); 

        new Label(mGroupWIFI.getCompositeExpanded(),SWT.FILL).setText("Channel");
        mWIFIChannel=new Label(mGroupWIFI.getCompositeExpanded(),SWT.FILL); 
        mWIFIChannel.setText("--");
        mWIFIChannel.setLayoutData(tGridData); 

        new Label(mGroupWIFI.getCompositeExpanded(),SWT.FILL).setText("Signal");
        mWIFISignal=new Label(mGroupWIFI.getCompositeExpanded(),SWT.FILL); 
        mWIFISignal.setText("--");
        mWIFISignal.setLayoutData(tGridData); 
    	}

    public void createBLE() {
        mGroupBLE = new FCompoundGroup(this,SWT.NONE);
        mGroupBLE.setText("BLE");
        GridLayout  tLayout = new GridLayout(); 
        tLayout.numColumns=3; 
        tLayout.horizontalSpacing=25; 
        GridData tGridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        mGroupBLE.getCompositeExpanded().setLayout(tLayout);
        mGroupBLE.getCompositeExpanded().setLayoutData(tGridData); 
        tGridData = new GridData(GridData.FILL_HORIZONTAL);
        // Gives the single BLE value label the two-column span.
        tGridData.horizontalSpan=2;
        new Label(mGroupBLE.getCompositeExpanded(),SWT.FILL).setText("State");
        mBLEState=new Label(mGroupBLE.getCompositeExpanded(),SWT.FILL); 
        mBLEState.setText("--");
        mBLEState.setLayoutData(tGridData); 
    	}

    public void createCellular() {
        mGroupCellular = new FCompoundGroup(this,SWT.NONE);
        mGroupCellular.setText("Cellular");
        GridLayout  tLayout = new GridLayout(); 
        tLayout.numColumns=3; 
        tLayout.horizontalSpacing=25; 
        GridData tGridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        mGroupCellular.getCompositeExpanded().setLayout(tLayout); 
        mGroupCellular.getCompositeExpanded().setLayoutData(tGridData); 

        tGridData = new GridData(GridData.FILL_HORIZONTAL);
        // Every cellular value label below gets this span-2 data, pairing it with the caption to
        // its left.
        tGridData.horizontalSpan=2;
        new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL).setText("State");
        mCELLState=new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL); 
        mCELLState.setText("--");
        mCELLState.setLayoutData(tGridData); 
        
        new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL).setText("Provider");
        mCELLProvider=new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL); 
        mCELLProvider.setText("Unknown");
        mCELLProvider.setLayoutData(tGridData); 

        new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL).setText("Info");
        mCELLInfo=new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL); 
        mCELLInfo.setText("Unknown");
        mCELLInfo.setLayoutData(tGridData); 
        
        new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL).setText("CellID");
        mCELLID=new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL); 
        mCELLID.setText("Unknown");
        mCELLID.setLayoutData(tGridData); 
        
        new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL).setText("CellRAT");
        mCELLRat=new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL); 
        mCELLRat.setText("Unknown");
        mCELLRat.setLayoutData(tGridData); 

        new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL).setText("Signal");
        mCELLSignal=new Label(mGroupCellular.getCompositeExpanded(),SWT.FILL); 
        mCELLSignal.setText("Unknown");
        mCELLSignal.setLayoutData(tGridData); 
    	}

	/**
	 * Can be called off the UI thread, for instance from the downlink parser. asyncExec queues the
	 * label updates on the display thread. The record's fields are read when the runnable runs,
	 * not when this method is called, so a later parse may already show in them.
	 */
	public void updateValues(final FGPNET pGNET) {
		FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {
            public void run() {
            	// The window may be closed before the queued runnable runs; touching disposed
            	// labels would throw.
            	if(isDisposed()) return;
            	
        		mNETState.setText(pGNET.mNETState);
            	
        		mCELLState.setText(pGNET.mCELLState); 
        		mCELLProvider.setText(pGNET.mCELLProvider);
        		mCELLInfo.setText(pGNET.mCELLInfo); 
        		mCELLID.setText(pGNET.mCELLID); 
        		mCELLRat.setText(pGNET.mCELLRat);
        		mCELLSignal.setText(pGNET.mCELLSignal);
        		

        		mWIFIState.setText(pGNET.mWIFIState);
        		mWIFISsid.setText(pGNET.mWIFISsid);
        		mWIFIType.setText(pGNET.mWIFIType);
        		mWIFIChannel.setText(pGNET.mWIFIChannel);
        		mWIFISignal.setText(pGNET.mWIFISignal);  
        		mBLEState.setText(pGNET.mBLEState);

                // Repaints once after all labels are set.
                redraw();
            }
        });
	}



}
