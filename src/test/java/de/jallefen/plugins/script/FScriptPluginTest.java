/*
 * Drives the Script view through the workbench. Each test opens a new view from the Script menu in
 * openTheView and closes it in close, and finds the view's widgets by type and tool tip. Tool
 * items are fired by sending Selection events straight to them. The native file dialogs block
 * inside click, so clickAndChoose schedules display timers before the click, and these post
 * keystrokes into the dialog. drawnIn checks syntax colouring by copying the pixels under a text
 * range and searching them for the keyword colour. The last test runs LuaJavaTest.main with both
 * standard streams captured.
 */
package de.jallefen.plugins.script;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.util.FBSHCommands;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The script editor's tool bar and LuaJavaTest.main. The file dialogs are answered by
 * keys typed into them, as a person does.
 */
class FScriptPluginTest {

    /**
     * JUnit gives each test a new empty folder; the .lua files the tests open and save are created
     * in it.
     */
    @TempDir
    Path mFolder;

    private FView mView;

    private CTabFolder mTabs;

    @BeforeEach
    void openTheView() throws Exception {
        // The count before the click is the index the new view gets, provided the manager appends
        // new views at the end of its list.
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Script");
        mView = FViewManager.getManager().getViews().get(tBefore);
        // The first CTabFolder in the view holds the editor tabs; text() reads the selected tab's
        // control from it.
        mTabs = FTestWorkbench.find(mView, CTabFolder.class, f -> true);
    }

    @AfterEach
    void close() {
        // AfterEach runs even when a test fails, so every view a test opened is closed.
        mView.close();
    }

    /**
     * Searches only the first ToolBar found in the view and matches the tool tip exactly; an
     * unknown tip throws with the tip as its message, so a renamed tip fails with a clear message.
     */
    private ToolItem item(String pTip) {
        for (ToolItem tItem : FTestWorkbench.find(mView, ToolBar.class, b -> true).getItems()) {
            if (pTip.equals(tItem.getToolTipText())) {
                return tItem;
            }
        }
        throw new IllegalArgumentException(pTip);
    }

    private void click(String pTip) {
        // Calls the item's listeners directly with an empty event, without a real mouse click.
        item(pTip).notifyListeners(SWT.Selection, new Event());
    }

    private StyledText text() {
        // The cast assumes every tab's control is a StyledText.
        return (StyledText) mTabs.getSelection().getControl();
    }

    private static final RGB KEYWORD = new RGB(0x7f, 0x00, 0x55);

    /**
     * @return true if a pixel of the text from pStart to pEnd is drawn in the colour
     */
    private boolean drawnIn(int pStart, int pEnd, RGB pColour) {
        // getTextBounds takes an inclusive end offset, hence pEnd - 1; drawnIn(0, 5, ...) covers
        // offsets 0 to 4, the five letters of "local".
        Rectangle tBounds = text().getTextBounds(pStart, pEnd - 1);
        GC tGc = new GC(text());
        Image tImage = new Image(Display.getDefault(), tBounds.width, tBounds.height);
        try {
            // Copies what is actually painted on screen, so the range must be visible and drawn
            // already; this is why callers retry through waitFor.
            tGc.copyArea(tImage, tBounds.x, tBounds.y);
            ImageData tData = tImage.getImageData();
            for (int x = 0; x < tData.width; x++) {
                for (int y = 0; y < tData.height; y++) {
                    // One pixel in exactly this colour is enough, and the search stops at the
                    // first one.
                    if (tData.palette.getRGB(tData.getPixel(x, y)).equals(pColour)) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            // The GC and the image are native resources, and finally disposes both on every path,
            // the early return included.
            tGc.dispose();
            tImage.dispose();
        }
    }

    private static void post(int pType, int pKeyCode, char pCharacter) {
        Event tEvent = new Event();
        tEvent.type = pType;
        tEvent.keyCode = pKeyCode;
        tEvent.character = pCharacter;
        // Display.post puts the event into the system's input queue, so it reaches whichever
        // window has focus, here the file dialog, not a chosen widget.
        Display.getDefault().post(tEvent);
    }

    private static void key(int pKeyCode, char pCharacter) {
        post(SWT.KeyDown, pKeyCode, pCharacter);
        post(SWT.KeyUp, pKeyCode, pCharacter);
    }

    private static void ctrl(char pCharacter) {
        // Ctrl gets its own key-down before the character and its key-up after it, the order a
        // person's keys produce.
        post(SWT.KeyDown, SWT.CTRL, (char) 0);
        key(0, pCharacter);
        post(SWT.KeyUp, SWT.CTRL, (char) 0);
    }

    /**
     * Clicks the tool item and answers the file dialog it opens with the path: Ctrl+L (the open
     * dialog's location field), Ctrl+A, the path, Return; again while the dialog stays open, at
     * most three times, then Escape.
     */
    private void clickAndChoose(String pTip, Path pFile, boolean pSave) {
        Display tDisplay = Display.getDefault();
        // One-element arrays let the lambdas change shared values, since lambdas can only capture
        // effectively final locals. tClosed stops answering once click has returned, tTries counts
        // attempts, and tAnswer lets the runnable schedule itself again.
        boolean[] tClosed = new boolean[1];
        int[] tTries = new int[1];
        Runnable[] tAnswer = new Runnable[1];
        tAnswer[0] = () -> {
            if (tClosed[0]) {
                return;
            }
            // Calls one to three type the path; the fourth sends Escape, so a dialog that never
            // takes the path cannot hang the test.
            if (++tTries[0] > 3) {
                key(SWT.ESC, (char) 0);
                return;
            }
            Event tMove = new Event();
            tMove.type = SWT.MouseMove;
            tMove.x = 200;
            tMove.y = 200;
            tDisplay.post(tMove);
            // Only the open dialog gets Ctrl+L; in the save case the keys go to the field that
            // already has focus.
            if (!pSave) {
                ctrl('l');
            }
            // The 300 ms delay gives the dialog time to act on Ctrl+L before Ctrl+A selects the
            // field's text, which the typed path then replaces.
            tDisplay.timerExec(300, () -> {
                ctrl('a');
                for (char c : pFile.toString().toCharArray()) {
                    key(0, c);
                }
                // Return is posted 200 ms after the characters, so it follows them in the queue.
                tDisplay.timerExec(200, () -> key(SWT.CR, (char) 0));
            });
            // Repeats after 2.5 s in case the dialog is still open; once it has closed, tClosed
            // makes the repeat do nothing.
            tDisplay.timerExec(2500, tAnswer[0]);
        };
        // The timer must be set before click, because click does not return until the modal dialog
        // closes, and the timer runs inside the dialog's event loop.
        tDisplay.timerExec(500, tAnswer[0]);
        click(pTip);
        tClosed[0] = true;
    }

    /**
     * The editor fills its view, at the size it opens with and when it grows.
     */
    @Test
    void theEditorFillsItsView() {
        FEditor tEditor = FTestWorkbench.find(mView, FEditor.class, e -> true);
        // Filling means more than 90% of the client area in each direction; with integer division,
        // a width of 500 gives a threshold of 450.
        BooleanSupplier tFills = () -> tEditor.getSize().x > mView.getClientArea().width * 9 / 10
                && tEditor.getSize().y > mView.getClientArea().height * 9 / 10;
        assertTrue(FTestWorkbench.waitFor(tFills), tEditor.getSize() + " in " + mView.getClientArea());
        // Growing the view checks that the layout follows the new size, not only the size the view
        // opened with.
        mView.setSize(700, 700);
        assertTrue(FTestWorkbench.waitFor(tFills), tEditor.getSize() + " in " + mView.getClientArea());
    }

    @Test
    void tabsAreOpenedEditedAndSavedToTheirOwnFiles() throws Exception {
        Path tA = mFolder.resolve("a.lua");
        Files.writeString(tA, "local x = 1\n");
        click("Open new editor");
        // The view starts with one tab, so a count of two shows the button added exactly one.
        assertEquals(2, mTabs.getItemCount());

        clickAndChoose("Open configuration file", tA, false);
        assertEquals("a.lua", mTabs.getSelection().getText());
        assertEquals("local x = 1\n", text().getText());
        // The colour may be painted later, so the keyword check is retried. Offsets 6 to 7 cover
        // the "x", which must not be drawn in the keyword colour.
        assertTrue(FTestWorkbench.waitFor(() -> drawnIn(0, 5, KEYWORD)), "the keyword local is not drawn in its colour");
        assertFalse(drawnIn(6, 7, KEYWORD));

        text().append("print(x)");
        click("Save current editor content");
        // Save writes the text followed by the platform line separator, so the expected content
        // ends with System.lineSeparator().
        assertEquals("local x = 1\nprint(x)" + System.lineSeparator(), Files.readString(tA));

        // the first tab has no file: Save asks for one, and a.lua stays as it is
        mTabs.setSelection(0);
        text().setText("-- b");
        Path tB = mFolder.resolve("b.lua");
        clickAndChoose("Save current editor content", tB, true);
        assertEquals("-- b" + System.lineSeparator(), Files.readString(tB));
        assertEquals("b.lua", mTabs.getSelection().getText());
        assertEquals("local x = 1\nprint(x)" + System.lineSeparator(), Files.readString(tA));

        Path tC = mFolder.resolve("c.lua");
        // Save As ties the current tab to c.lua; the plain save after it writes to c.lua and
        // leaves b.lua unchanged.
        clickAndChoose("Save current editor content as...", tC, true);
        assertEquals("c.lua", mTabs.getSelection().getText());
        text().setText("-- c");
        click("Save current editor content");
        assertEquals("-- c" + System.lineSeparator(), Files.readString(tC));
        assertEquals("-- b" + System.lineSeparator(), Files.readString(tB));
    }

    @Test
    void clearCutCopyPasteAndHelpDoWhatTheirTipsSay() {
        text().setText("abc def");
        text().setSelection(0, 3);
        click("Copy selection");
        // A single offset places the caret at 7, the end of "abc def", so the paste appends "abc".
        text().setSelection(7);
        click("Paste");
        assertEquals("abc defabc", text().getText());
        // Offsets 4 to 7 select "def"; the cut leaves "abc abc", and the next paste puts "def"
        // back at the caret.
        text().setSelection(4, 7);
        click("Cut selection");
        assertEquals("abc abc", text().getText());
        click("Paste");
        assertEquals("abc defabc", text().getText());
        click("Clear the current editor");
        assertEquals("", text().getText());

        assertNotNull(item("Help for BeanShell Scripting").getImage());
        click("Help for BeanShell Scripting");
        Shell tHelp = null;
        // The help dialog is found by its title among the view's shells; if several match, the
        // last one is used.
        for (Shell tShell : mView.getShells()) {
            if (tShell.getText().equals("BeanShell commands")) {
                tHelp = tShell;
            }
        }
        assertNotNull(tHelp);
        // The list must show exactly the entries of FBSHCommands.sBSH_COMMANDS, in the same order.
        assertArrayEquals(FBSHCommands.sBSH_COMMANDS, FTestWorkbench.find(tHelp, List.class, l -> true).getItems());
        tHelp.close();
    }

    /**
     * The script at the fixed path is missing here; the proxy's doLogic() fails, as the table it
     * is made for has no such function, and the failure lands in the catch.
     */
    @Test
    void luaJavaTestRunsAsItsCommentsSay() throws Exception {
        // Both streams go into one buffer, so the checks see everything main prints; finally
        // restores them even if main throws.
        PrintStream tOut = System.out;
        PrintStream tErr = System.err;
        ByteArrayOutputStream tPrinted = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(tPrinted, true));
            System.setErr(new PrintStream(tPrinted, true));
            LuaJavaTest.main(new String[0]);
        } finally {
            System.setOut(tOut);
            System.setErr(tErr);
        }
        String tText = tPrinted.toString();
        // An UndeclaredThrowableException is what a dynamic proxy throws when a checked exception
        // leaves a method that does not declare it, so its absence shows the LuaException came
        // through unwrapped.
        assertTrue(tText.startsWith("LuaState["), tText);
        assertTrue(tText.contains("org.keplerproject.luajava.LuaException: no Lua function doLogic in table"), tText);
        assertFalse(tText.contains("UndeclaredThrowable"), tText);
    }
}
