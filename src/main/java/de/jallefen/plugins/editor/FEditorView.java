/*
 * Runs the configuration editor window. Each tab holds a StyledText that keeps its own undo and
 * redo stacks as widget data, and the tool items route through actionPerformed to file, edit and
 * device actions. Sending and reading run on a daemon thread that calls the control's config
 * module with waiting on, so each command blocks until its answer or timeout, and every widget
 * update goes back to the UI thread through inUi. The volatile flags mLoading, mStop and mPause
 * are shared between that thread and the UI. Answers to sent lines are kept in the control's show
 * list by line index and appear as hover tool tips.
 */
package de.jallefen.plugins.editor;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.object.tree.FNode;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.serialport.ECommandResult;
import de.jallefen.serialport.ECommandState;
import de.jallefen.serialport.FDataConsumer;
import de.jallefen.serialport.FLink;
import de.jallefen.ui.swt.FMessageBox;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.widgets.FSimpleView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Stack;

import org.apache.mina.core.buffer.IoBuffer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The configuration editor: tabs of PFAL command lines (files or the configuration read from the
 * device) above the device's answers. "Send" sends the lines of the current tab, one command at a
 * time with its checksum, to the device on the control's down link; lines starting with "//" are
 * comments. Find/Replace opens with Ctrl+F/Ctrl+H, F3 finds the next match.
 */
public class FEditorView extends FSimpleView implements IEditor, ExtendedModifyListener, MouseTrackListener
{
  /** Tool items: image key, tool tip. */
  private static final String[][] ITEMS = {
    { "new_editor", "Open new editor" },
    { "open_file", "Open configuration file" },
    { "send_config", "Send the configuration to the device" },
    { "read_user", "Read the device's user configuration" },
    { "read_all", "Read the device's whole configuration" },
    { "stop_loading", "Stop sending" },
    { "clear", "Clear the current editor" },
    { "save", "Save current editor content" },
    { "save_as", "Save current editor content as..." },
    { "cut", "Cut selection" },
    { "copy", "Copy selection" },
    { "paste", "Paste" },
    { "undo", "Undo" },
    { "redo", "Redo" } };

  /** Commands that list the device's settings, as $KEY=VALUE lines. */
  static final String READ_ALL = "Cnf.list";
  /**
   * Sent by the read_user tool item; readConfig(String, String) turns each line of its answer into
   * a "$PFAL,Cnf.set," line in a new tab.
   */
  static final String READ_USER = "Cnf.list,user";

  /**
   * Keys under which each tab's StyledText keeps its undo and redo stacks as widget data; getStack
   * reads them back.
   */
  private static final String UNDO = "undo";
  private static final String REDO = "redo";

  /**
   * Tool items by image key, filled in createContents; updateMenu looks them up by these keys, so
   * every key it uses must appear in ITEMS.
   */
  private HashMap<String, ToolItem> mItems;

  private CTabFolder mTabFolder;

  /**
   * The device's answers, read-only, each line coloured by appendResponse.
   */
  private StyledText mResponse;

  /**
   * True while a send or read thread runs. It is set before the thread starts and cleared by
   * loadingEnded on the UI thread, so canSend refuses a second run meanwhile.
   */
  private volatile boolean mLoading;

  /**
   * Checked by the send loop before each line, so a stop takes effect only after the command in
   * progress has its answer or has timed out.
   */
  private volatile boolean mStop;

  /**
   * While true, the send thread polls every 50 ms before its next command; mStop also ends that
   * wait.
   */
  private volatile boolean mPause;

  /**
   * Tells modifyText that the current edit comes from undo, so its reverse goes on the redo stack
   * instead of the undo stack.
   */
  private boolean mUndoing;

  /**
   * Tells modifyText that the current edit comes from redo: its reverse goes on the undo stack and
   * the remaining redos are kept.
   */
  private boolean mRedoing;

  public FEditorView(final FEditorControl pControl, final FNode pSaved)
  {
    super(pControl, pSaved, SWT.SHELL_TRIM);
    setText("Editor");

    // Only a new view records the plugin and action that rebuild it, and gets a default size.
    if (pSaved == null)
    {
      getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
      getConfigNode().putProperty("create", "editor_show");
      setSize(640, 520);
    }
  }

  @Override
  protected void createContents()
  {
    // Called before the tool items below fetch their images from the registry.
    FRegistryImageLoader.loadImages();
    final FImageRegistry tRegistry = FImageRegistry.getInstance();

    final GridLayout tLayout = new GridLayout(1, false);
    tLayout.marginWidth = 0;
    tLayout.marginHeight = 0;
    setLayout(tLayout);

    final ToolBar tToolBar = new ToolBar(this, SWT.FLAT);
    mItems = new HashMap<String, ToolItem>();
    // Each item stores its key as data, and its listener passes that key to actionPerformed as an
    // FSwtAction, whose switch uses the same keys.
    for (final String[] tItem : ITEMS)
    {
      final ToolItem tToolItem = new ToolItem(tToolBar, SWT.PUSH);
      tToolItem.setImage(tRegistry.getImage(tItem[0]));
      tToolItem.setHotImage(tRegistry.getImage(tItem[0] + "_act"));
      tToolItem.setToolTipText(tItem[1]);
      tToolItem.setData(tItem[0]);
      tToolItem.addListener(SWT.Selection, pEvent -> actionPerformed(new FSwtAction((String) pEvent.widget.getData())));
      mItems.put(tItem[0], tToolItem);
    }

    final SashForm tSash = new SashForm(this, SWT.VERTICAL);
    tSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    mTabFolder = new CTabFolder(tSash, SWT.CLOSE | SWT.BORDER);
    // Switching tabs refreshes undo and redo for the stacks of the newly selected text.
    mTabFolder.addListener(SWT.Selection, pEvent -> updateMenu());
    mResponse = new StyledText(tSash, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    mResponse.setFont(FFonts.getMonospacedFont(10, SWT.NORMAL));
    // Editor tabs take three quarters of the height, the answers one quarter.
    tSash.setWeights(new int[] { 3, 1 });

    // The window starts with one empty tab.
    addNewTab();
  }

  private FEditorControl getEditorControl()
  {
    return (FEditorControl) getControl();
  }

  /**
   * @return the text of the selected tab; a new tab if none is left
   */
  StyledText getCurrentText()
  {
    // Closing the last tab leaves no selection; adding a tab here gives the cast below a control
    // to return.
    if (mTabFolder.getSelection() == null)
    {
      addNewTab();
    }
    return (StyledText) mTabFolder.getSelection().getControl();
  }

  private CTabItem getTab(final StyledText pTextComp)
  {
    // Linear search from a text to its tab; null if the text belongs to no tab.
    for (final CTabItem tItem : mTabFolder.getItems())
    {
      if (tItem.getControl() == pTextComp)
      {
        return tItem;
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private static Stack<TextChange> getStack(final StyledText pTextComp, final String pKey)
  {
    // addNewTab puts both stacks on each tab's text under UNDO and REDO, so this lookup finds them
    // for any editor tab.
    return (Stack<TextChange>) pTextComp.getData(pKey);
  }

  @Override
  public void actionPerformed(final FSwtAction pAction)
  {
    // The current text is fetched first, which adds a tab if none is left, even for actions that
    // do not use it.
    final StyledText tText = getCurrentText();
    switch (pAction.getName())
    {
      case "new_editor":
        addNewTab();
        break;
      case "open_file":
        openFile();
        break;
      case "send_config":
        startLoading(tText);
        break;
      case "read_user":
        readConfig(READ_USER, "User config");
        break;
      case "read_all":
        readConfig();
        break;
      case "stop_loading":
        stopLoading();
        break;
      case "clear":
        clear(tText);
        break;
      case "save":
        save(tText);
        break;
      case "save_as":
        saveAs(tText);
        break;
      case "cut":
        tText.cut();
        break;
      case "copy":
        tText.copy();
        break;
      case "paste":
        tText.paste();
        break;
      case "undo":
        undo(tText);
        break;
      case "redo":
        redo(tText);
        break;
      default:
        break;
    }
    // Every action ends by refreshing which tool items are enabled.
    updateMenu();
  }

  @Override
  public void addNewTab()
  {
    final StyledText tText = new StyledText(mTabFolder, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    tText.setFont(FFonts.getMonospacedFont(10, SWT.NORMAL));
    // Each tab owns its own pair of stacks, so undo never reaches into another tab.
    tText.setData(UNDO, new Stack<TextChange>());
    tText.setData(REDO, new Stack<TextChange>());
    tText.addExtendedModifyListener(this);
    tText.addMouseTrackListener(this);
    tText.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(final KeyEvent pEvent)
      {
        // SWT.MOD1 is the platform's main modifier (Ctrl, or Command on macOS); all three keys go
        // to the shared find/replace view for this editor, acting on this tab's text.
        if ((pEvent.stateMask & SWT.MOD1) != 0 && pEvent.keyCode == 'f')
        {
          FFindReplaceView.getSharedInstance(FEditorView.this).showFind(tText);
        }
        else if ((pEvent.stateMask & SWT.MOD1) != 0 && pEvent.keyCode == 'h')
        {
          FFindReplaceView.getSharedInstance(FEditorView.this).showReplace(tText);
        }
        else if (pEvent.keyCode == SWT.F3)
        {
          FFindReplaceView.getSharedInstance(FEditorView.this).doFindNext(tText);
        }
      }
    });

    final CTabItem tItem = new CTabItem(mTabFolder, SWT.NONE);
    tItem.setText("New");
    tItem.setControl(tText);
    // Closing the tab drops its entry from the control's file list, so that list only holds tabs
    // that still exist.
    tItem.addDisposeListener(pEvent -> getEditorControl().getFileList().remove(tItem));
    // Selecting the new tab makes it the target of getCurrentText and setTabTitle.
    mTabFolder.setSelection(tItem);
    updateMenu();
  }

  @Override
  public void setTabTitle(final String pTitle)
  {
    if (mTabFolder.getSelection() != null)
    {
      mTabFolder.getSelection().setText(pTitle);
    }
  }

  @Override
  public void setTabTitle(final File pFile)
  {
    setTabTitle(pFile.getName());
    // Assumes a selected tab, as after openFile; the full path shows as the tab's tool tip.
    mTabFolder.getSelection().setToolTipText(pFile.getPath());
  }

  @Override
  public void openFile()
  {
    final String tName = new FileDialog(this, SWT.OPEN).open();
    if (tName != null)
    {
      openFile(new File(tName));
    }
  }

  /**
   * Shows the file in the selected tab if that is empty, else in a new one.
   */
  void openFile(final File pFile)
  {
    final String tContent;
    try
    {
      // ISO-8859-1 maps each byte to one char and back, so saving with the same charset writes the
      // bytes that were read.
      tContent = new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.ISO_8859_1);
    }
    catch (final IOException tEx)
    {
      showError("Open file", "Cannot read " + pFile + ": " + tEx.getMessage());
      return;
    }
    // addNewTab changes the selection, which is why getCurrentText is called again below instead
    // of reusing one result.
    if (getCurrentText().getCharCount() > 0)
    {
      addNewTab();
    }
    setText(getCurrentText(), tContent);
    // Files the path under the tab; save later finds it through getTab for the tab's text.
    getEditorControl().getFileList().put(mTabFolder.getSelection(), pFile);
    setTabTitle(pFile);
  }

  @Override
  public void save(final StyledText pTextComp)
  {
    // A tab with no file yet, such as a new tab or one read from the device, asks for a name.
    final File tFile = getEditorControl().getFileList().get(getTab(pTextComp));
    if (tFile == null)
    {
      saveAs(pTextComp);
    }
    else
    {
      saveAs(pTextComp, tFile);
    }
  }

  @Override
  public void saveAs(final StyledText pTextComp)
  {
    final FileDialog tDialog = new FileDialog(this, SWT.SAVE);
    // The dialog asks before replacing an existing file.
    tDialog.setOverwrite(true);
    final String tName = tDialog.open();
    if (tName != null)
    {
      saveAs(pTextComp, new File(tName));
    }
  }

  /**
   * Writes the tab's text to the file, which the tab keeps from now on.
   */
  void saveAs(final StyledText pTextComp, final File pFile)
  {
    try
    {
      // If the write fails, the method returns before the tab's file and title are changed.
      Files.write(pFile.toPath(), pTextComp.getText().getBytes(StandardCharsets.ISO_8859_1));
    }
    catch (final IOException tEx)
    {
      showError("Save file", "Cannot write " + pFile + ": " + tEx.getMessage());
      return;
    }
    final CTabItem tItem = getTab(pTextComp);
    getEditorControl().getFileList().put(tItem, pFile);
    tItem.setText(pFile.getName());
    tItem.setToolTipText(pFile.getPath());
  }

  private void showError(final String pTitle, final String pMessage)
  {
    final FMessageBox tBox = new FMessageBox(FSwtApp.SwtApp.getMonitor(), this, SWT.ICON_ERROR | SWT.OK);
    tBox.setText(pTitle);
    tBox.setMessage(pMessage);
    tBox.open();
  }

  /**
   * Replaces the text; what was there cannot be undone.
   */
  @Override
  public void setText(final StyledText pTextComp, final String pText)
  {
    pTextComp.setText(pText);
    // Clearing after the replace drops any change recorded for it, so the new text cannot be
    // undone back to the old.
    getStack(pTextComp, UNDO).clear();
    getStack(pTextComp, REDO).clear();
    updateMenu();
  }

  @Override
  public void clear(final StyledText pTextComp)
  {
    // Unlike setText, this goes through replaceTextRange as an ordinary edit, so modifyText
    // records it and the clear can be undone.
    pTextComp.replaceTextRange(0, pTextComp.getCharCount(), "");
  }

  /**
   * Clears the device's answers.
   */
  @Override
  public void clear()
  {
    mResponse.setText("");
    // The per-line answers go too, so hovering no longer shows answers that were cleared.
    getEditorControl().getShowList().clear();
  }

  private void undo(final StyledText pTextComp)
  {
    if (!getStack(pTextComp, UNDO).isEmpty())
    {
      // The popped change holds the text its edit replaced; writing that back over the edit's
      // range reverses it. For example, typing "ab" at offset 5 is stored as start 5, length 2,
      // replaced "", so undo replaces 5..7 with "" and puts the caret at 5.
      final TextChange tChange = getStack(pTextComp, UNDO).pop();
      // While set, the replace below makes modifyText push the reverse onto the redo stack;
      // finally clears the flag even if the replace throws.
      mUndoing = true;
      try
      {
        pTextComp.replaceTextRange(tChange.getStart(), tChange.getLength(), tChange.getReplacedText());
        pTextComp.setCaretOffset(tChange.getStart() + tChange.getReplacedText().length());
      }
      finally
      {
        mUndoing = false;
      }
    }
  }

  private void redo(final StyledText pTextComp)
  {
    if (!getStack(pTextComp, REDO).isEmpty())
    {
      final TextChange tChange = getStack(pTextComp, REDO).pop();
      // While set, the replace below makes modifyText push its reverse onto the undo stack without
      // emptying the redo stack.
      mRedoing = true;
      try
      {
        pTextComp.replaceTextRange(tChange.getStart(), tChange.getLength(), tChange.getReplacedText());
        pTextComp.setCaretOffset(tChange.getStart() + tChange.getReplacedText().length());
      }
      finally
      {
        mRedoing = false;
      }
    }
  }

  /**
   * Keeps each edit as the change that takes it back: on the undo stack, or on the redo stack
   * while undoing. A new edit empties the redo stack.
   */
  @Override
  public void modifyText(final ExtendedModifyEvent pEvent)
  {
    final StyledText tText = (StyledText) pEvent.widget;
    // The event gives the new text's start and length and the text it replaced, which together
    // describe the change that reverses it.
    final TextChange tChange = new TextChange(pEvent.start, pEvent.length, pEvent.replacedText);
    if (mUndoing)
    {
      getStack(tText, REDO).push(tChange);
    }
    else
    {
      getStack(tText, UNDO).push(tChange);
      // A redo's own edit keeps the rest of the redo history; any other edit ends it.
      if (!mRedoing)
      {
        getStack(tText, REDO).clear();
      }
    }
    updateMenu();
  }

  @Override
  public void textChanging(final TextChangingEvent pEvent)
  {
  }

  @Override
  public void textChanged(final TextChangedEvent pEvent)
  {
  }

  @Override
  public void textSet(final TextChangedEvent pEvent)
  {
  }

  @Override
  public void updateMenu()
  {
    final StyledText tText = mTabFolder.getSelection() == null ? null
      : (StyledText) mTabFolder.getSelection().getControl();
    // Send and read are enabled only while nothing runs; stop is enabled only while something
    // does.
    mItems.get("send_config").setEnabled(!mLoading);
    mItems.get("read_user").setEnabled(!mLoading);
    mItems.get("read_all").setEnabled(!mLoading);
    mItems.get("stop_loading").setEnabled(mLoading);
    mItems.get("undo").setEnabled(tText != null && !getStack(tText, UNDO).isEmpty());
    mItems.get("redo").setEnabled(tText != null && !getStack(tText, REDO).isEmpty());
  }

  // -- the device ----------------------------------------------------------------------------

  @Override
  public FDataConsumer getDownParser()
  {
    return getEditorControl().getDownSeparator();
  }

  @Override
  public FLink getDownLink()
  {
    return getEditorControl().getLinkFilter().getDownLink();
  }

  @Override
  public FLink getUpLink()
  {
    return getEditorControl().getLinkFilter().getUpLink();
  }

  /**
   * Takes data as if it came from the device.
   */
  @Override
  public void consume(final IoBuffer pInput) throws IOException
  {
    // Goes to the same consumer that getDownParser returns.
    getDownParser().consume(pInput);
  }

  @Override
  public void downLinkSend(final String pText)
  {
    try
    {
      // Sent exactly as given, with no id or checksum added, unlike the lines startLoading sends;
      // a failure is only logged.
      getDownLink().send(pText.getBytes(StandardCharsets.ISO_8859_1));
    }
    catch (final IOException tEx)
    {
      FLoggerFactory.getLogger(getClass()).error("Cannot send {}", pText, tEx);
    }
  }

  private boolean canSend()
  {
    if (mLoading)
    {
      return false;
    }
    // Says in the answer pane why nothing is sent; a run in progress returns silently, since its
    // tool items are already disabled.
    if (!getDownLink().isAttached())
    {
      appendResponse("Not connected to a device", FEditorColors.ERROR);
      return false;
    }
    return true;
  }

  /**
   * Sends the lines of the text, on a thread of its own, one PFAL command after the other, each
   * after the answer to the one before; the answers are shown as they come.
   */
  @Override
  public void startLoading(final StyledText pTextComp)
  {
    if (!canSend())
    {
      return;
    }
    // Splits on any line end, so CRLF, CR and LF text each give one command per line.
    final String[] tLines = pTextComp.getText().split("\r\n|\r|\n");
    // Set on the calling thread before the worker starts, so a second request already fails
    // canSend.
    mLoading = true;
    mStop = false;
    // Old per-line answers are dropped; the new ones are keyed by index into tLines, which matches
    // editor line numbers because split keeps empty lines between others.
    getEditorControl().getShowList().clear();
    updateMenu();
    final Thread tThread = new Thread(() -> {
      for (int i = 0; (i < tLines.length) && !mStop; i++)
      {
        final String tLine = tLines[i].trim();
        // Comment lines are echoed in the answer pane and not sent.
        if (tLine.startsWith("//"))
        {
          inUi(() -> appendResponse(tLine, FEditorColors.COMMENT));
        }
        else if (!tLine.isEmpty())
        {
          // The pause is checked only before a command, so a command already sent still gets its
          // answer.
          while (mPause && !mStop)
          {
            sleep();
          }
          // With waiting on, the call returns only with an answer or a timed-out state, which
          // keeps the commands in strict order.
          final FCmdObject tCommand = getEditorControl().getConfigModule().writeCrcCommand(getDownLink(), tLine, true);
          // Copied into an effectively final local for the lambda, since i keeps changing.
          final int tLineNumber = i;
          inUi(() -> showAnswer(tLineNumber, tCommand));
        }
      }
      // Runs after the last line or a stop and re-enables the tool items.
      inUi(this::loadingEnded);
    }, "Editor sending");
    // A daemon thread does not keep the JVM running if the application exits mid-send.
    tThread.setDaemon(true);
    tThread.start();
  }

  @Override
  public void stopLoading()
  {
    // Only the send loop checks this flag; a read already in progress runs until its answer.
    mStop = true;
  }

  /**
   * Holds the sending before the next command.
   */
  @Override
  public void applyPause()
  {
    mPause = true;
  }

  @Override
  public void applyPauseReset()
  {
    mPause = false;
  }

  /**
   * Reads the device's whole configuration into a new tab.
   */
  @Override
  public void readConfig()
  {
    readConfig(READ_ALL, "Device config");
  }

  /**
   * Sends the command that lists settings and shows them, as the commands that set them, in a new
   * tab with the title.
   */
  private void readConfig(final String pCommand, final String pTitle)
  {
    if (!canSend())
    {
      return;
    }
    mLoading = true;
    updateMenu();
    final Thread tThread = new Thread(() -> {
      final FCmdObject tCommand = getEditorControl().getConfigModule().writeCrcCommand(getDownLink(), pCommand, true);
      inUi(() -> {
        showAnswer(-1, tCommand);
        // Only a successful answer opens a tab; otherwise the answer pane shows the error.
        if (tCommand.getAnswer().getResult() == ECommandResult.SUCCESS)
        {
          final StringBuilder tConfig = new StringBuilder();
          for (final String tSetting : tCommand.getAnswer().getContent())
          {
            // Each listed line, for example "$a=1", becomes "$PFAL,Cnf.set,a=1", with its leading
            // "$" dropped.
            tConfig.append("$PFAL,Cnf.set,").append(tSetting.startsWith("$") ? tSetting.substring(1) : tSetting).append("\n");
          }
          // addNewTab selects the new tab, so getCurrentText and setTabTitle act on it.
          addNewTab();
          setText(getCurrentText(), tConfig.toString());
          setTabTitle(pTitle);
        }
        loadingEnded();
      });
    }, "Editor reading");
    tThread.setDaemon(true);
    tThread.start();
  }

  private void loadingEnded()
  {
    mLoading = false;
    updateMenu();
  }

  /**
   * Shows the command and the device's answer; the answer is kept for the line it was sent from.
   */
  private void showAnswer(final int pLine, final FCmdObject pCommand)
  {
    getEditorControl().setResponse(pCommand);
    appendResponse(pCommand.getCommand(), FEditorColors.PFAL);
    final StringBuilder tAnswer = new StringBuilder();
    // Any state other than READY, such as TIMEOUT, is shown as no answer.
    if (pCommand.getAnswer().getState() != ECommandState.READY)
    {
      tAnswer.append("No answer");
      appendResponse("No answer", FEditorColors.ERROR);
    }
    else
    {
      for (final String tContent : pCommand.getAnswer().getContent())
      {
        tAnswer.append(tContent).append("\n");
        appendResponse(tContent, FEditorColors.OTHERS);
      }
      final boolean tSuccess = pCommand.getAnswer().getResult() == ECommandResult.SUCCESS;
      tAnswer.append(tSuccess ? "$SUCCESS" : "$ERROR");
      appendResponse(tSuccess ? "$SUCCESS" : "$ERROR", tSuccess ? FEditorColors.SUCCESS : FEditorColors.ERROR);
    }
    // readConfig passes -1, which keeps its answer out of the per-line list.
    if (pLine >= 0)
    {
      getEditorControl().getShowList().put(pLine, tAnswer.toString());
    }
  }

  private void appendResponse(final String pText, final Color pColor)
  {
    final StyleRange tRange = new StyleRange();
    // The range starts at the old end and covers the text but not its line end.
    tRange.start = mResponse.getCharCount();
    tRange.length = pText.length();
    tRange.foreground = pColor;
    mResponse.append(pText + "\n");
    mResponse.setStyleRange(tRange);
    // Scrolls so that the newest line is in view.
    mResponse.setTopIndex(mResponse.getLineCount() - 1);
  }

  private void inUi(final Runnable pRun)
  {
    ((FSwtApp) FApp.App).getDisplay().asyncExec(() -> {
      if (!isDisposed())
      {
        pRun.run();
      }
    });
  }

  private static void sleep()
  {
    try
    {
      // Polling interval of the pause loop in startLoading.
      Thread.sleep(50);
    }
    catch (final InterruptedException tEx)
    {
      // Keeps the interrupt flag set for the caller.
      Thread.currentThread().interrupt();
    }
  }

  // -- the mouse --------------------------------------------------------------------------------

  @Override
  public void mouseEnter(final MouseEvent pEvent)
  {
  }

  @Override
  public void mouseExit(final MouseEvent pEvent)
  {
  }

  /**
   * Shows the device's answer to the line under the pointer as the tool tip.
   */
  @Override
  public void mouseHover(final MouseEvent pEvent)
  {
    final StyledText tText = (StyledText) pEvent.widget;
    // getOffsetAtPoint gives a negative offset off the text; the tool tip is then cleared with
    // null.
    final int tOffset = tText.getOffsetAtPoint(new Point(pEvent.x, pEvent.y));
    // Looks up the answer by line number, the same key startLoading stored it under.
    final String tAnswer = tOffset < 0 ? null : getEditorControl().getShowList().get(tText.getLineAtOffset(tOffset));
    tText.setToolTipText(tAnswer);
  }
}
