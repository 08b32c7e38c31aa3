package de.jallefen.plugins.aes;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Encrypts and decrypts texts with AES (the JDK's "AES" cipher) under a key given as 32, 48 or 64
 * hex digits (128, 192 or 256 bits). It has no links.
 */
public class FAesControl extends FSingleViewControl {

    public FAesControl(final FPlugin pPlugin, final FNode pNode) {
	super(pPlugin, pNode);
	// The view has to be set before its bounds are read below.
	setView(new FAesView(this, pNode));

	// A new view is placed by the manager; a restored view is put back at its saved position.
	FView tView = getView();
	Rectangle tBounds = tView.getBounds();
	if (pNode == null) {
	    FViewManager.getManager().addView(tView);
	} else {
	    FViewManager.getManager().addView(tView, tBounds.x, tBounds.y);
	}
    }

    /**
     * @return the UTF-8 bytes of pText encrypted, as hex digits
     */
    public String encrypt(String pKey, String pText) throws GeneralSecurityException {
	// For example, a 5-byte text pads to one 16-byte block, which gives 32 lower-case hex digits.
	return HexFormat.of().formatHex(cipher(Cipher.ENCRYPT_MODE, pKey).doFinal(pText.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the text whose encryption pHex (hex digits, blanks allowed) is
     */
    public String decrypt(String pKey, String pHex) throws GeneralSecurityException {
	// Whitespace is removed first; an odd number of digits or a non-hex character throws
	// IllegalArgumentException, which the view shows.
	byte[] tBytes = HexFormat.of().parseHex(pHex.replaceAll("\\s", ""));
	return new String(cipher(Cipher.DECRYPT_MODE, pKey).doFinal(tBytes), StandardCharsets.UTF_8);
    }

    /**
     * A new cipher is made per call, so calls share no cipher state.
     */
    private static Cipher cipher(int pMode, String pKey) throws GeneralSecurityException {
	Cipher tCipher = Cipher.getInstance("AES");
	// A key that is not 16, 24 or 32 bytes is refused with an InvalidKeyException.
	tCipher.init(pMode, new SecretKeySpec(HexFormat.of().parseHex(pKey.trim()), "AES"));
	return tCipher;
    }
}
