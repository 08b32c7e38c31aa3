/*
 * Builds the SSH port-forward settings form, with label and text pairs for address, SSH port,
 * remote port, user and password, and binds them to the port's FSSHPortForwardSettings.
 * createContent must run first, because it fetches the settings and creates every widget the other
 * methods use. Each key release in a field hands the text to a set method, which stores it only if
 * it passes a check and then rebuilds the captions. portConnected locks fields while a connection
 * is up, and deleteContent disposes the ten widgets createContent made.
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

public class FSSHPortForwardSettingsPane extends FAbstractSettingsPane 
{
	Text            mTxtPort;
	Text            mTxtAddress;

	Label           mLblAddress;
	Label           mLblPort;

	Label           mLblRemotePort;
	Text            mTxtRemotePort;
	
	Text            mUser;
	Text            mPass;

	Label           mLbKeyFile;
	Label           mLbKeyPass;
	Label           mLbUser;
	Label           mLbPass;

	Text            mKeyFile;
	Text            mKeyPass;

	FSSHPortForwardSettings mSettings;

	public FSSHPortForwardSettingsPane(Composite pContainer, FPortItem pItem, FAbstractPort pPort) 
	{
		super(pContainer, pItem, pPort);
	}

	@Override
	protected void createContent() 
	{
		// The cast throws ClassCastException if the port's settings are of another type.
		mSettings = (FSSHPortForwardSettings) mPort.getSettings();

		final GridData tLeftGrid = new GridData(SWT.FILL, SWT.FILL, true, false);
		final GridData tRightGrid = new GridData(SWT.RIGHT, SWT.FILL, true,   false);
		tRightGrid.widthHint = 120;

		mLblAddress = new Label(mContainer, SWT.NONE);
		mLblAddress.setText("SSH URL");
		mLblAddress.setLayoutData(tLeftGrid);
		mTxtAddress = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
		// String.valueOf turns a null setting into the text "null" instead of passing null to
		// setText.
		mTxtAddress.setText(String.valueOf(mSettings.getAddress()));
		mTxtAddress.setLayoutData(tRightGrid);

		mLblPort = new Label(mContainer, SWT.NONE);
		mLblPort.setText("SSH Port");
		mLblPort.setLayoutData(tLeftGrid);
		mTxtPort = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
		mTxtPort.setText(String.valueOf(mSettings.getPortNumber()));
		mTxtPort.setLayoutData(tRightGrid);

		mLblRemotePort = new Label(mContainer, SWT.NONE);
		mLblRemotePort.setText("REMOTE PORT");
		mLblRemotePort.setLayoutData(tLeftGrid);
		mTxtRemotePort = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
		mTxtRemotePort.setText(String.valueOf(mSettings.getRemotePortNumber()));
		mTxtRemotePort.setLayoutData(tRightGrid);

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

		// On key release the field already holds the typed character, so settings follow every
		// keystroke.
		mTxtPort.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent pE) {}
			public void keyReleased(KeyEvent pE) {
				setPortNumber(mTxtPort);
			}
		});

		mTxtRemotePort.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent pE) {}
			public void keyReleased(KeyEvent pE) {
				setRemotePortNumber(mTxtRemotePort);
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

		// Pushes each field through its set method once, so settings and captions match the form
		// before any typing.
		setAddress(mTxtAddress);
		setPortNumber(mTxtPort);
		setRemotePortNumber(mTxtRemotePort);
		setUser(mUser);
		setPass(mPass);

		// The set methods call setCaption only for accepted text, so this call sets the captions
		// even when every field is empty or rejected.
		setCaption();

		mContainer.layout(true);
	}

	@Override
	protected void deleteContent() {
		mTxtPort.dispose();
		mTxtAddress.dispose();
		mLblAddress.dispose();
		mLblPort.dispose();
		mLblRemotePort.dispose();
		mTxtRemotePort.dispose();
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
	
	/**
	 * Empty text is ignored, so clearing a field keeps the last stored value rather than storing
	 * an empty string.
	 */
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
	 * Text that is no port number, such as "22a" or a lone "-", is skipped like empty text.
	 */
	void setPortNumber(Text pText) {
		// One to five digits always fit an int, so Integer.valueOf cannot throw; "8080" is stored
		// as 8080.
		if(pText.getText().matches("\\d{1,5}")) {
			mSettings.setPortNumber(Integer.valueOf(pText.getText()));
			setCaption();
		}
	}

	void setRemotePortNumber(Text pText) {
		// Same digit check as the SSH port; the caption is rebuilt even though it shows neither
		// port.
		if(pText.getText().matches("\\d{1,5}")) {
			mSettings.setRemotePortNumber(Integer.valueOf(pText.getText()));
			setCaption();
		}
	}
	@Override
	protected void portConnected(boolean pIsConnected) {
		// Only address and SSH port are disabled; remote port, user and password stay editable
		// while connected.
		mTxtAddress.setEnabled(!pIsConnected);
		mTxtPort.setEnabled(!pIsConnected);
	}

}
