/*
 * Opens the editor view from the workbench menu and drives it through tool bar items found by
 * their data key. The tests cover editing and saving files in a temp folder, sending lines to a
 * device on the view's down link and reading its config back into new tabs, find and replace
 * through the shared FFindReplaceView, and colours kept in the settings file. Native message boxes
 * are answered by a timer that polls the SWT display and is set up before the press that opens
 * them.
 */
package de.jallefen.plugins.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FDeviceConnection;
import de.jallefen.plugins.FPluginManager;
import de.jallefen.view.FViewManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor as the Views menu opens it; the device stand-in sits on its down link.
 */
class FEditorPluginTest {

    @TempDir
    Path mFolder;

    private static FEditorView open() throws Exception {
        // Returns the view at the index equal to the view count taken before the menu click.
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Editor");
        return (FEditorView) FViewManager.getManager().getViews().get(tBefore);
    }

    private static ToolItem item(FEditorView pView, String pKey) {
        // Tool items are told apart by the key stored as their data, not by their text. An unknown
        // key throws IllegalArgumentException carrying that key.
        for (ToolItem tItem : FTestWorkbench.find(pView, ToolBar.class, b -> true).getItems()) {
            if (pKey.equals(tItem.getData())) {
                return tItem;
            }
        }
        throw new IllegalArgumentException(pKey);
    }

    private static void press(FEditorView pView, String pKey) {
        item(pView, pKey).notifyListeners(SWT.Selection, new Event());
    }

    private static StyledText answers(FEditorView pView) {
        // The answers area is the first read-only StyledText in the view; the edited text is
        // reached through getCurrentText instead.
        return FTestWorkbench.find(pView, StyledText.class, t -> (t.getStyle() & SWT.READ_ONLY) != 0);
    }

    @Test
    void openEditSaveAndSaveAs() throws Exception {
        FEditorView tView = open();
        try {
            File tFile = mFolder.resolve("apn.cfg").toFile();
            Files.writeString(tFile.toPath(), "$PFAL,Cnf.set,GPRS.APN=web\n");
            tView.openFile(tFile);
            CTabFolder tTabs = FTestWorkbench.find(tView, CTabFolder.class, f -> true);
            assertEquals("apn.cfg", tTabs.getSelection().getText());
            StyledText tText = tView.getCurrentText();
            assertEquals("$PFAL,Cnf.set,GPRS.APN=web\n", tText.getText());
            // A freshly opened file has no undo history.
            assertFalse(item(tView, "undo").isEnabled());

            // Two edits are made: "// end\n" is appended, then the first character is deleted. Two
            // undos restore the file text, and one redo brings back only the append, so redo stays
            // enabled.
            tText.replaceTextRange(tText.getCharCount(), 0, "// end\n");
            tText.replaceTextRange(0, 1, "");
            press(tView, "undo");
            press(tView, "undo");
            assertEquals("$PFAL,Cnf.set,GPRS.APN=web\n", tText.getText());
            press(tView, "redo");
            assertEquals("$PFAL,Cnf.set,GPRS.APN=web\n// end\n", tText.getText());
            assertTrue(item(tView, "redo").isEnabled());

            // Cut takes "$PFAL" (offsets 0 to 5) and paste puts it at the end. This new edit
            // clears the redo history.
            tText.setSelection(0, 5);
            press(tView, "cut");
            tText.setCaretOffset(tText.getCharCount());
            press(tView, "paste");
            assertEquals(",Cnf.set,GPRS.APN=web\n// end\n$PFAL", tText.getText());
            assertFalse(item(tView, "redo").isEnabled());

            // Save writes the tab to the file it came from. After saveAs the tab is named
            // other.cfg and later saves go there, so clear and save leave other.cfg empty while
            // apn.cfg keeps its text ending in $PFAL.
            press(tView, "save");
            assertEquals(tText.getText(), Files.readString(tFile.toPath()));
            File tOther = mFolder.resolve("other.cfg").toFile();
            tView.saveAs(tText, tOther);
            assertEquals("other.cfg", tTabs.getSelection().getText());
            press(tView, "clear");
            press(tView, "save");
            assertEquals("", Files.readString(tOther.toPath()));
            assertTrue(Files.readString(tFile.toPath()).endsWith("$PFAL"));
        } finally {
            tView.close();
        }
    }

    @Test
    void sendTheLinesToTheDeviceAndReadItsConfig() throws Exception {
        FEditorView tView = open();
        try (FDeviceConnection tDevice = new FDeviceConnection(tView.getControl().getDownlinks().get(0))) {
            StyledText tAnswers = answers(tView);
            // Four lines: a // comment, a full $PFAL set, an empty line, and a PFAL get without
            // its $. The answers show the comment as it is, the set sent with an ID and a
            // two-digit hex checksum after *, $SUCCESS, the get sent the same way, then $ERROR.
            // The empty line adds no answer line.
            tView.getCurrentText().setText("// the name\n$PFAL,Cnf.set,DEVICE.NAME=car7\n\nPFAL,Cnf.get,NO.SUCH\n");
            press(tView, "send_config");
            // The send item is disabled while sending and enabled again when done, so waiting for
            // it waits for all the answers.
            assertFalse(item(tView, "send_config").isEnabled());
            assertTrue(FTestWorkbench.waitFor(() -> item(tView, "send_config").isEnabled()), tAnswers.getText());
            String[] tLines = tAnswers.getText().split("\n");
            assertEquals("// the name", tLines[0]);
            assertTrue(tLines[1].matches("\\$PFAL:ID\\d+,Cnf\\.set,DEVICE\\.NAME=car7\\*[0-9A-F]{2}"), tLines[1]);
            assertEquals("$SUCCESS", tLines[2]);
            assertTrue(tLines[3].contains(",Cnf.get,NO.SUCH*"));
            assertEquals("$ERROR", tLines[4]);
            assertEquals(FEditorColors.SUCCESS, tAnswers.getStyleRangeAtOffset(tAnswers.getText().indexOf("$SUCCESS")).foreground);
            assertEquals(FEditorColors.ERROR, tAnswers.getStyleRangeAtOffset(tAnswers.getText().indexOf("$ERROR")).foreground);
            assertEquals("$SUCCESS", ((FEditorControl) tView.getControl()).getShowList().get(1));

            CTabFolder tTabs = FTestWorkbench.find(tView, CTabFolder.class, f -> true);
            // read_user opens a new tab named User config holding the name just set. read_all
            // opens a third tab that also holds the APN.
            press(tView, "read_user");
            assertTrue(FTestWorkbench.waitFor(() -> tTabs.getItemCount() == 2));
            assertEquals("User config", tTabs.getSelection().getText());
            assertEquals("$PFAL,Cnf.set,DEVICE.NAME=car7\n", tView.getCurrentText().getText());
            press(tView, "read_all");
            assertTrue(FTestWorkbench.waitFor(() -> tTabs.getItemCount() == 3));
            assertEquals("$PFAL,Cnf.set,DEVICE.NAME=car7\n$PFAL,Cnf.set,GPRS.APN=internet\n", tView.getCurrentText().getText());
        } finally {
            tView.close();
        }
    }

    @Test
    void sendingWithoutADeviceSaysSo() throws Exception {
        FEditorView tView = open();
        try {
            tView.getCurrentText().setText("$PFAL,Cnf.set,DEVICE.NAME=car7\n");
            press(tView, "send_config");
            // With no device on the down link, the send ends at once with this message and the
            // item stays enabled.
            assertEquals("Not connected to a device\n", answers(tView).getText());
            assertTrue(item(tView, "send_config").isEnabled());
        } finally {
            tView.close();
        }
    }

    /**
     * Answers the native message box that opens next with OK and keeps its message.
     */
    private static String[] answerMessageBox() {
        // One-element arrays let the lambda store the message and reach itself to reschedule.
        String[] tMessage = new String[1];
        long tEnd = System.currentTimeMillis() + 5000;
        Runnable[] tPoll = new Runnable[1];
        tPoll[0] = () -> {
            // The open dialog is read from display data under this key, its message is kept, and
            // its native widget is hidden through the private handle field. If no MessageBox
            // appears within 5 seconds, polling stops and the slot stays null.
            Object tDialog = Display.getDefault().getData("org.eclipse.swt.internal.gtk.getModalDialog");
            if (tDialog instanceof MessageBox) {
                tMessage[0] = ((MessageBox) tDialog).getMessage();
                try {
                    Field tHandle = MessageBox.class.getDeclaredField("handle");
                    tHandle.setAccessible(true);
                    GTK3.gtk_widget_hide(tHandle.getLong(tDialog));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            } else if (System.currentTimeMillis() < tEnd) {
                Display.getDefault().timerExec(50, tPoll[0]);
            }
        };
        // The timer must be scheduled before the press, because MessageBox.open does not return
        // while the box is open.
        Display.getDefault().timerExec(50, tPoll[0]);
        return tMessage;
    }

    private static void key(StyledText pText, int pMask, int pKey) {
        // Fires a KeyDown with a modifier mask, as a shortcut press would. SWT.MOD1 is Ctrl or
        // Command, depending on the platform.
        Event tEvent = new Event();
        tEvent.stateMask = pMask;
        tEvent.keyCode = pKey;
        pText.notifyListeners(SWT.KeyDown, tEvent);
    }

    /**
     * Find starts at the document's start and heeds Match case; Replace replaces the match and finds the next;
     * the end of the search is told.
     */
    @Test
    void findAndReplace() throws Exception {
        FEditorView tView = open();
        try {
            StyledText tText = tView.getCurrentText();
            tText.setText("Alpha beta ALPHA alpha");
            // The caret at 6 is past the first "Alpha", yet Find next selects 0 to 5. This shows
            // the search starts at the document's start and, with case ignored, "Alpha" matches.
            tText.setCaretOffset(6);
            key(tText, SWT.MOD1, 'f');
            FFindReplaceView tFind = FFindReplaceView.getSharedInstance(tView);
            assertTrue(tFind.isVisible());
            tFind.getFindData().setText("alpha");
            FTestWorkbench.press(tFind, "Find next");
            assertTrue(FTestWorkbench.waitFor(() -> tText.getSelection().equals(new Point(0, 5))), "" + tText.getSelection());

            Button tMatchCase = FTestWorkbench.find(tFind, Button.class, b -> b.getText().equals("Match case"));
            tMatchCase.setSelection(true);
            FTestWorkbench.press(tFind, "Find next");
            // With Match case on, "Alpha" at 0 and "ALPHA" at 11 no longer match, so the next hit
            // is the lowercase alpha at 17 to 22.
            assertTrue(FTestWorkbench.waitFor(() -> tText.getSelection().equals(new Point(17, 22))), "" + tText.getSelection());

            // The replace field is the find view's other StyledText.
            FTestWorkbench.find(tFind, StyledText.class, t -> t != tFind.getFindData()).setText("omega");
            String[] tMessage = answerMessageBox();
            // Replace swaps the selected alpha for omega and searches on. No further
            // case-sensitive match exists, so the end-of-search box opens and its message is kept.
            FTestWorkbench.press(tFind, "Replace");
            assertEquals("Alpha beta ALPHA omega", tText.getText());
            assertEquals("Finished searching the document.", tMessage[0]);
            tMatchCase.setSelection(false);
            FTestWorkbench.press(tFind, "Close");
            assertFalse(tFind.isVisible());
        } finally {
            tView.close();
        }
    }

    /**
     * Find next goes on after it wrapped to the first match: the next press finds the second; a
     * text that is not there ends the search.
     */
    @Test
    void findNextGoesOnAfterAWrap() throws Exception {
        FEditorView tView = open();
        try {
            StyledText tText = tView.getCurrentText();
            tText.setText("ab ab");
            key(tText, SWT.MOD1, 'f');
            FFindReplaceView tFind = FFindReplaceView.getSharedInstance(tView);
            tFind.getFindData().setText("ab");
            String[] tMessage = answerMessageBox();
            // The two matches of "ab ab" start at 0 and 3, so four presses go 0, 3, then 0 and 3
            // again after the wrap.
            for (int tStart : new int[] { 0, 3, 0, 3 }) {
                FTestWorkbench.press(tFind, "Find next");
                assertTrue(FTestWorkbench.waitFor(() -> tText.getSelection().equals(new Point(tStart, tStart + 2))),
                        tText.getSelection() + " " + tMessage[0]);
            }
            tFind.getFindData().setText("abc");
            // A text with no match ends the search with the finished message.
            FTestWorkbench.press(tFind, "Find next");
            assertEquals("Finished searching the document.", tMessage[0]);
            FTestWorkbench.press(tFind, "Close");
        } finally {
            tView.close();
        }
    }

    /**
     * The editor's colours are written to the settings file and read at the plugin's start.
     */
    @Test
    void theColoursComeFromTheSettings() throws Exception {
        FTestWorkbench.get();
        Color tPfal = FEditorColors.PFAL;
        try {
            // writeRgb stores each channel under plugins, editor, colors, pfal in the user
            // settings.xml, and the blue value 30 is read back from the file itself.
            assertTrue(FEditorColors.writeRgb("pfal", new RGB(10, 20, 30)));
            FNode tFile = FNode.load(new File(FApp.App.getPath("user_app") + "settings.xml"));
            assertEquals("30", tFile.property("plugins", "editor", "colors", "pfal", "blue"));
            // Running the plugin's init again reloads FEditorColors.PFAL from the settings, which
            // the RGB check then confirms.
            FPluginManager.getManager().getPlugin("editor").init(FApp.AppDb.getRuntime().node("plugins", "editor"));
            assertNotNull(FEditorColors.PFAL);
            assertEquals(new RGB(10, 20, 30), FEditorColors.PFAL.getRGB());
        } finally {
            // Dropping the editor node and putting the old Color back keeps later tests on the
            // default colours.
            FApp.AppDb.getSettings().node("plugins").removeNode("editor");
            FEditorColors.PFAL = tPfal;
        }
    }
}
