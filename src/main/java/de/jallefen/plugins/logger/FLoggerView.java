package de.jallefen.plugins.logger;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.serialport.FLink;
import de.jallefen.view.widgets.FSimpleView;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

/**
 * Log player window: a log file, a slider over its lines and the buttons of its {@link FPlayer},
 * which sends the line at the slider on the control's down link and moves the slider on.
 */
public class FLoggerView extends FSimpleView {

	private FPlayer mPlayer;

	/**
	 * Widget fields have no initializers: createContents fills them inside the base constructor,
	 * and an initializer would run afterwards and overwrite them.
	 */
	private Text mFileText;

	private Slider mSlider;

	private Label mLblPosition;

	/**
	 * The slider's line (0-based: the next line to send); kept here because the player's thread
	 * reads and sets it.
	 */
	private volatile int mPosition;

	private int mLineCount;

	/**
	 * Set by play and fast forward on a file, cleared by stop and rewind; pause acts only while it
	 * is set (the player's pause needs its thread).
	 */
	private boolean mPlaying;

	public FLoggerView(final FLoggerControl pControl, final FNode pSaved) {
		super(pControl, pSaved, SWT.SHELL_TRIM);
		setText("Log player");
		// Made after the base constructor has built the widgets; createContents reaches the player
		// only from its listeners.
		mPlayer = new FPlayer(this);

		// Only new views record their plugin and creating action; saved nodes already hold them.
		if (pSaved == null) {
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "logger_show");
		} else if (mFileText.getText().length() > 0) {
			openFile(mFileText.getText());
		}
	}

	@Override
	protected void createContents() {
		setLayout(new GridLayout(3, false));

		Label tLabel = new Label(this, SWT.NONE);
		tLabel.setText("Log file");
		mFileText = new Text(this, SWT.BORDER);
		mFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		mFileText.setText(getConfigNode().property("logfile"));
		Button tBrowse = new Button(this, SWT.PUSH);
		tBrowse.setText("...");

		mSlider = new Slider(this, SWT.HORIZONTAL);
		mSlider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// With no file the slider holds only position 0 (maximum 1, thumb 1).
		mSlider.setValues(0, 0, 1, 1, 1, 10);
		mLblPosition = new Label(this, SWT.NONE);
		mLblPosition.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Composite tButtons = new Composite(this, SWT.NONE);
		tButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		tButtons.setLayout(new RowLayout());

		// One listener serves the file field, the slider and all buttons, told apart by widget.
		Listener tListener = new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				if (pEvent.widget == mFileText) {
					// Enter in the field opens the typed file.
					openFile(mFileText.getText());
				} else if (pEvent.widget == mSlider) {
					// A drag moves the next line to send; the player reads mPosition from its own
					// thread.
					mPosition = mSlider.getSelection();
					setScalPosition(mPosition);
				} else {
					String tAction = ((Button) pEvent.widget).getText();
					if (tAction.equals("...")) {
						FileDialog tDialog = new FileDialog(FLoggerView.this, SWT.OPEN);
						String tFile = tDialog.open();
						if (tFile != null) {
							mFileText.setText(tFile);
							openFile(tFile);
						}
					} else if (tAction.equals("Play")) {
						// Without a file the player starts no thread.
						mPlaying = mPlayer.getLogFile() != null;
						mPlayer.play(FPlayer.PLAY);
					} else if (tAction.equals("Fast forward")) {
						mPlaying = mPlayer.getLogFile() != null;
						mPlayer.play(FPlayer.PLAYER_FAST_FORWARD);
					} else if (tAction.equals("Pause")) {
						if (mPlaying) {
							mPlayer.pause();
						}
					} else if (tAction.equals("Resume")) {
						mPlayer.resume();
					} else if (tAction.equals("Stop")) {
						mPlaying = false;
						mPlayer.stop();
					} else if (tAction.equals("Rewind")) {
						// Sends the played lines back up, last first, then puts the slider to the start.
						mPlaying = false;
						mPlayer.stop();
						mPlayer.rewind();
						// Both the slider and the label go back to 0, queued on the display
						// thread.
						setSliderPosition(0);
						setScalPosition(0);
					}
				}
			}
		};
		mFileText.addListener(SWT.DefaultSelection, tListener);
		tBrowse.addListener(SWT.Selection, tListener);
		mSlider.addListener(SWT.Selection, tListener);
		for (String tText : new String[] { "Play", "Pause", "Resume", "Stop", "Rewind", "Fast forward" }) {
			Button tButton = new Button(tButtons, SWT.PUSH);
			tButton.setText(tText);
			tButton.addListener(SWT.Selection, tListener);
		}
		setSize(460, 160);
	}

	/**
	 * Stops the player, hands it the file and sets the slider over the file's lines, at the first.
	 */
	private void openFile(final String pPath) {
		File tFile = new File(pPath);
		mPlaying = false;
		mPlayer.stop();
		mPlayer.setLogFile(tFile);
		mLineCount = mPlayer.countLine(tFile);
		// The maximum is one past the count with a thumb of 1, so positions run from 0 to the
		// count: 10 lines give 0 to 10, where 10 means all lines were sent.
		mSlider.setValues(0, 0, mLineCount + 1, 1, 1, 10);
		mPosition = 0;
		setScalPosition(0);
		// Saved so a restored view reopens the same file in its constructor.
		getConfigNode().putProperty("logfile", pPath);
	}

	public FLink getUpLink() {
		return ((FLoggerControl) getControl()).getUpLink();
	}

	public FLink getDownLink() {
		return ((FLoggerControl) getControl()).getDownLink();
	}

	public int getSliderPosition() {
		return mPosition;
	}

	/**
	 * May be called from the player's thread; the slider follows on the display thread.
	 */
	public void setSliderPosition(final int pPosition) {
		mPosition = pPosition;
		((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!mSlider.isDisposed()) {
					mSlider.setSelection(pPosition);
				}
			}
		});
	}

	/**
	 * Shows the position as text, e.g. "Line 3 of 10" once three lines were sent; may be called
	 * from the player's thread.
	 */
	public void setScalPosition(final int pPosition) {
		((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!mLblPosition.isDisposed()) {
					// mLineCount is read when the runnable runs, so the label shows the current
					// file's count.
					mLblPosition.setText("Line " + pPosition + " of " + mLineCount);
				}
			}
		});
	}

	@Override
	public void widgetDisposed(DisposeEvent pEvent) {
		// A closed player stops sending.
		mPlayer.stop();
		// The player is stopped before the base class tears the view down.
		super.widgetDisposed(pEvent);
	}
}
