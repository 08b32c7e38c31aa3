/*
 * Builds the AES tool window and runs its two actions. createContents lays out a key field, a text
 * field, Encrypt and Decrypt buttons and a read-only result field. run hands the fields to the
 * control's encrypt or decrypt and shows either the outcome or the error.
 */
package de.jallefen.plugins.aes;

import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FSimpleView;

import java.security.GeneralSecurityException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A key, a text, Encrypt and Decrypt: the result (hex digits when encrypted) or the error shows
 * below.
 */
public class FAesView extends FSimpleView {

    private Text mKey;

    private Text mText;

    private Text mResult;

    public FAesView(final FAesControl pControl, final FNode pSaved) {
	super(pControl, pSaved, SWT.DIALOG_TRIM | SWT.RESIZE);
	setText("AES");

	// Only a new window records its plugin and create action; a restored one has them.
	if (pSaved == null) {
	    getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
	    getConfigNode().putProperty("create", "aes_show");
	}
    }

    @Override
    protected void createContents() {
	// Two columns: labels on the left, fields on the right.
	setLayout(new GridLayout(2, false));

	new Label(this, SWT.NONE).setText("Key (hex)");
	mKey = new Text(this, SWT.BORDER | SWT.SINGLE);
	GridData tData = new GridData(SWT.FILL, SWT.CENTER, true, false);
	// pack uses this as the key field's preferred width; the field still grows with the window.
	tData.widthHint = 320;
	mKey.setLayoutData(tData);

	new Label(this, SWT.NONE).setText("Text");
	mText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
	tData = new GridData(SWT.FILL, SWT.FILL, true, true);
	tData.heightHint = 60;
	mText.setLayoutData(tData);

	// An empty label fills the left cell so that the buttons line up under the fields.
	new Label(this, SWT.NONE);
	Composite tButtons = new Composite(this, SWT.NONE);
	tButtons.setLayout(new GridLayout(2, true));
	Button tEncrypt = new Button(tButtons, SWT.PUSH);
	tEncrypt.setText("Encrypt");
	tEncrypt.addListener(SWT.Selection, pEvent -> run(true));
	Button tDecrypt = new Button(tButtons, SWT.PUSH);
	tDecrypt.setText("Decrypt");
	tDecrypt.addListener(SWT.Selection, pEvent -> run(false));

	new Label(this, SWT.NONE).setText("Result");
	mResult = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
	tData = new GridData(SWT.FILL, SWT.FILL, true, true);
	tData.heightHint = 60;
	mResult.setLayoutData(tData);

	// Sizes the window to its widgets' preferred sizes, including the hints above.
	pack();
    }

    private void run(boolean pEncrypt) {
	// The cast relies on the view being built with an FAesControl, as the constructor requires.
	FAesControl tControl = (FAesControl) getControl();
	try {
	    // Decrypt reads the Text field as hex digits, while Encrypt treats it as plain text.
	    mResult.setText(pEncrypt ? tControl.encrypt(mKey.getText(), mText.getText())
		    : tControl.decrypt(mKey.getText(), mText.getText()));
	} catch (GeneralSecurityException | IllegalArgumentException e) {
	    // IllegalArgumentException covers a key or input that is not valid hex, such as an odd
	    // number of digits; either kind of failure replaces the result.
	    mResult.setText("Error: " + e.getMessage());
	}
    }
}
