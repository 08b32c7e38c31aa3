/*
 * Builds the SSH port settings form, with four label and text pairs for address, port, user and
 * password, bound to the port's FSSHPortSettings. createContent fetches the settings and creates
 * the widgets. After that, each key release in a field hands its text to a set method that checks
 * it, stores it and refreshes the captions. portConnected locks address and port while connected,
 * and deleteContent disposes the eight widgets.
 */
package de.jallefen.plugins.port.net.ssh;

import de.jallefen.plugins.port.FAbstractPort;
import de.jallefen.plugins.port.FAbstractSettingsPane;
import de.jallefen.plugins.port.FPortItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FSSHPortSettingsPane extends FAbstractSettingsPane 
{
	Text            mTxtPort;
	Text            mTxtAddress;

	Label           mLblAddress;
	Label           mLblPort;
	
	Text            mUser;
	Text            mPass;

	Label           mLbKeyFile;
	Label           mLbKeyPass;
	Label           mLbUser;
	Label           mLbPass;

	Text            mKeyFile;
	Text            mKeyPass;

	FSSHPortSettings mSettings;

	public FSSHPortSettingsPane(Composite pContainer, FPortItem pItem, FAbstractPort pPort) 
	{
		super(pContainer, pItem, pPort);
	}

	@Override
	protected void createContent() 
	{
		// Throws ClassCastException if the port carries another settings type.
		mSettings = (FSSHPortSettings) mPort.getSettings();

		final GridData tLeftGrid = new GridData(SWT.FILL, SWT.FILL, true, false);
		final GridData tRightGrid = new GridData(SWT.RIGHT, SWT.FILL, true,   false);
		tRightGrid.widthHint = 120;

		mLblAddress = new Label(mContainer, SWT.NONE);
		mLblAddress.setText("SSH URL");
		mLblAddress.setLayoutData(tLeftGrid);
		mTxtAddress = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
		// String.valueOf shows a null setting as the text "null" rather than passing null to
		// setText.
		mTxtAddress.setText(String.valueOf(mSettings.getAddress()));
		mTxtAddress.setLayoutData(tRightGrid);

		mLblPort = new Label(mContainer, SWT.NONE);
		mLblPort.setText("Port");
		mLblPort.setLayoutData(tLeftGrid);
		mTxtPort = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
		mTxtPort.setText(String.valueOf(mSettings.getPortNumber()));
		mTxtPort.setLayoutData(tRightGrid);

		mLbUser = new Label(mContainer, SWT.NONE);
		mLbUser.setText("User");
		mLbUser.setLayoutData(tLeftGrid);
		mUser = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
		mUser.setText(String.valueOf(mSettings.getUser()));
		mUser.setLayoutData(tRightGrid);

		mLbPass = new Label(mContainer, SWT.NONE);
		mLbPass.setText("Password");
		mLbPass.setLayoutData(tLeftGrid);
		mPass = new Text(mContainer, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		mPass.setText(String.valueOf(mSettings.getPass()));
		mPass.setLayoutData(tRightGrid);

		// Each key release re-reads the whole field, so settings change with every keystroke.
		mTxtPort.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent pE) {}
			public void keyReleased(KeyEvent pE) {
				setPortNumber(mTxtPort);
			}
		});

		mTxtAddress.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent pE) {}
			public void keyReleased(KeyEvent pE) {
				setAddress(mTxtAddress);
			}
		});

		mUser.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent pE) {}
			public void keyReleased(KeyEvent pE) {
				setUser(mUser);		
			}
		});

		mPass.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent pE) {}
			public void keyReleased(KeyEvent pE) {
				setPass(mPass);		
			}
		});

		// Runs each field through its set method once, so settings and captions match the form
		// before any typing.
		setAddress(mTxtAddress);
		setPortNumber(mTxtPort);
		setUser(mUser);
		setPass(mPass);

		// Needed because the set methods skip setCaption for empty or rejected text, which would
		// otherwise leave the captions unset.
		setCaption();

		mContainer.layout(true);
	}

	@Override
	protected void deleteContent() {
		mTxtPort.dispose();
		mTxtAddress.dispose();
		mLblAddress.dispose();
		mLblPort.dispose();
		mLbUser.dispose();
		mUser.dispose();
		mLbPass.dispose();
		mPass.dispose();
	}

	void setCaption() {
		mPort.getUpLink().setCaption(mPort.getPortType().getReadableCaption() + "\nssh://" + 
				mSettings.getUser() + '@' + mSettings.getAddress());
		mPortItem.setCaption("ssh://" + mSettings.getUser() + '@' + mSettings.getAddress());
	}
	
	void setKeyPass(Text pKeyPass) {
		if(!pKeyPass.getText().isEmpty()) {
			mSettings.setKeyPass(pKeyPass.getText());
			setCaption();
		}
	}

	void setKeyFile(Text pKeyFile) {
		if(!pKeyFile.getText().isEmpty()) {
			mSettings.setKeyFile(pKeyFile.getText());
			setCaption();
		}
	}

	/**
	 * Empty password text is skipped, so this form can replace the stored password but never clear
	 * it.
	 */
	void setPass(Text pPass) {
		if(!pPass.getText().isEmpty()) {
			mSettings.setPass(pPass.getText());
			setCaption();
		}
	}

	void setUser(Text pUser) {
		if(!pUser.getText().isEmpty()) {
			mSettings.setUser(pUser.getText());
			setCaption();
		}
	}

	void setAddress(Text pAddress) {
		if(!pAddress.getText().isEmpty()) {
			mSettings.setAddress(pAddress.getText());
			setCaption();
		}
	}

	/**
	 * Text that is no port number, such as "22a", is skipped like empty text.
	 */
	void setPortNumber(Text pText) {
		// At most five digits, so Integer.valueOf cannot overflow; "0" passes and is stored as
		// port 0.
		if(pText.getText().matches("\\d{1,5}")) {
			mSettings.setPortNumber(Integer.valueOf(pText.getText()));
			setCaption();
		}
	}

	@Override
	protected void portConnected(boolean pIsConnected) {
		// The user and password fields stay editable while connected.
		mTxtAddress.setEnabled(!pIsConnected);
		mTxtPort.setEnabled(!pIsConnected);
	}

}
