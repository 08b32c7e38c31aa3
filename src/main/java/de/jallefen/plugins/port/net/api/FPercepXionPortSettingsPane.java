/*
 * Builds the SWT form for the API client port: one label and text pair per setting, filled from
 * the port's settings. Each key release copies that field's text into the settings and refreshes
 * the captions. createContent() ends by pushing all current texts into the settings once. Empty
 * text is never stored. While the port is connected, only the address field is disabled.
 */
package de.jallefen.plugins.port.net.api;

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

/**
 * Here, we are going to show the settings for <code>FPercepXionClientPort</code>
 *
 */
public class FPercepXionPortSettingsPane extends FAbstractSettingsPane
{
    Text    mTxtAddress;    // Text field for the API URL
    Label   mLblAddress;    // Label for the API URL field
    Text    mUser;
    Text    mPass;
    Label   mLbUser;
    Label   mLbPass;
    Label   mLbPortal;
    Text    mPortal;
    Label   mLbTenant;
    Text    mTenant;
    Label   mLbDevice;
    Text    mDevice;


    /**
     * mSettings : Settings of the port that we are using now.
     */
    FPercepXionPortSettings   mSettings;

    /**
     * @param pContainer the container for this settings-pane.
     * @param pItem      the item that needs this view.
     * @param pPort      the port that needs this view.
     */
    public FPercepXionPortSettingsPane(Composite pContainer, FPortItem pItem, FAbstractPort pPort)
    {
        super(pContainer, pItem, pPort);
    }

    /**
     * Creates all the controls for the settings tab
     */
    protected void createContent()
    {
        // The port's settings must be of this type, or the cast throws.
        mSettings = (FPercepXionPortSettings) mPort.getSettings();
        // The same two GridData objects are shared by every label and every text field; fields get
        // a width hint of 120.
        GridData tLeftGrid  = new GridData(SWT.FILL, SWT.FILL, true, false);
        GridData tRightGrid = new GridData(SWT.RIGHT, SWT.FILL, true, false);
        tRightGrid.widthHint = 120;

        // Address
        mLblAddress = new Label(mContainer, SWT.NONE);
        mLblAddress.setText("API URL");
        mLblAddress.setLayoutData(tLeftGrid);


        mTxtAddress = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
        // String.valueOf turns a null setting into the text "null", and that text is then stored
        // back by the setAddress call in createContent().
        mTxtAddress.setText(String.valueOf(mSettings.getAddress()));

        mTxtAddress.setLayoutData(tRightGrid);

        mLbUser = new Label(mContainer, SWT.NONE);
        mLbUser.setText("User");
        mLbUser.setLayoutData(tLeftGrid);


        mUser = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
        mUser.setText(String.valueOf(mSettings.getUser()));

        mUser.setLayoutData(tRightGrid);

        mLbPass = new Label(mContainer, SWT.NONE);
        mLbPass.setText("Password");
        mLbPass.setLayoutData(tLeftGrid);


        // The PASSWORD style masks the typed characters.
        mPass = new Text(mContainer, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        mPass.setText(String.valueOf(mSettings.getPass()));

        mPass.setLayoutData(tRightGrid);

        mLbPortal = new Label(mContainer, SWT.NONE);
        mLbPortal.setText("Portal");
        mLbPortal.setLayoutData(tLeftGrid);


        mPortal = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
        mPortal.setText(String.valueOf(mSettings.getPortal()));

        mPortal.setLayoutData(tRightGrid);

        mLbTenant = new Label(mContainer, SWT.NONE);
        mLbTenant.setText("Tenant");
        mLbTenant.setLayoutData(tLeftGrid);


        mTenant = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
        mTenant.setText(String.valueOf(mSettings.getTenant()));

        mTenant.setLayoutData(tRightGrid);

        mLbDevice = new Label(mContainer, SWT.NONE);
        mLbDevice.setText("Device ID");
        mLbDevice.setLayoutData(tLeftGrid);


        mDevice = new Text(mContainer, SWT.SINGLE | SWT.BORDER);
        mDevice.setText(String.valueOf(mSettings.getDevice()));

        mDevice.setLayoutData(tRightGrid);

        // keyReleased is used so that the text already includes the key just typed.
        mTxtAddress.addKeyListener(new KeyListener()
                {
                    public void keyPressed(KeyEvent pE)
                    {
                    }

                    public void keyReleased(KeyEvent pE)
                    {
                        setAddress(mTxtAddress);
                    }
                });

        mUser.addKeyListener(new KeyListener()
                {
                    public void keyPressed(KeyEvent pE)
                    {
                    }

                    public void keyReleased(KeyEvent pE)
                    {
                        setUser(mUser);
                    }
                });

        mPass.addKeyListener(new KeyListener()
                {
                    public void keyPressed(KeyEvent pE)
                    {
                    }

                    public void keyReleased(KeyEvent pE)
                    {
                        setPass(mPass);
                    }
                });

        mDevice.addKeyListener(new KeyListener()
                {
                    public void keyPressed(KeyEvent pE)
                    {
                    }

                    public void keyReleased(KeyEvent pE)
                    {
                        setDevice(mDevice);
                    }
                });

        mPortal.addKeyListener(new KeyListener()
                {
                    public void keyPressed(KeyEvent pE)
                    {
                    }

                    public void keyReleased(KeyEvent pE)
                    {
                        setPortal(mPortal);
                    }
                });


        mTenant.addKeyListener(new KeyListener()
                {
                    public void keyPressed(KeyEvent pE)
                    {
                    }

                    public void keyReleased(KeyEvent pE)
                    {
                        setTenant(mTenant);
                    }
                });

        // Stores the initial field values and sets the captions before the first key press.
        setAddress(mTxtAddress);
        setUser(mUser);
        setPass(mPass);
        setPortal(mPortal);
        setTenant(mTenant);
        setDevice(mDevice);
        setCaption();

        // Lays out the container again so the newly added controls are shown.
        mContainer.layout(true);
    }

    /**
     * Delete all controls from the settings tab
     */
    protected void deleteContent()
    {
        mTxtAddress.dispose();
        mLblAddress.dispose();
        mTxtAddress.dispose();
        mLblAddress.dispose();
        mLbUser.dispose();
        mUser.dispose();
        mLbPass.dispose();
        mPass.dispose();
        mLbDevice.dispose();
        mDevice.dispose();
        mLbPortal.dispose();
        mPortal.dispose();
        mLbTenant.dispose();
        mTenant.dispose();

    }


    void setCaption()
    {
        // Both captions are built from the address; the uplink caption also carries the port
        // type's readable caption on its first line.
        mPort.getUpLink().setCaption(mPort.getPortType().getReadableCaption() + "\n  Percepxion @ " + mSettings.getAddress());
        mPortItem.setCaption("Percepxion @ " + mSettings.getAddress());
    }

    /**
     * Empty text is ignored, so clearing a field keeps the last non-empty value. Each accepted
     * change refreshes the captions, even though only the address appears in them.
     */
    void setTenant(Text pTenant)
    {
        if (!pTenant.getText().isEmpty())
        {
            mSettings.setTenant(pTenant.getText());
            setCaption();
        }
    }

    void setPortal(Text pPortal)
    {
        if (!pPortal.getText().isEmpty())
        {
            mSettings.setPortal(pPortal.getText());
            setCaption();
        }
    }

    void setDevice(Text pDevice)
    {
        if (!pDevice.getText().isEmpty())
        {
            mSettings.setDevice(pDevice.getText());
            setCaption();
        }
    }

    void setPass(Text pPass)
    {
        if (!pPass.getText().isEmpty())
        {
            mSettings.setPass(pPass.getText());
            setCaption();
        }
    }

    void setUser(Text pUser)
    {
        if (!pUser.getText().isEmpty())
        {
            mSettings.setUser(pUser.getText());
            setCaption();
        }
    }

    void setAddress(Text pAddress)
    {
        if (!pAddress.getText().isEmpty())
        {
            mSettings.setAddress(pAddress.getText());
            setCaption();
        }
    }

    /**
     * Called when the port connects or disconnects.
     * Update the ui properties (like enabled/disabled) of this settings-pane.
     *
     * @param pIsConnected true if the port is connected now
     */
    protected void portConnected(boolean pIsConnected)
    {
        // The other fields stay editable while connected; because start() reads the settings
        // again, their changes apply at the next start.
        mTxtAddress.setEnabled(!pIsConnected);
    }
}
