/*
 * A multi-tab text editor composite: a toolbar of push items sits above a CTabFolder, and each tab
 * holds a StyledText colored by its own FLineStyler. One listener routes every toolbar click to
 * tab creation, file opening, saving, clearing, clipboard or help actions, working on the selected
 * tab where one is needed. Each tab remembers its file under the widget data key "file", which
 * openScript and saveAs set and save reads. mScriptFile and mScriptTypes hold the last opened file
 * and its detected type for the whole editor. UI changes that may come from other threads go
 * through the application display's syncExec.
 */
package de.jallefen.plugins.script;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.util.FBSHCommands;
import de.jallefen.util.FFileUtils;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.widgets.FBorderView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FEditor extends Composite implements ExtendedModifyListener, TextChangeListener, MouseTrackListener {

	private static final long serialVersionUID = -6398246931274944967L;

	/**
	 * Shared by all editors and filled once by loadImages.
	 */
	private static FImageRegistry sRegistry;

	/**
	 * Guard for loadImages; once true, later editors skip the registration.
	 */
	private static boolean sImagesInitialized = false;

	FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private ToolItem mNewTab; // open a new tab

	private ToolItem mOpen; // open a new File

	private ToolItem mClear; // clear the editor

	private ToolItem mSave; // save file

	private ToolItem mSaveAs; // save file as

	private ToolItem mCut; // cut marked area

	private ToolItem mCopy; // copy marked area

	private ToolItem mPaste; // paste from clipboard

	private ToolItem mHelp; // help for BeanShell scripting

	private ToolItem mLoad; // sending the script file

	/**
	 * Last file chosen in openScript, shared by all tabs, unlike the per-tab "file" data that save
	 * uses.
	 */
	private File mScriptFile;
	
	/**
	 * Null until a file whose name ends in "lua" is opened or saved as; nothing in this class
	 * resets it afterwards.
	 */
	private EScriptTypes mScriptTypes;
	
	/**
	 * Public and replaceable through setTabFolder; addNewTab parents the StyledText to
	 * getTabFolder() but the item to mTabFolder, so both must be the same folder.
	 */
	public CTabFolder mTabFolder;

	/**
	 * Builds the whole UI at once and ends with one empty, selected tab.
	 */
	public FEditor(Composite pComp, int pStyle) {
		super(pComp, pStyle);
		createContents();
	}

	/**
	 * Registers the icon pairs once per process: the plain key is the normal image and the "_act"
	 * key the hover image. The synchronized block with the flag makes repeated or concurrent calls
	 * from several editors register each key only once.
	 */
	private static void loadImages() {
		synchronized (FBorderView.class) {
			if (sImagesInitialized) {
				return;
			}

			sImagesInitialized = true;

			// Every image path is the application's data path, then images/, then the file name.
			String tPath = FApp.App.getPath("data") + "images/";
			sRegistry = FImageRegistry.getInstance();
			sRegistry.addImage("new_editor", tPath + "new_no.png");
			sRegistry.addImage("open_file", tPath + "open_no.png");
			sRegistry.addImage("send_config", tPath + "upload_no.png");			
			sRegistry.addImage("read_user", tPath + "user_download_no.png");
			sRegistry.addImage("read_all", tPath + "download_no.png");
			sRegistry.addImage("clear", tPath + "delete_no.png");
			sRegistry.addImage("save", tPath + "save_no.png");
			sRegistry.addImage("save_as", tPath + "save_as_no.png");
			sRegistry.addImage("cut", tPath + "cut_no.png");
			sRegistry.addImage("copy", tPath + "copy_no.png");
			sRegistry.addImage("paste", tPath + "paste_no.png");
			sRegistry.addImage("undo", tPath + "undo_no.png");
			sRegistry.addImage("redo", tPath + "redo_no.png");
			sRegistry.addImage("stop_loading", tPath + "stop_upload_not.png");
			sRegistry.addImage("new_editor_act", tPath + "new_act.png");
			sRegistry.addImage("open_file_act", tPath + "open_act.png");
			sRegistry.addImage("send_config_act", tPath + "upload_act.png");						
			sRegistry.addImage("read_user_act", tPath + "user_download_act.png");
			sRegistry.addImage("read_all_act", tPath + "download_act.png");
			sRegistry.addImage("clear_act", tPath + "delete_act.png");
			sRegistry.addImage("save_act", tPath + "save_act.png");
			sRegistry.addImage("save_as_act", tPath + "save_as_act.png");
			sRegistry.addImage("cut_act", tPath + "cut_act.png");
			sRegistry.addImage("copy_act", tPath + "copy_act.png");
			sRegistry.addImage("paste_act", tPath + "paste_act.png");
			sRegistry.addImage("undo_act", tPath + "undo_act.png");
			sRegistry.addImage("redo_act", tPath + "redo_act.png");
			sRegistry.addImage("stop_loading_act", tPath + "stop_upload_act.png");
			sRegistry.addImage("color_no", tPath + "color_no.png");
			sRegistry.addImage("color_act", tPath + "color_act.png");
			sRegistry.addImage("help_no", tPath + "help_no.png");
			sRegistry.addImage("help_act", tPath + "help_act.png");
		}
	}

	private void createContents() {

		/* first thing we load all images */
		loadImages();

		// sRegistry is only assigned by the first loadImages call, so the singleton is fetched
		// again here for every editor.
		sRegistry = FImageRegistry.getInstance();

		// One column: the toolbar sits on top, and the tab folder below takes the remaining space
		// because its GridData grabs both directions.
		GridLayout tMainLayout = new GridLayout(1, true);
		this.setLayout(tMainLayout);
		// Fills its parent's cell, which takes effect when the parent lays out with a GridLayout.
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ToolBar tToolbar = new ToolBar(this, SWT.FLAT);

		/* then we create the toolbar items */
		mNewTab = new ToolItem(tToolbar, SWT.PUSH);
		mNewTab.setToolTipText("Open new editor");
		mNewTab.setData("new_tab");
		mNewTab.setImage(sRegistry.getImage("new_editor"));
		mNewTab.setHotImage(sRegistry.getImage("new_editor_act"));

		mOpen = new ToolItem(tToolbar, SWT.PUSH);
		mOpen.setToolTipText("Open configuration file");
		mOpen.setImage(sRegistry.getImage("open_file"));
		mOpen.setHotImage(sRegistry.getImage("open_file_act"));
		mOpen.setData("open_file");

		mLoad = new ToolItem(tToolbar, SWT.PUSH);
		mLoad.setImage(sRegistry.getImage("send_config"));
		mLoad.setToolTipText("Start sending configuration");
		mLoad.setHotImage(sRegistry.getImage("send_config_act"));

		mClear = new ToolItem(tToolbar, SWT.PUSH);
		mClear.setToolTipText("Clear the current editor");
		mClear.setImage(sRegistry.getImage("clear"));
		mClear.setHotImage(sRegistry.getImage("clear_act"));

		mSave = new ToolItem(tToolbar, SWT.PUSH);
		mSave.setToolTipText("Save current editor content");
		mSave.setImage(sRegistry.getImage("save"));
		mSave.setHotImage(sRegistry.getImage("save_act"));

		mSaveAs = new ToolItem(tToolbar, SWT.PUSH);
		mSaveAs.setToolTipText("Save current editor content as...");
		mSaveAs.setImage(sRegistry.getImage("save_as"));
		mSaveAs.setHotImage(sRegistry.getImage("save_as_act"));

		mCut = new ToolItem(tToolbar, SWT.PUSH);
		mCut.setToolTipText("Cut selection");
		mCut.setImage(sRegistry.getImage("cut"));
		mCut.setHotImage(sRegistry.getImage("cut_act"));

		mCopy = new ToolItem(tToolbar, SWT.PUSH);
		mCopy.setToolTipText("Copy selection");
		mCopy.setImage(sRegistry.getImage("copy"));
		mCopy.setHotImage(sRegistry.getImage("copy_act"));

		mPaste = new ToolItem(tToolbar, SWT.PUSH);
		mPaste.setToolTipText("Paste");
		mPaste.setImage(sRegistry.getImage("paste"));
		mPaste.setHotImage(sRegistry.getImage("paste_act"));

		mHelp = new ToolItem(tToolbar, SWT.PUSH);
		mHelp.setToolTipText("Help for BeanShell Scripting");
		mHelp.setImage(sRegistry.getImage("help_no"));
		mHelp.setHotImage(sRegistry.getImage("help_act"));
		
		// One listener serves every item by comparing the event widget with each field; an event
		// comes from a single item, so at most one branch runs per click.
		Listener toolbarListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				ToolItem tToolItem = (ToolItem) event.widget;
				// Null when no tab is selected, e.g. after the user closed every tab; the Clear,
				// Save As, Cut, Copy and Paste branches then do nothing.
				StyledText tText = mTabFolder.getSelection() == null ? null : (StyledText) mTabFolder.getSelection().getControl();
				
				if (tToolItem == mNewTab) {
					// The new tab becomes selected, so later actions target it.
					addNewTab();
				}
				
				if (tToolItem == mOpen) {
					openScript();
				}

				if (tToolItem == mLoad) {
				
				}

				// The selected tab is written to its own file.
				if (tToolItem == mSave) {
					((FSwtApp) FApp.App).getDisplay().syncExec(
							new Runnable() {
								@Override
								public void run() {
									// The selection is read again on the UI thread when the
									// runnable runs, not taken from tText.
									StyledText tItem = (StyledText) mTabFolder.getSelection().getControl();

									save(tItem);
								}
							}
					);	
				}

				if (tToolItem == mClear && tText != null) {
					// Only the text is cleared; the tab keeps its "file" data, so a later Save
					// writes just a line separator to that file.
					tText.setText("");
				}

				if (tToolItem == mSaveAs && tText != null) {
					saveAs(tText);
				}

				if (tToolItem == mCut && tText != null) {
					// Cut, Copy and Paste use the StyledText's own clipboard handling on its
					// current selection or caret.
					tText.cut();
				}

				if (tToolItem == mCopy && tText != null) {
					tText.copy();
				}

				if (tToolItem == mPaste && tText != null) {
					tText.paste();
				}

				if (tToolItem == mHelp) {
					showHelp();
				}
			}
		};
		
		// Selection is the event a push ToolItem fires when clicked.
		mNewTab.addListener(SWT.Selection, toolbarListener);
		mOpen.addListener(SWT.Selection, toolbarListener);
		mLoad.addListener(SWT.Selection, toolbarListener);
		mClear.addListener(SWT.Selection, toolbarListener);
		mSave.addListener(SWT.Selection, toolbarListener);
		mSaveAs.addListener(SWT.Selection, toolbarListener);
		mCut.addListener(SWT.Selection, toolbarListener);
		mCopy.addListener(SWT.Selection, toolbarListener);
		mPaste.addListener(SWT.Selection, toolbarListener);
		mHelp.addListener(SWT.Selection, toolbarListener);
		
		mTabFolder = new CTabFolder(this, SWT.CLOSE | SWT.MULTI);

		// Curved tab shapes instead of the simple flat style.
		mTabFolder.setSimple(false);
		mTabFolder.setUnselectedImageVisible(false);
		// With CLOSE from the constructor, every tab shows its close button, not only the selected
		// one.
		mTabFolder.setUnselectedCloseVisible(true);
		mTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mTabFolder.setSelection(0);

		// Minimize, maximize and restore only flip the folder's state flags, which change its
		// drawn buttons, then lay this composite out again; the same GridData is reapplied each
		// time.
		mTabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void minimize(CTabFolderEvent event) {
				mTabFolder.setMinimized(true);
				mTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				layout(true);
			}

			@Override
			public void maximize(CTabFolderEvent event) {
				mTabFolder.setMaximized(true);
				mTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				layout(true);
			}

			@Override
			public void restore(CTabFolderEvent event) {
				mTabFolder.setMinimized(false);
				mTabFolder.setMaximized(false);
				mTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				layout(true);
			}
		});
		
		// Every editor starts with one empty tab, which openScript reuses instead of adding
		// another.
		addNewTab();
		
		// Sizes the composite to its preferred size once all children exist.
		pack();
	}

	/**
	 * Overwrites the tab's file (the one opened into it or saved as) with the editor text followed
	 * by a line separator, since println is used; a tab without a file asks for one as Save As does.
	 * IO errors are only printed.
	 */
	public void save(StyledText pEditor) {
		File tFile = (File) pEditor.getData("file");
		if (tFile == null) {
			saveAs(pEditor);
			return;
		}
		try {
			// FileWriter without an append flag truncates the file and writes in the platform
			// default charset.
			PrintWriter tWriter = new PrintWriter(new BufferedWriter(
					new FileWriter(tFile)));

			String tText = pEditor.getText();

			tWriter.println(tText);

			tWriter.flush();
			tWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a file name, which becomes the tab's file and title, and writes the tab to it. A
	 * cancelled dialog (null) does nothing.
	 */
	public void saveAs(StyledText pEditor) {
		// SAVE style shows the platform save dialog, which returns the chosen path.
		FileDialog tDialog = new FileDialog(getShell(), SWT.SAVE);

		String tFileName = tDialog.open();

		if (tFileName != null) {
			// A name ending in "lua" marks the editor as LUA; other names leave the type as it
			// was.
			parseFileName(tFileName);
			pEditor.setData("file", new File(tFileName));
			// setTabTitle retitles the selected tab, which is pEditor's tab when called from the
			// toolbar; the title is what FFileUtils.parseFileName gives for the path.
			setTabTitle(FFileUtils.parseFileName(tFileName));
			save(pEditor);
		}
	}

	/**
	 * Lists the BeanShell scripting commands in a window of their own.
	 */
	private void showHelp() {
		// A separate resizable shell owned by the editor's shell; open returns at once, so the
		// editor stays usable while help is shown.
		Shell tHelp = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
		tHelp.setText("BeanShell commands");
		tHelp.setLayout(new FillLayout());
		List tList = new List(tHelp, SWT.V_SCROLL | SWT.H_SCROLL);
		// Each entry of FBSHCommands.sBSH_COMMANDS becomes one list row.
		tList.setItems(FBSHCommands.sBSH_COMMANDS);
		tHelp.setSize(360, 400);
		tHelp.open();
	}

	/**
	 * Reads a chosen file into the selected tab if that tab is empty, otherwise into a new tab,
	 * then gives that tab the file and a title from its name. The file is read fully before any UI
	 * change, and a read error shows an error dialog instead.
	 */
	protected void openScript() {
		FileDialog tDialog = new FileDialog(getShell());

		String tFileName = tDialog.open();

		if (tFileName != null) {

			parseFileName(tFileName);

			// Recorded before reading, so mScriptFile points at the chosen file even when reading
			// fails.
			setScriptFile(new File(tFileName));

			try {
				FileInputStream tStream = new FileInputStream(getScriptFile()
						.getPath());

				// InputStreamReader without a charset decodes with the platform default.
				Reader tIn = new BufferedReader(new InputStreamReader(tStream));

				char[] tReadBuffer = new char[2048];

				// Presized to the file's byte length, which equals the char count for single-byte
				// text; the buffer still grows if needed.
				final StringBuffer tBuffer = new StringBuffer((int) getScriptFile().length());

				int n;

				// Reads up to 2048 chars per pass until read returns -1 at the end, e.g. a
				// 5000-char file takes passes of 2048, 2048 and 904.
				while ((n = tIn.read(tReadBuffer)) > 0) {
					tBuffer.append(tReadBuffer, 0, n);
				}

				((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						// An empty selected tab is reused; a tab with text, or no tab at all, gets
						// a new tab so nothing is overwritten.
						if (mTabFolder.getSelection() == null
								|| ((StyledText) mTabFolder.getSelection().getControl()).getText().length() > 0) {
							addNewTab();
						}

						StyledText tItem = (StyledText) mTabFolder.getSelection().getControl();

						if (tItem != null) {
							tItem.setText(tBuffer.toString());
							// Ties this tab to the file, so Save writes back to it.
							tItem.setData("file", getScriptFile());
						}
					}
				});

				tStream.close();

				String tTitel = FFileUtils.parseFileName(getScriptFile()
						.getPath());

				// Runs after the syncExec, so the selection is the tab that just received the
				// text.
				setTabTitle(tTitel);
			} catch (IOException e) {
				MessageDialog.openError(getShell(), "Error",
						"Error reading file:\n" + tFileName);
			}
		}
	}

	/**
	 * Matches any name ending in "lua", e.g. "init.lua" sets LUA, while "init.py" changes nothing,
	 * since no other type is set here.
	 */
	private void parseFileName(String pFile) {
		if (pFile.endsWith("lua")) {
			setScriptTypes(EScriptTypes.LUA);
		}
	}

	/**
	 * Runs on the UI thread through syncExec, so a caller on another thread waits until the title
	 * is set; with no selected tab nothing changes, and errors are only printed.
	 */
	public void setTabTitle(final String pTitel) {
		try {
			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					CTabItem tItem = mTabFolder.getSelection();
					
					if (tItem != null) {
						tItem.setText(pTitel);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each tab gets its own StyledText and FLineStyler, so coloring state is per tab.
	 */
	public void addNewTab() {
		CTabFolder tTabFolder = getTabFolder();
		FLineStyler tStyler = new FLineStyler();

		StyledText tStyledText = new StyledText(tTabFolder, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

		// This editor is registered for every tab's content changes and mouse tracking; its
		// handler bodies are empty.
		tStyledText.getContent().addTextChangeListener(this);
		tStyledText.addMouseTrackListener(this);
	
		CTabItem tItem = new CTabItem(mTabFolder, SWT.BORDER);

		// Every new tab is titled "Lua" until openScript or saveAs retitles it.
		tItem.setText("Lua");

		// The styler is asked for each line's colors when that line is drawn.
		tStyledText.addLineStyleListener(tStyler);

		tItem.setControl(tStyledText);

		// Selecting it makes it the target of the toolbar actions and of setTabTitle.
		tTabFolder.setSelection(tItem);
	}
	
	public CTabFolder getTabFolder() {
		return mTabFolder;
	}

	public void setTabFolder(CTabFolder pTabFolder) {
		this.mTabFolder = pTabFolder;
	}

	@Override
	public void modifyText(ExtendedModifyEvent pEvent) {
	}

	/**
	 * Called when a tab's whole text is replaced, e.g. by setText in openScript or Clear; nothing
	 * follows from it.
	 */
	@Override
	public void textSet(TextChangedEvent pEvent) {
	}

	@Override
	public void textChanging(TextChangingEvent pEvent) {
	}

	@Override
	public void textChanged(TextChangedEvent pEvent) {
	}

	@Override
	public void mouseEnter(MouseEvent pE) {
	}

	@Override
	public void mouseExit(MouseEvent pE) {
	}

	@Override
	public void mouseHover(MouseEvent pE) {
	}

	public File getScriptFile() {
		return mScriptFile;
	}

	public void setScriptFile(File scriptFile) {
		mScriptFile = scriptFile;
	}


	public EScriptTypes getScriptTypes() {
		return mScriptTypes;
	}


	public void setScriptTypes(EScriptTypes pScriptTypes) {
		mScriptTypes = pScriptTypes;
	}

}
