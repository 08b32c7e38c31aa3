/*
 * Keeps the workbench's sign-in state against a Keycloak server. Credentials from the inner
 * FPasswordDialog are exchanged for an access token, and the token's payload supplies the user
 * name, expiry and grant list. The token is then written to a file in the user's home directory.
 * checkAutoLogin reads that file back through the same checkToken parsing, so a stored token
 * counts as a login; it runs on construction, when the toolbar item is attached, and at the start
 * of login and checkGrant. The toolbar item given to setToolItem shows the state by icon and
 * tooltip and opens the dialog when clicked.
 */
package de.jallefen.project.workbench.app;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.jallefen.app.FAppDb;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Base64.Decoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.keycloak.authorization.client.AuthzClient;
import org.keycloak.authorization.client.Configuration;
import org.keycloak.authorization.client.util.HttpResponseException;
import org.keycloak.representations.AccessTokenResponse;

/**
 * Auth handling
 */
public class FAuth {

  private final FLogger mLogger = FLoggerFactory.getLogger(getClass());
  private final Shell mShell;

  /**
   * Raw token string, set only after its payload has been parsed; it is the value written to the
   * token file.
   */
  private String mToken;
  private String mUserName;
  /**
   * Expiry in seconds since the epoch, from the exp claim; it is multiplied by 1000 before it
   * becomes a Date, so exp 3600 shows as one hour past the epoch.
   */
  private long mTokenExpire = 0;
  /**
   * Set true once a token has been parsed from the file or from a sign-in; a failed credential
   * check sets it back to false.
   */
  private boolean mAuthenticated = false;
  /**
   * Roles from the token's workbench claim; null until a token is parsed, and also null when a
   * parsed token lacks that claim.
   */
  private ArrayList<String> mGrants;
  private ToolItem mAuthItem;
  private Image mImage;
  private Image mImage_denied;
  private Image mImage_access;
  private FAppDb AppDb;

  /**
   * Create the auth handler and try auto login from a stored token.
   * 
   * @param pShell
   * @param pAppDb
   */
  public FAuth(Shell pShell, FAppDb pAppDb) {
    mShell = pShell;
    AppDb = pAppDb;
    // Runs before any toolbar item is attached, so it only loads state from a stored token and
    // skips the tooltip update.
    checkAutoLogin();
  }

  /**
   * The sign-in server: the setting auth/server, by default the product's own.
   */
  private String getServer() {
    String tServer = AppDb.getSettings().property("auth", "server");
    // An empty setting falls back to the built-in address; both the token request and the dialog's
    // account link use this value.
    return tServer.isEmpty() ? "https://auth.example/auth" : tServer;
  }

  public void setToolItem(ToolItem pAuthItem) {
    mAuthItem = pAuthItem;
    // Icons load from paths relative to the working directory and stand for the unknown, granted
    // and denied states.
    mImage = new Image(mShell.getDisplay(), "data/images/icons/plugins/auth.png");
    mImage_denied = new Image(mShell.getDisplay(), "data/images/icons/plugins/auth_denied.png");
    mImage_access = new Image(mShell.getDisplay(), "data/images/icons/plugins/auth_access.png");

    mAuthItem.setImage(mImage);
    mAuthItem.setText("Login");
    mAuthItem.setToolTipText("NOT AUTHORIZED!");
    mAuthItem.addListener(SWT.Selection, new Listener() {
      public void handleEvent(final Event event) {
        final ToolItem item = (ToolItem) event.widget;
        final String string = item.getText();
        // Opens the login dialog only while the item's text reads Login, the text set just above.
        if (string.equals("Login")) {
          login();
        }
      }
    });
    // the item shows a stored token's login, which the constructor found before the item existed
    checkAutoLogin();
  }

  /**
   * enable auto login if a token is found in file system
   */
  private boolean checkAutoLogin() {
    mLogger.debug("checkAutoLogin()");

    // The token lives in the fixed file .wbaccesstoken in the home directory; without it the state
    // is left as it is and false is returned.
    if (new File(System.getProperty("user.home") + File.separator + ".wbaccesstoken").exists()) {
      try {
        String tToken = new String(
            Files.readAllBytes(Paths.get(System.getProperty("user.home") + File.separator + ".wbaccesstoken")));
        mLogger.debug("access token found");
        // checkToken parses the payload and writes the same token back to the file; any failure,
        // such as a missing claim, returns false and leaves mAuthenticated unchanged.
        checkToken(tToken);
      } catch (Exception tE) {
        mLogger.error("Exception while checkToken() ", tE);
        return false;
      }

      if (mAuthItem != null) {
        mAuthItem.setImage(mImage_access);
        // The tooltip lists user, expiry and grants, with the expiry formatted in one fixed time
        // zone rather than the local one.
        DateFormat tFormatter = new SimpleDateFormat("HH:mm:ss dd MMM yyyy z");
        tFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        mAuthItem.setToolTipText("AUTHORIZED as : " + mUserName + "\nEXPIRE : "
            + tFormatter.format(new Date(mTokenExpire * 1000)) + "\nGRANTS : " + mGrants);
      }
      // Reached only when checkToken returned without throwing.
      mAuthenticated = true;
      return true;
    } else {
      mLogger.debug("NO access token found");
    }
    return false;
  }

  /**
   * Check permitted roles
   * 
   * @param pGrant role as String
   * @return true if the grant exists in the stored or logged-in token
   */
  public boolean checkGrant(String pGrant) {
    // Reloads the stored token first, so the grants match the file's current contents.
    checkAutoLogin();

    if (pGrant == null) {
      return false;
    }

    // With no grants known the login dialog appears. The check returns false if the user cancels
    // or sign-in fails. It also returns false when a token without a workbench claim already
    // counts as authenticated, because login then skips the dialog.
    if (mGrants == null) {
      login();
      if (mGrants == null) {
        return false;
      }
    }

    // Exact, case-sensitive match: with grants [admin, user], "user" gives true and "User" gives
    // false.
    for (String tStr : mGrants) {
      if (tStr.equals(pGrant)) {
        return true;
      }
    }

    return false;
  }

  public boolean checkLogin() {
    // Returns the flag only; unlike checkGrant it does not reload the token file.
    return mAuthenticated;
  }

  /**
   * show the Login Dialog and perform login for the keycloak
   */
  public void login() {
    // A readable stored token sets mAuthenticated, so the dialog is skipped entirely.
    checkAutoLogin();
    if (!mAuthenticated) {
      FPasswordDialog tLogin = new FPasswordDialog(mShell);
      // Pre-fills the last known user name; this has to happen before open, because the dialog
      // copies the value into its text field when it builds its area.
      if (mUserName != null) {
        tLogin.setUser(mUserName);
      }
      // Cancel leaves all state unchanged; only OK sends the credentials.
      if (tLogin.open() == Window.OK) {
        checkCredentials(tLogin.getUser(), tLogin.getPassword());
      }
    }
  }

  /**
   * decode the token payload, read grants, user and expiry and store the token in the file system
   * 
   * @param pToken
   */
  public void checkToken(String pToken) {
    mLogger.debug("checkToken()");

    // A token is three base64url parts joined by dots (header, payload, signature), and the fields
    // come only from the payload. A string without a dot throws ArrayIndexOutOfBoundsException
    // here, and invalid base64 throws IllegalArgumentException, both before the try below.
    String[] tChunks = pToken.split("\\.");
    Decoder decoder = Base64.getUrlDecoder();

    new String(decoder.decode(tChunks[0]));
    String tPayload = new String(decoder.decode(tChunks[1]));

    try {
      ObjectMapper mapper = new ObjectMapper();
      @SuppressWarnings("unchecked")
      Map<Object, Object> tPayloadMap = mapper.readValue(tPayload, Map.class);
      // Jackson maps a JSON array to an ArrayList by default; a missing claim yields null, and
      // another type fails the cast inside the try.
      mGrants = (ArrayList<String>) tPayloadMap.get("workbench");
      mUserName = tPayloadMap.get("preferred_username").toString();
      mLogger.debug("Expire : {}", tPayloadMap.get("exp").toString());
      mTokenExpire = Long.parseLong(tPayloadMap.get("exp").toString());
    } catch (Exception tE) {
      mLogger.error("Exception while checkToken() ", tE);
      throw new IllegalArgumentException("no readable token payload", tE);
    }

    // Stored only after every claim has been read.
    mToken = pToken;

    try {
      // Write failures are only logged; the parsed values still hold for this session.
      Files.write(Paths.get(System.getProperty("user.home") + File.separator + ".wbaccesstoken"), mToken.getBytes());
    } catch (Exception tE) {
      mLogger.error("Exception while write Token to File System ", tE);
    }
  }

  /**
   * Perform Auth Check for given User on keycloak instance
   * 
   * @param pUser the username
   * @param pPass the password
   */
  public void checkCredentials(String pUser, String pPass) {
    // Client credentials handed to the Configuration under the key secret.
    Map<String, Object> clientSecret = new HashMap<String, Object>();
    clientSecret.put("secret", "CLIENT_SECRET_PLACEHOLDER");

    // Arguments are the server address, realm, client id and client credentials.
    Configuration authConfig =
        new Configuration(getServer(), "lantronix", "workbench", clientSecret, null);

    try {
      AuthzClient authClient = AuthzClient.create(authConfig);
      // Exchanges user name and password directly for a token; a rejected login arrives as
      // HttpResponseException.
      AccessTokenResponse tokenResponse = authClient.obtainAccessToken(pUser, pPass);
      // checkToken decodes and stores the token; a parse failure there lands in the generic catch
      // with the invalid-credentials message.
      checkToken(tokenResponse.getToken());
      if (mAuthItem != null) {
        mAuthItem.setImage(mImage_access);
        DateFormat tFormatter = new SimpleDateFormat("HH:mm:ss dd MMM yyyy z");
        tFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        mAuthItem.setToolTipText("AUTHORIZED as : " + mUserName + "\nEXPIRE : "
            + tFormatter.format(new Date(mTokenExpire * 1000)) + "\nGRANTS : " + mGrants);
      }
      mAuthenticated = true;
    } catch (HttpResponseException tEK) {
      String tErrorMsg = tEK.toString();
      // a reply without a JSON body has no error_description: the message names the status
      int tStart = tErrorMsg.indexOf("error_description");
      // Extracts the server's text: for a body ending
      // {"error":"invalid_grant","error_description":"Invalid user credentials"}, +20 skips the
      // 17-letter key and the three characters ":" to reach the text. The -1 drops the closing
      // quote, so the message becomes Invalid user credentials!
      tErrorMsg = (tStart < 0) ? tEK.getMessage()
          : tErrorMsg.substring(tStart + 20, tErrorMsg.lastIndexOf("}") - 1) + "!";
      final MessageBox box = new MessageBox(mShell, SWT.OK);
      box.setText("ERROR");
      box.setMessage(tErrorMsg);
      box.open();
      mLogger.error("Exception ", tEK);
      if (mAuthItem != null) {
        mAuthItem.setImage(mImage_denied);
      }
      // A failed attempt also drops an earlier authenticated state.
      mAuthenticated = false;
    } catch (Exception tE) {
      final MessageBox box = new MessageBox(mShell, SWT.OK);
      box.setText("ERROR");
      box.setMessage("invalid credentials! please try again!");
      box.open();
      mLogger.error("Exception ", tE);
      if (mAuthItem != null) {
        mAuthItem.setImage(mImage_denied);
      }
      mAuthenticated = false;
    }
  }

  /**
   * <code>FPasswordDialog</code>
   * <p>
   * This Dialog ask for user password and return result
   * <p>
   */
  public class FPasswordDialog extends Dialog {

    private Text txtUser;
    private Text txtPassword;
    /**
     * Mirrors of the text fields, kept current by modify listeners, so getUser and getPassword
     * still work after the dialog closes and its widgets are gone.
     */
    private String user = "";
    private String password = "";

    /**
     * Create the dialog.
     * 
     * @param parentShell
     */
    public FPasswordDialog(Shell parentShell) {
      super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
      newShell.setText("Please Enter your Credentials!");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      Composite container = (Composite) super.createDialogArea(parent);
      // Two columns, a label on the left and its field on the right; the rows below span both with
      // horizontalSpan 2.
      GridLayout layout = new GridLayout(2, false);
      layout.marginRight = 5;
      layout.marginLeft = 10;
      container.setLayout(layout);

      // User Name
      {
        Label lblUser = new Label(container, SWT.NONE);
        lblUser.setText("User:");

        txtUser = new Text(container, SWT.BORDER);
        txtUser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtUser.setText(user);

        txtUser.addModifyListener(e1 -> {
          Text textWidget = (Text) e1.getSource();
          user = textWidget.getText();

        });

      }

      // Password
      {
        Label lblPassword = new Label(container, SWT.NONE);
        final GridData gridDataPasswordLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gridDataPasswordLabel.horizontalIndent = 1;

        lblPassword.setLayoutData(gridDataPasswordLabel);
        lblPassword.setText("Password:");

        // SWT.PASSWORD masks the typed characters.
        txtPassword = new Text(container, SWT.BORDER | SWT.PASSWORD);
        txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        txtPassword.setText(password);

        txtPassword.addModifyListener(e1 -> {
          Text textWidget = (Text) e1.getSource();
          password = textWidget.getText();
        });
      }

      Label lResteOrCreate = new Label(container, SWT.NONE);
      GridData lGRResteOrCreate = new GridData(SWT.LEFT, SWT.CENTER, true, true);
      lGRResteOrCreate.horizontalSpan = 2;
      lResteOrCreate.setLayoutData(lGRResteOrCreate);
      lResteOrCreate.setText("If you forgot your password or need to create an account go to");

      try {
        // The account page sits under the sign-in server. A malformed server setting makes the URI
        // fail; that is logged, the link is left out, and the rest of the dialog still shows.
        URI tAUTH = new URI(getServer() + "/realms/lantronix/account/");
        Link link = new Link(container, SWT.NONE);
        GridData lLinkGD = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        lLinkGD.horizontalSpan = 2;
        link.setLayoutData(lLinkGD);
        link.setText("<a href=\"" + tAUTH.toString() + "\">" + tAUTH.toString() + "</a>");
        link.addListener(SWT.Selection, new Listener() {

          public void handleEvent(Event event) {
            // Without desktop support the click does nothing; browser launch failures are only
            // logged.
            if (Desktop.isDesktopSupported()) {
              try {
                Desktop.getDesktop().browse(tAUTH);
              } catch (Exception e) {
                mLogger.error("Exception ", e);
              }
            }
          }
        });

      } catch (Exception e) {
        mLogger.error("Exception ", e);
      }
      return container;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
      // Login is the default button, so Enter submits the credentials.
      createButton(parent, IDialogConstants.OK_ID, "Login", true);
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Point getInitialSize() {
      // Starting size in pixels: 450 wide, 200 high.
      return new Point(450, 200);
    }

    @Override
    protected void okPressed() {
      // Reads both fields once more before super.okPressed closes the dialog and disposes its
      // widgets.
      user = txtUser.getText();
      password = txtPassword.getText();
      super.okPressed();
    }

    public String getUser() {
      return user;
    }

    public void setUser(String user) {
      this.user = user;
    }

    public String getPassword() {
      return password;
    }

    public void setPassword(String password) {
      this.password = password;
    }
  }

}
