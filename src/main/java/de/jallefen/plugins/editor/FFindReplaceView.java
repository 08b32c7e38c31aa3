package de.jallefen.plugins.editor;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.ui.swt.FMessageBox;
import de.jallefen.view.widgets.FBorderView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * The Class <code>FFindReplaceView</code> is the find/replace class. 
 * Provides functions for finding and replacing.
 */
public class FFindReplaceView extends FBorderView {

	/** The Constant mBACKGROUND. */
	public final static Color mBACKGROUND = new Color(FSwtApp.SwtApp.getDisplay(), 85, 103, 145);
	
	/** The Constant mGROUPBACKGROUND. */
	public final static Color mGROUPBACKGROUND = new Color(FSwtApp.SwtApp.getDisplay(), 80, 100, 140);
	
	 /** The options group font. */
	 public final static Font sFont1 = new Font( FSwtApp.SwtApp.getDisplay(), "Default", 12, SWT.BOLD); //$NON-NLS-N$
    
	 /** Use this to guarantee JRE version consistency. */
    private static final long serialVersionUID = 3902255349016268735L;
    
	/** The last created instance. */
	private static FFindReplaceView mFinder;
	
	/** The mSharedFindReplace. */
	private static FFindReplaceView mSharedFindReplace;
	 
	/** The myIText Component. */
	private StyledText mTextComponent;	
	 
	/** The mSearchWrap. */
	private boolean mSearchWrap;

	/** the Composite to add Controls. */
	private Composite mComposite;
	
	/** The mFindLabel. */
	private Label mFindLabel;

	/** The mFindData. */
	private StyledText mFindData;
	
	/** The mReplaceLabel. */
	private Label mReplaceLabel;

	/** The mReplaceData. */
	private StyledText mReplaceData;

	/** The mMatchCase. */
	private Button mMatchCase;
	
	/** The mMatchWord. */
	private Button mMatchWord;	
	
	/** The mSearchUp. */
	private Button mSearchUp;

	/** The mSearchDown. */
	private Button mSearchDown;

	/** The mFindNextButton. */
	private Button mFindNextButton;
	
	/** The mCloseButton. */
	private Button mCloseButton;
	
	/** The mReplaceButton. */
	private Button mReplaceButton;


	/**
	 * Instantiates a new FFind replace view.
	 *
	 * @param pOwner the owner
	 */
	public FFindReplaceView(final Composite pOwner) {
		 
		// The dialog is created without a parent shell, so the owner argument is not used for
		// parenting.
		super(null, "Find/Replace", SWT.BORDER | SWT.CLOSE | SWT.TITLE);
		
		setClosable(false);
		setSize( 380, 240);
		// Each new instance replaces the last one held in the static reference.
		mFinder = this;			

	}

	@Override
	protected void createContents() {

		// Must run first so getComposite() returns the container built by the base view.
		super.createContents();
	
		mComposite = getComposite();
		
		GridLayout tLayout = new GridLayout();
		tLayout.marginHeight = 0;
		tLayout.marginWidth = 0;
		tLayout.horizontalSpacing = 0;
		tLayout.verticalSpacing = 10;
		mComposite.setLayout(tLayout);		
		setColors(mComposite);
		
		GridData tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		
		Composite tFindComp = new Composite(mComposite, SWT.NONE);
		tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		tFindComp.setLayoutData(tData);
		
		tLayout = new GridLayout();
		tLayout.marginWidth = 5;
		tLayout.marginHeight = 0;
		tLayout.marginTop = 10;
		tLayout.horizontalSpacing = 35;
		tLayout.verticalSpacing = 5; 
		tLayout.numColumns = 2;
		
		tFindComp.setLayout(tLayout);
		setColors(tFindComp);
		
		mFindLabel = new Label(tFindComp, SWT.FLAT);
		mFindLabel.setText("Find what:"); //$NON-NLS-1$
		setColors(mFindLabel);
		
		tData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		mFindLabel.setLayoutData(tData);
		
		mFindData = new StyledText(tFindComp, SWT.BORDER | SWT.SINGLE);
		tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		mFindData.setLayoutData(tData);
		// Focus is requested again at the end of createContents, after all controls exist.
		mFindData.forceFocus();
		mFindData.setCaretOffset(0);
		
		Composite tReplaceComp = new Composite(mComposite, SWT.NONE);
		tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		tReplaceComp.setLayoutData(tData);		
		
		tLayout = new GridLayout();
		tLayout.marginWidth = 5;
		tLayout.marginHeight = 0;
		tLayout.marginTop = 0;
		tLayout.horizontalSpacing = 20;
		tLayout.verticalSpacing = 5; 
		tLayout.numColumns = 2;
		
		tReplaceComp.setLayout(tLayout);
		setColors(tReplaceComp);
		
		mReplaceLabel = new Label(tReplaceComp, SWT.FLAT);
		mReplaceLabel.setText("Replace with:"); //$NON-NLS-1$
		setColors(mReplaceLabel);
		
		tData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		mReplaceLabel.setLayoutData(tData);
		
		mReplaceData = new StyledText(tReplaceComp, SWT.BORDER | SWT.SINGLE);
		tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		mReplaceData.setLayoutData(tData);	
	
		Composite tExpandComp = new Composite(mComposite, SWT.NONE);
		tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		tExpandComp.setLayoutData(tData);
		
		tLayout = new GridLayout();
		tLayout.marginWidth = 5;
		tLayout.marginHeight = 0;
		tLayout.marginTop = 0;
		tLayout.horizontalSpacing = 20;
		tLayout.verticalSpacing = 5;
		
		tExpandComp.setLayout(tLayout);
		setColors(tExpandComp);
		
		Group tGroup = new Group(tExpandComp, SWT.SHADOW_ETCHED_IN);
		tData = new GridData(SWT.FILL, GridData.CENTER, true, false);

		tLayout = new GridLayout();
		tLayout.marginWidth = 5;
		tLayout.marginHeight = 0;
		tLayout.marginTop = 5;
		tLayout.horizontalSpacing = 80;
		tLayout.verticalSpacing = 5; 
		tLayout.numColumns = 2;
		
		tGroup.setLayout(tLayout);
		tGroup.setText("Options");
		tGroup.setLayoutData(tData);
		tGroup.setBackground(mGROUPBACKGROUND);	
		tGroup.setFont(sFont1); 
		
		mMatchCase = new Button(tGroup, SWT.CHECK);
		mMatchCase.setText("Match case"); //$NON-NLS-1$

		tData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		mMatchCase.setLayoutData(tData);
		setColors(mMatchCase);
		
		mSearchDown = new Button(tGroup, SWT.RADIO);
		mSearchDown.setText("Search Down"); //$NON-NLS-1$

		tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		mSearchDown.setLayoutData(tData);
		// Down is the default direction; searchDown() reads only this button, so Up means "Down
		// not selected".
		mSearchDown.setSelection(true);
		
		mMatchWord = new Button(tGroup, SWT.CHECK);
		mMatchWord.setText("Match word"); //$NON-NLS-1$

		tData = new GridData(SWT.FILL, GridData.CENTER, false, false);
		mMatchWord.setLayoutData(tData);
		setColors(mMatchWord);
		
		mSearchUp = new Button(tGroup, SWT.RADIO);
		mSearchUp.setText("Search Up"); //$NON-NLS-1$

		tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		mSearchUp.setLayoutData(tData);

		Composite tButtonComp = new Composite(mComposite, SWT.NONE);
		tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		tButtonComp.setLayoutData(tData);		
		
		tLayout = new GridLayout();
		tLayout.marginWidth = 5;
		tLayout.marginHeight = 0;
		tLayout.marginTop = 0;
		tLayout.horizontalSpacing = 5;
		tLayout.verticalSpacing = 5; 
		tLayout.numColumns = 4;
	
		tButtonComp.setLayout(tLayout);
		setColors(tButtonComp);
		
		
		mFindNextButton = new Button(tButtonComp, SWT.PUSH);
		mFindNextButton.setText("Find next"); //$NON-NLS-1$
		// Stays disabled until the find field has text; the modify listener below toggles it.
		mFindNextButton.setEnabled(false);

		tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		mFindNextButton.setLayoutData(tData);
		
		mReplaceButton = new Button(tButtonComp, SWT.PUSH);
		// Replace and Close share this GridData instance with Find next.
		mReplaceButton.setLayoutData(tData);
		mReplaceButton.setText("Replace"); //$NON-NLS-1$
		mReplaceButton.setEnabled(false);

		
		mCloseButton = new Button(tButtonComp, SWT.PUSH);
		mCloseButton.setText("Close"); //$NON-NLS-1$

		mCloseButton.setLayoutData(tData);
	
		// One listener serves all three buttons and dispatches on the event's source widget.
		Listener tListener = new Listener() {
			public void handleEvent(Event pEvent) {
			  Widget tWidget = pEvent.widget;
			  if (tWidget == mFindNextButton) {
				  processFindNext();
			  }			  
			  if (tWidget == mReplaceButton) {
				  processReplace();
			  }
			  if (tWidget == mCloseButton) {
				  processClose();
			  }
			}
		};
		
		mFindNextButton.addListener(SWT.Selection, tListener);
		
		mReplaceButton.addListener(SWT.Selection, tListener);

		mCloseButton.addListener(SWT.Selection, tListener);
		
		mFindData.addExtendedModifyListener(new ExtendedModifyListener(){

			public void modifyText(ExtendedModifyEvent pEvent) {
				// Any edit of the search text clears the wrap flag so the next search may wrap
				// once again.
				boolean state = mFindData.getText().length() > 0;
				mFindNextButton.setEnabled(state);
				mReplaceButton.setEnabled(state);
				resetSearchVariables();
			}
		});
		
		mFindData.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent pEvent) {
				// Pressing Enter in the find field runs the same search as the Find next button.
				if (pEvent.keyCode == SWT.CR)
					processFindNext();
			}
			public void keyReleased(KeyEvent pEvent) {
			}
		});
		
		mFindData.forceFocus();
		mFindData.setCaretOffset(0);
	}
	
	
	/**
	 * Creates the shared FFind replace view if it does not exist yet.
	 *
	 * @param pOwner the owner
	 * @return the shared view
	 */
	public static FFindReplaceView getSharedInstance(final Composite pOwner) {
		// Only the first call creates the instance; later calls keep it and ignore the new owner.
		if (mSharedFindReplace == null) {
			mSharedFindReplace = new FFindReplaceView(pOwner);
			mSharedFindReplace.setLocation(pOwner.getLocation());
		}
		return mSharedFindReplace;
	}

	
	/**
	 * Show the FFindReplaceView for finding.
	 */
	public void showFind(final StyledText pTextComponent) {
		// setzt den Component für den der Find Dialog aufgerufen wurde.
		setTextComponent(pTextComponent);
		// Scrolls the target so its current selection is visible before the dialog appears.
		pTextComponent.showSelection();
		showReplaceComponents(false);
		((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable() {

			public void run() {

				// Moves the caret to the start, which later acts as the point where a wrapped
				// search stops.
				mTextComponent.setCaretOffset(0);
				mFindData.forceFocus();
				mFindData.setCaretOffset(0);				
				setVisible(true);
					
				// Preselects old search text so typing replaces it.
				if(mFindData.getText().length()>0)
				{
						mFindData.selectAll();
						mFindData.setCaretOffset(mFindData.getText().length());
				}
			}
		});	
		resetSearchVariables(); // reset der Suchvaribalen
	}
	
	/**
	 * Do find next.
	 *
	 * @param pTextComponent the text component
	 */
	public void doFindNext(final StyledText pTextComponent) {
			
		// With an empty search text the dialog is opened instead of searching.
		if (mFindData.getText().length() == 0)
			showFind(pTextComponent);
		else {
			setTextComponent(pTextComponent);
			processFindNext();			
		}
	}
	
	/**
	 * Show find dialog and replace components.
	 */
	public void showReplace(final StyledText pTextComponent) {
		try	{
			setTextComponent(pTextComponent);
			pTextComponent.showSelection();
			showReplaceComponents(true);
			((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable() {

				public void run() {

					mTextComponent.setCaretOffset(0);
					mFindData.forceFocus();
					mFindData.setCaretOffset(0);						
					setVisible(true);

				}
			});	
		} catch (Exception tEx) {
			tEx.printStackTrace();
		}
	}

	/**
	 * Toggles the replace components; currently does nothing.
	 *
	 * @param pValue the value
	 */
	private void showReplaceComponents(boolean pValue) {
	}

	/**
	 * method to replace text.
	 *
	 * @return true, if successful
	 */
	private boolean processReplace() {
		((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable() {
			public void run() {
				String tNeedle = mFindData.getText();
				String tReplaceText = mReplaceData.getText();
				String tSelectedText = getSelectionText();
				// Replaces only when the current selection equals the search text, with case as
				// the checkbox says; otherwise only the next match is found.
				if (mMatchCase.getSelection() && tNeedle.equals(tSelectedText))
					mTextComponent.replaceTextRange(getOffset(), tNeedle.length(), tReplaceText);

				if (!mMatchCase.getSelection() && tNeedle.equalsIgnoreCase(tSelectedText))
					mTextComponent.replaceTextRange(getOffset(), tNeedle.length(), tReplaceText);

			}

		});

		// Always moves on to the next match, whether or not a replacement was made.
		return processFindNext();
	}

	/**
	 * method to replace text for ReplaceAll function.
	 *
	 * @param find the find
	 * @param replace the replace
	 * @param pTextComp the text component
	 */

	public void findReplaceAll(final String find, final String replace, final StyledText pTextComp){
		// The work runs on the display thread through syncExec, so the extra thread only keeps the
		// caller from waiting.
		Thread tRun = new Thread(){
			@Override
			public void run()
			{
				((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable() {
					public void run() {
						String currText = pTextComp.getText();
						// Searches backwards from the end so earlier offsets stay valid after each
						// replacement.
						int index = currText.length()-1;

						while(index >= 0)
						{
							currText = pTextComp.getText();
							index = currText.lastIndexOf(find, index);
							if(index < 0)
							{
								showDialog();
								break;
							}					
							// Example: text "aXa", find "a", replace "bb": last "a" at 2 becomes
							// "bb", then index 1 finds "a" at 0, giving "bbXbb".
							pTextComp.replaceTextRange(index, find.length(), replace);
							// continue before the replaced match so the replacement is not searched again
							if(index == 0)
							{
								// A match at offset 0 means nothing earlier is left to search.
								showDialog();
								break;
							}
							index--;
						}
					}
				});
			}
		};
		//startet den Thread
		tRun.start();
		
	}
	
	/**
	 * method to refresh StyledText to set caret to position 0.
	 *
	 * @param pTextComp the StyledText
	 */
	public void refreshText(StyledText pTextComp){
		
		// Compares references, not content, so an empty string object other than the literal still
		// passes.
		if(pTextComp.getText() != "")
			pTextComp.replaceTextRange(0, pTextComp.getText().length(), pTextComp.getText());

	}
	
	
	/**
	 * find next method.
	 *
	 * @return true, if successful
	 */
	private boolean processFindNext() {
		String tNeedle = mFindData.getText();
		String tHaystack = getComText();
		int tOffset = getOffset(); // Position des Cursors im Text
		String tSelectedText = getSelectionText();
		// Collapses any selection so the caret sits at the selection start, which searchFor uses
		// as the wrap limit.
		mTextComponent.setCaretOffset(tOffset);
		// hier wird mit groß und kleinschreibung gesucht wenn checkbox aktiv ist
		if (!mMatchCase.getSelection()) {
			// Without match case both texts are lowercased so indexOf compares case-insensitively.
			tHaystack = tHaystack.toLowerCase();
			tNeedle = tNeedle.toLowerCase();
		}
		// If the current match is still selected, step one character past it so the same match is
		// not found again.
		if (tNeedle.equalsIgnoreCase(tSelectedText)) {
			if (searchDown())
				tOffset++;
			else
				tOffset--;
		}
		// Each search may wrap once, from wherever the last one ended.
		resetSearchVariables();
		int tResult = searchFor(tNeedle, tHaystack, tOffset);
		if (tResult == -1) {
			showDialog();
			// After a failed search the wrap flag is cleared so the next search starts fresh.
			resetSearchVariables();
			return false;
		}
		// The end offset is exclusive, covering exactly the needle's length.
		selectText(tResult, tResult + tNeedle.length());
		return true;
	}
	
	/**
	 * Shows a message box telling that the search has finished.
	 */
	private void showDialog() {
		
		try {

			((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable() {

				public void run() {
				Shell tShell = new Shell(FSwtApp.SwtApp.getDisplay());
				// A fresh shell is created for each message.
				FMessageBox tMessageBox = new FMessageBox((((FSwtApp)FApp.App).getMonitor()),tShell, SWT.ICON_INFORMATION | SWT.APPLICATION_MODAL);
				tMessageBox.setText("Find"); //$NON-NLS-1$
				tMessageBox.setMessage("Finished searching the document.");
				tMessageBox.open();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Gets the com text.
	 *
	 * @return the com text
	 */
	private String getComText() {
		return mTextComponent.getText();
	}

	/**
	 * method to select text.
	 *
	 * @param pStartOffset the start offset
	 * @param pEndOffset the end offset
	 */
	private void selectText(final int pStartOffset, final int pEndOffset) {
		
		((FSwtApp)FApp.App).getDisplay().asyncExec(new Runnable() {

			public void run() {
				// Runs asynchronously, so the selection is applied after the caller returns.
				mTextComponent.setSelection(pStartOffset, pEndOffset);
				mTextComponent.showSelection();
			}
		});
	}
	
	/**
	 * method to return the offset in the text.
	 *
	 * @return the offset
	 */
	private int getOffset() {
		// The start of the selection, or the caret when nothing is selected.
		return mTextComponent.getSelection().x;
	}

	/**
	 * method to get selected text.
	 *
	 * @return the selection text
	 */
	private String getSelectionText() {
		mTextComponent.showSelection();
		return mTextComponent.getSelectionText();
	}

	/**
	 * searchDown method.
	 *
	 * @return the boolean
	 */
	private boolean searchDown() {
		return mSearchDown.getSelection();
	}

	/**
	 * method to search for text.
	 *
	 * @param pNeedle the needle
	 * @param pHaystack the haystack
	 * @param pOffset the offset
	 * @return the int
	 */
	private int searchFor(final String pNeedle, final String pHaystack, int pOffset) {
		int tWrapSearchOffset;
		int tResult;
		if (searchDown()) {
			tWrapSearchOffset = 0;
			// indexOf and lastIndexOf accept out-of-range offsets, so stepping past either end
			// returns -1 rather than throwing.
			tResult = pHaystack.indexOf(pNeedle, pOffset);
		} else {
			// Searching up wraps to the end of the text.
			tWrapSearchOffset = pHaystack.length();
			tResult = pHaystack.lastIndexOf(pNeedle, pOffset);
		}
		if (tResult == -1) {
			// Only one wrap per search round; a second miss reports not found.
			if (mSearchWrap)
				return tResult;
			mSearchWrap = true;
			return searchFor(pNeedle, pHaystack, tWrapSearchOffset);
		}
		int wrapResult;
		// Once wrapped, a match at or past the caret means the whole text was covered. Example:
		// caret 10, down search finds 12 after wrap, 12 - 10 = 2 >= 0, so -1.
		if (searchDown())
			wrapResult = tResult - getCarretOffset();
		else
			wrapResult = getCarretOffset() - tResult - 1;
		
		if (mSearchWrap && (wrapResult) >= 0)
			return -1;
		
		// A match inside a larger word is skipped by searching again one character further in the
		// search direction.
		if (mMatchWord.getSelection() && !isWord(pHaystack, tResult, pNeedle.length())) {
			if (searchDown())
				return searchFor(pNeedle, pHaystack, tResult + 1);
			else
				return searchFor(pNeedle, pHaystack, tResult - 1);
		} else
			return tResult;
	}

	/**
	 * method to get the caret offset.
	 *
	 * @return the carret offset
	 */
	private int getCarretOffset() {
		return mTextComponent.getCaretOffset();
	}
	
	/**
	 * Checks whether the match at the offset is a whole word. 
	 *
	 * @param pHaystack the haystack
	 * @param pOffset the offset
	 * @param pLength the length
	 * @return true, if is word
	 */
	private boolean isWord(final String pHaystack, final int pOffset, final int pLength) {
		// Both neighbours of the match must be delimiters; offsets outside the text count as
		// delimiters.
		int tLeftSide = pOffset - 1;
		int tRightSide = pOffset + pLength;

		return isDelimiter(pHaystack, tLeftSide) && isDelimiter(pHaystack, tRightSide);
	}

	/**
	 * method to control word groups.
	 *
	 * @param pHaystack the haystack
	 * @param pOffset the offset
	 * @return true, if is delimiter
	 */
	private boolean isDelimiter(final String pHaystack, final int pOffset) {
		if (pOffset < 0 || pOffset >= pHaystack.length())
			return true;
		char tCharacter = pHaystack.charAt(pOffset);
		// Any char that is not a letter or digit, such as space, punctuation or underscore, ends a
		// word.
		return !Character.isLetterOrDigit(tCharacter);
	}
	
	/**
	 * processClose method.
	 */
	private void processClose() {
		((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable() {

			public void run() {
				setVisible(false);
			}
		});
	}

	/**
	 * method to set the text Component.
	 *
	 * @param pTextComponent the new text component
	 */
	private void setTextComponent(StyledText pTextComponent) {
		// Search state is reset only when switching to another text widget.
		if (mTextComponent != pTextComponent) {
			mTextComponent = pTextComponent;
			// The caret is made visible so the caret position used by searches can be seen.
			mTextComponent.getCaret().setVisible(true);
			resetSearchVariables();
		}
	}
	
	/**
	 * method ro reset serach variables.
	 */
	private void resetSearchVariables() {
		try	{
			mSearchWrap = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Gets the mFindData.
	 *
	 * @return the mFindData
	 */
	public StyledText getFindData() {
		return mFindData;
	}

	/**
	 * Sets the mFindData.
	 *
	 * @param pFindData the new find data
	 */
	public void setFindData(StyledText pFindData) {
		mFindData = pFindData;
	}

}
