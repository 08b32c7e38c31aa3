/*
 * Drives the AES view opened from the workbench menu. It finds the key, input and result fields by
 * their SWT styles, encrypts a text and feeds the hex cipher back in to decrypt it, then checks
 * that a key of the wrong length gives an error message.
 */
package de.jallefen.plugins.aes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class FAesPluginTest {

    @Test
    void aTextIsEncryptedAndDecryptedBackWithTheKey() throws Exception {
        FTestWorkbench.get();
        // The view count taken before the menu click is used as the index of the view the click
        // opens.
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "AES");
        FView tView = FViewManager.getManager().getViews().get(tBefore);
        Text tKey = FTestWorkbench.find(tView, Text.class, t -> (t.getStyle() & SWT.SINGLE) != 0);
        // Both the key and the text field are editable, so the text field is told from the key by
        // identity.
        Text tText = FTestWorkbench.find(tView, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0 && t != tKey);
        Text tResult = FTestWorkbench.find(tView, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) != 0);

        // 32 hex digits make a 16-byte key.
        tKey.setText("000102030405060708090a0b0c0d0e0f");
        tText.setText("Position 50.5 N, 7.5 E");
        FTestWorkbench.press(tView, "Encrypt");
        String tCipher = tResult.getText();
        // The cipher must be exactly 64 lowercase hex digits, that is 32 bytes.
        assertTrue(tCipher.matches("([0-9a-f]{32}){2}"), tCipher);
        tText.setText(tCipher);
        FTestWorkbench.press(tView, "Decrypt");
        assertEquals("Position 50.5 N, 7.5 E", tResult.getText());

        // a key of 15 bytes is refused
        tKey.setText("000102030405060708090a0b0c0d0e");
        FTestWorkbench.press(tView, "Decrypt");
        assertTrue(tResult.getText().startsWith("Error: "), tResult.getText());
        tView.close();
    }
}
