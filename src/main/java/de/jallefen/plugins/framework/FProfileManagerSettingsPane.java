/*
 * Builds the profile manager page: two startup check boxes, a table with one row per known
 * profile, and a field for the directory where user profiles are kept. Each row shows the
 * profile's short and long description, a radio button marking the default profile and a check box
 * for its readonly level; the buttons are placed over cells with TableEditors. The startup check
 * boxes and the default radio update FProfileManager and save the settings store, readonly changes
 * save the profile itself, and every edit to the directory rewrites ./etc/config.properties. The
 * profile list is fetched once, when the pane is constructed.
 */
package de.jallefen.plugins.framework;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.project.workbench.app.profile.FProfileManager;
import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import java.util.List;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.FileBasedConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class FProfileManagerSettingsPane extends FAbstractSettingsPane {
	FLogger mLogger = FLoggerFactory.getLogger( this.getClass() );
	Table mTable;
	StyledText mTxtDescription;
	Button mBtnReadonly;
	Button mBtnHideProfileDialog;
	Button mBtnUseLastProfile;
	/**
	 * Taken from FProfileManager when the pane is constructed; the rows, and the button arrays
	 * sized from this list, reflect it at that moment.
	 */
	private final java.util.List<FAppProfile> mProfiles = FProfileManager.getInstance().getProfiles();
	private final FAppProfile mSelectedProfile         = new FAppProfile();
	/**
	 * Null until the user types in or browses for a location. The initial fill of the text field
	 * happens before its modify listener is attached, so that fill does not set this field.
	 */
	private String mUserProfileDir;

	public FProfileManagerSettingsPane( Composite pParent ) {

		super( pParent );

		createContent();
	}

	private void createContent() {
		// Top strip with a two-column grid for the two startup check boxes; each spans both
		// columns, so they stack on separate rows.
		Composite tComp = new Composite( this, SWT.NONE );
	    GridLayout tGridLayout = new GridLayout(2, false);
	    tGridLayout.marginWidth = 5;
	    tGridLayout.marginHeight = 5;
	    tComp.setLayout(tGridLayout);
	    GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
	    tGridData.grabExcessHorizontalSpace = true;
	    tGridData.grabExcessVerticalSpace = false;
	    tComp.setLayoutData(tGridData);

	    mBtnHideProfileDialog = new Button(tComp, SWT.CHECK);
	    mBtnHideProfileDialog.setText("Hide profile dialog at startup");
	    // Mirrors the profile manager's autoload flag.
	    mBtnHideProfileDialog.setSelection(FProfileManager.getInstance().useAutoload());
	    tGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
	    tGridData.horizontalSpan = 2;
	    mBtnHideProfileDialog.setLayoutData(tGridData);	    
	    mBtnUseLastProfile = new Button(tComp, SWT.CHECK);
	    mBtnUseLastProfile.setText("Use always last profile at startup");
	    mBtnUseLastProfile.setSelection(FProfileManager.getInstance().useLastActive());
	    tGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
	    tGridData.horizontalSpan = 2;
	    mBtnUseLastProfile.setLayoutData(tGridData);	    
	    
	    mTable = new Table(this, SWT.FLAT | SWT.FULL_SELECTION
				| SWT.BORDER | SWT.SINGLE | SWT.MULTI);
		mTable.setLinesVisible(true);
		mTable.setHeaderVisible(true);
		// The table is disabled while the last active profile is reused at startup; the listener
		// below recomputes this whenever that check box changes.
		mTable.setEnabled(!FProfileManager.getInstance().useLastActive());
		String[] titles = { "Name", "Description", "Default", "Readonly" };
		TableColumn column = new TableColumn(mTable, SWT.NONE);
		column.setText(titles[0]);
		column.setWidth(100);
		column = new TableColumn(mTable, SWT.NONE);
		column.setText(titles[1]);
		column.setWidth(250);
	    column = new TableColumn (mTable, SWT.CHECK);
	    column.setText (titles[2]);
	    column.setWidth (50);
		column = new TableColumn(mTable, SWT.NONE);
		column.setText(titles[3]);
		column.setWidth(50);

		FAppProfile tDefaultProfile = FProfileManager.getInstance().getDefaultProfile();
		boolean tDefaultMatch = false;
		// Indexed like mProfiles, so button i belongs to row i and to profile i.
		final Button[] tDefaultProfileButtons = new Button[this.mProfiles.size()];
		final Button[] tReadonlyButtons = new Button[this.mProfiles.size()];
		// One shared editor for the description column; a Text control is attached to whichever
		// row is selected.
		final TableEditor tableeditor = new TableEditor(this.mTable);
		tableeditor.horizontalAlignment = SWT.LEFT;
		tableeditor.grabHorizontal = true;
		tableeditor.minimumWidth = 50;
		// Column 1 is "Description", the only column edited in place.
		final int EDITABLECOLUMN = 1;
		this.mTable.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		        // Clean up any previous editor control
		        Control oldEditor = tableeditor.getEditor();
		        // Only one Text editor exists at a time; the old one is disposed before a new one
		        // is attached to the newly selected row.
		        if (oldEditor != null)
		          oldEditor.dispose();

		        // Identify the selected row
		        TableItem item = (TableItem) e.item;
		        if (item == null)
		          return;

		        // The control that will be the editor must be a child of the
		        // Table
		        Text newEditor = new Text(FProfileManagerSettingsPane.this.mTable, SWT.NONE);
		        // Starts with the cell's current text, fully selected so that typing replaces it.
		        newEditor.setText(item.getText(EDITABLECOLUMN));
		        newEditor.addModifyListener(new ModifyListener() {
		          public void modifyText(ModifyEvent me) {
		            Text text = (Text) tableeditor.getEditor();
		            // Each keystroke copies the Text content into the description cell of the row
		            // the editor is attached to. The editor is read back from tableeditor, which
		            // at that point holds this same Text.
		            tableeditor.getItem().setText(EDITABLECOLUMN, text.getText());
		          }
		        });
		        newEditor.selectAll();
		        newEditor.setFocus();
		        tableeditor.setEditor(newEditor, item, EDITABLECOLUMN);
		      }
		    });

		for( int i = 0; i < this.mProfiles.size(); i++ ) {
			final  FAppProfile tProfile = this.mProfiles.get(i);
			String tSDesc = tProfile.getShortDescription();
			String tLDesc = tProfile.getLongDescription();
			// Columns 2 and 3 get empty text because their content is the button that a
			// TableEditor places over the cell.
			TableItem item = new TableItem(this.mTable, SWT.NONE);
            item.setText(0, tSDesc);
			item.setText(1, tLDesc);
			item.setText(2, "");
			item.setText(3, "");
		    // A TableEditor holds one control, so each row needs one editor for the radio button
		    // and another for the check box.
		    TableEditor editor = new TableEditor (this.mTable);
		    // All radio buttons share the table as parent, so SWT keeps them mutually exclusive:
		    // checking one unchecks the others.
		    tDefaultProfileButtons[i] = new Button (this.mTable, SWT.RADIO);
		    tDefaultProfileButtons[i].addListener (SWT.Selection, new Listener() {
                
                @Override
                public void handleEvent( Event pEvent ) {

                    switch( pEvent.type ) {
                        case SWT.Selection:
                            // the radio button that loses the choice gets a Selection too
                            if (((Button) pEvent.widget).getSelection()) {
                                // Only the newly checked button stores the default, so one user
                                // change writes the default once.
                                updateDefaultProfile(tProfile);
                            }
                        break;
                    }
                }
            });
		    // Profiles match the default by id; when there is no default profile, no radio button
		    // is checked here.
		    if (tDefaultProfile != null && tProfile.getId().equals(tDefaultProfile.getId())) {
			    tDefaultProfileButtons[i].setSelection (true);
			    tDefaultMatch = true;
		    }
		    tDefaultProfileButtons[i].pack ();
		    // Packing first gives the button its natural size, and that width becomes the editor's
		    // minimum so the 50 px column cannot squeeze the button; the button is centered in
		    // column 2.
		    editor.minimumWidth = tDefaultProfileButtons[i].getSize ().x;
		    editor.horizontalAlignment = SWT.CENTER;
		    editor.setEditor (tDefaultProfileButtons[i], item, 2);
		    editor = new TableEditor (this.mTable);
		    tReadonlyButtons[i] = new Button (this.mTable, SWT.CHECK);
		    // Copied into an effectively final local so the listener can read this row's button;
		    // the loop index i cannot be captured.
		    final Button tButton = tReadonlyButtons[i]; 
		    tReadonlyButtons[i].addListener (SWT.Selection, new Listener() {
                
                @Override
                public void handleEvent( Event pEvent ) {

                    switch( pEvent.type ) {
                        case SWT.Selection:
                            updateReadonly(tProfile, tButton);
                        break;
                    }
                }
            });
		    // Readonly level 0 shows unchecked and editable, 1 shows checked and editable, and 2
		    // or more shows checked and disabled, so such a profile cannot be changed here.
		    int tReadonly = tProfile.getReadonly();
		    tReadonlyButtons[i].setSelection(tReadonly > 0);
		    tReadonlyButtons[i].setEnabled(tReadonly < 2);
		    tReadonlyButtons[i].pack ();
		    editor.minimumWidth = tReadonlyButtons[i].getSize ().x;
		    editor.horizontalAlignment = SWT.CENTER;
		    editor.setEditor (tReadonlyButtons[i], item, 3);
		}
	    // Without a matching default, the first row's radio button is checked for display only. A
	    // programmatic setSelection sends no Selection event, so the stored default stays
	    // unchanged until the user clicks.
	    if (!tDefaultMatch && tDefaultProfileButtons.length > 0) {
		    tDefaultProfileButtons[0].setSelection (true);
	    }
	    /* Fixed size for the table. */
	    GC gc = new GC(this.mTable);

        // The same height sets both the initial size and the layout hint.
        int tHeight = 200;

        gc.getFontMetrics();
        this.mTable.setSize (450, tHeight);
        tGridData = new GridData(SWT.LEFT, SWT.TOP, false, true);
        tGridData.heightHint = tHeight;
        tGridData.widthHint = 460;
        this.mTable.setLayoutData(tGridData);

        // A GC holds a native resource and is released right after use.
        gc.dispose();
        
		// Shared by the table and both check boxes; only the two check boxes match a branch.
		Listener tListener = new Listener() {

			@Override
			public void handleEvent(final Event pEvent) {
				switch (pEvent.type) {
				case SWT.Selection:
					if (pEvent.widget.equals(FProfileManagerSettingsPane.this.mBtnHideProfileDialog)) {
						// Stores the autoload flag in the manager, then saves the settings store.
						FProfileManager.getInstance().useAutoload(FProfileManagerSettingsPane.this.mBtnHideProfileDialog.getSelection());
						FApp.AppDb.save(FAppDb.SETTINGS);
					}
					else if (pEvent.widget.equals(FProfileManagerSettingsPane.this.mBtnUseLastProfile)) {
						FProfileManager.getInstance().useLastActive(FProfileManagerSettingsPane.this.mBtnUseLastProfile.getSelection());
						// The table's enabled state follows the flag as read back from the
						// manager, the same rule used at construction.
						FProfileManagerSettingsPane.this.mTable.setEnabled(!FProfileManager.getInstance().useLastActive());
						FApp.AppDb.save(FAppDb.SETTINGS);
					}
					break;
				}
			}
		};
		this.mTable.addListener( SWT.Selection, tListener);
		this.mBtnHideProfileDialog.addListener( SWT.Selection, tListener);
		this.mBtnUseLastProfile.addListener( SWT.Selection, tListener);

		
		///////////////////////////////////
    	// Informations for Profile Dir
    	///////////////////////////////////
    	Composite tWrapperLabel = new Composite(this, SWT.WRAP);
    	// The explanatory text sits 20 px below the table and stretches across the pane.
    	GridData tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
    	tData.verticalIndent = 20;

    	GridLayout tLabelLayout = new GridLayout();
    	tLabelLayout.marginWidth = 0;
    	tLabelLayout.marginHeight = 0;
    	tLabelLayout.horizontalSpacing = 5;
    	tLabelLayout.marginLeft = 5;
    	tLabelLayout.marginRight = 5;
    	tLabelLayout.verticalSpacing = 0;
    	tLabelLayout.marginTop = 5;
    	tWrapperLabel.setLayout(tLabelLayout);
    	tWrapperLabel.setLayoutData(tData);
    	
    	Label tLabel = new Label(tWrapperLabel, SWT.NONE);
        tLabel.setText("By Default, user Profiles are saved in User's Home Directory. \nIf you want to change the location for user profilse, please choose a directory.");
        tLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    	
    	// A three-column row: caption, a location field that takes the spare width, and the Browse
    	// button.
    	Composite tWrapper = new Composite(this, SWT.WRAP);
    	tData = new GridData(SWT.FILL, GridData.CENTER, true, true);
    	tData.verticalIndent = 20;

    	tLabelLayout = new GridLayout();
    	tLabelLayout.marginWidth = 0;
    	tLabelLayout.marginHeight = 0;
    	tLabelLayout.horizontalSpacing = 5;
    	tLabelLayout.marginLeft = 5;
    	tLabelLayout.marginRight = 5;
    	tLabelLayout.verticalSpacing = 0;
    	tLabelLayout.marginTop = 5;
    	tLabelLayout.numColumns = 3;
    	tWrapper.setLayout(tLabelLayout);
    	tWrapper.setLayoutData(tData);

    	Label tProfileLabel = new Label(tWrapper, SWT.NONE);
    	tProfileLabel.setText("Current Location");
    	tData = new GridData(SWT.FILL, GridData.CENTER, false, false);
    	tProfileLabel.setLayoutData( tData );

    	final StyledText tText = new StyledText(tWrapper, SWT.CENTER|SWT.BORDER);
    	tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
    	tText.setLayoutData( tData );
    	// The field is filled from the settings store's details/path value and left blank when
    	// that value is null or empty. Edits go to ./etc/config.properties, not back to this
    	// setting.
    	String tProfilePath = FApp.AppDb.getSettings().property("details", "path");
    	if (tProfilePath != null && !tProfilePath.equals(""))
    	    tText.setText(tProfilePath);

    	Button tProfileButton = new Button(tWrapper, SWT.PUSH);
    	tProfileButton.setText("Browse...");
    	tProfileButton.setToolTipText("Choose a Directory to save your profiles");
    	tData = new GridData(GridData.END, GridData.END, false, false);
    	tProfileButton.setLayoutData(tData);
    	tProfileButton.addSelectionListener(new SelectionAdapter() {
    	      public void widgetSelected(SelectionEvent event) {
    	        // The dialog opens at the path currently in the field.
    	        DirectoryDialog tDlg = new DirectoryDialog(getShell());

                // Set the initial filter path according
                // to anything they've selected or typed in
                tDlg.setFilterPath(tText.getText());

                // Change the title bar text
                tDlg.setText("Choose a Directory to save your profiles");

                // Customizable message displayed in the dialog
                tDlg.setMessage("Select a directory");

                // Calling open() will open and run the dialog.
                // It will return the selected directory, or
                // null if user cancels
                String tDir = tDlg.open();
                if (tDir != null) {
                    // Set the text box to the new selection
                    tText.setText(tDir);
                    // Records the chosen directory and writes it to the properties file.
                    setUserProfileDir(tDir);
                }
    	      }
    	    });
    	
    	// Attached after the initial fill, so loading the field saves nothing; from here on, every
    	// edit, each keystroke included, rewrites the properties file.
    	tText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
    	        setUserProfileDir(tText.getText());
			}
    	});
		pack();
	}

	/**
	 * Writes the profile location to ./etc/config.properties relative to the working directory;
	 * a trailing "/" is appended, so "/data" becomes "/data/", and an empty location stays empty.
	 * Errors are printed and otherwise ignored.
	 */
	private void saveConfiguration(String pUserProfileDir) {
		try {
			Parameters params = new Parameters();
			FileBasedConfigurationBuilder<FileBasedConfiguration> builder =
	             	new FileBasedConfigurationBuilder<FileBasedConfiguration>(PropertiesConfiguration.class)
				        .configure(params.properties()
				            .setFileName("./etc/config.properties"));

			// Loading the existing file first keeps its other properties when save writes the file
			// back.
			Configuration tConfig = builder.getConfiguration();
			tConfig.setProperty("workbench.user.profile.location", pUserProfileDir.isEmpty() ? "" : pUserProfileDir + "/");
			builder.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the last location passed to setUserProfileDir, or null if none was set.
	 */
	public String getUserProfileDir() {
		return this.mUserProfileDir;
	}

	/**
	 * Every call writes the file at once; there is no separate apply step.
	 */
	public void setUserProfileDir(String pUserProfileDir) {
		this.mUserProfileDir = pUserProfileDir;
		saveConfiguration(pUserProfileDir);
	}

	protected void updateProfileFromCombo() {
	}

	protected void deleteProfile() {
	}

	protected void updateProfileDescription( FAppProfile pProfile ) {
		// Copies the description text into the profile's long description and saves that profile.
		pProfile.setLongDescription( this.mTxtDescription.getText() );
		pProfile.save();
	}

	protected void updateReadonly( FAppProfile pProfile, Button pButton ) {
		// The check box state maps only to 1 or 0, so this path never writes the locked level 2.
		pProfile.setReadonly( pButton.getSelection() ? 1 : 0);
		pProfile.save();
	}

    protected void updateDefaultProfile( final FAppProfile pProfile ) {
        // The default is kept in the profile manager and persisted by saving the settings store,
        // not the profile.
        FProfileManager.getInstance().setDefaultProfile(pProfile);
        FApp.AppDb.save(FAppDb.SETTINGS);
    }
}
