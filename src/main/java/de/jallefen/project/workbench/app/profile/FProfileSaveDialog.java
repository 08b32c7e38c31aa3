/*
 * Dialog that lets the user pick an existing start profile or type a new name, edit its
 * description and confirm saving. createDialogArea builds a two-column form with a combo, a
 * description box and a read-only notice, and wires one listener to them. createContents then sets
 * the titles, centres the shell and runs the first sync. updateProfileFromCombo and
 * updateProfileDescription both write into one FAppProfile, which getProfile hands back. Read-only
 * choices disable the OK button, so they cannot be confirmed.
 */
package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.project.workbench.util.FColors;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class FProfileSaveDialog extends TitleAreaDialog {
  protected Combo mComboProfile;
  protected StyledText mTxtDescription;

  /**
   * Snapshot of the manager's profiles, taken at construction. Combo entries are added in this
   * order, so a combo index is also an index into this list.
   */
  private final List<FAppProfile> mProfiles = FProfileManager.getInstance().getProfiles();
  /**
   * One output object, reused for every change of selection; callers of getProfile see its fields
   * as they were last written.
   */
  private final FAppProfile mSelectedProfile = new FAppProfile();
  private Label mReadonly;
  /**
   * The form's and the text box's backgrounds are saved so the box can look disabled for read-only
   * profiles and be restored afterwards.
   */
  private Color mTxtBackgroundParent;
  private Color mTxtBackgroundDefault;
  
  public FProfileSaveDialog(Shell pShell) {
    super(pShell);
  }

  @Override
  protected Control createContents(Composite pParent) {
    Control tContents = super.createContents(pParent);
    getShell().setText(FApp.App.getVersion().getName());
    setTitle("Save profile");
    setMessage("Save your current configuration as a start profile.", IMessageProvider.INFORMATION);

    getShell().pack();
    
    // With a 1920x1080 display and a 600x400 shell, the call below places the shell at (660, 340).
    Point tSize = getShell().getSize();
    Rectangle tScreen = getShell().getDisplay().getBounds();
    
    // center the dialog on the screen
    getShell().setBounds((tScreen.width - tSize.x) / 2, (tScreen.height - tSize.y) / 2, tSize.x, tSize.y);
    
    // Runs after super.createContents because it enables or disables the OK button, which exists
    // only once the button bar has been built after the dialog area.
    updateProfileFromCombo();
    
    return tContents;
  }

  @Override
  protected Control createDialogArea(Composite pParent) {
    GridLayout tGridLayout;
    GridData tGridData;
    
    Composite tArea = (Composite) super.createDialogArea(pParent);
        
    Composite tContent = new Composite(tArea, SWT.NONE);
    tGridLayout = new GridLayout(2, false);
    tGridLayout.horizontalSpacing = 0;
    tGridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
    tContent.setLayout(tGridLayout);
    tContent.setLayoutData(tGridData);
    
    tGridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
    tGridData.horizontalIndent = 20;
    
    new Label(tContent, SWT.FLAT).setText("Profiles");
    mComboProfile = new Combo(tContent, SWT.DROP_DOWN | SWT.FLAT);
    mComboProfile.setLayoutData(tGridData);
    
    for (FAppProfile tProfile : mProfiles) {
      mComboProfile.add(tProfile.getShortDescription());
    }
    
    // Preselects the profile in use, matched by short description. If none matches, the first
    // entry is taken; on an empty list, SWT ignores select(0) and nothing is selected.
    int tIndex = mComboProfile.indexOf(FApp.AppDb.getProfile().getShortDescription());
    mComboProfile.select((tIndex >= 0) ? tIndex : 0);
    
    // The description label spans two rows, so the read-only notice that follows lands in the
    // second column under the text box.
    GridData tG = new GridData(SWT.LEFT, SWT.TOP, true, true);
    tG.verticalSpan = 2;
    
    Label tLblDesc = new Label(tContent, SWT.FLAT);
    tLblDesc.setText("Description");
    tLblDesc.setLayoutData(tG);
    mTxtDescription = new StyledText(tContent, SWT.MULTI | SWT.BORDER | SWT.FLAT);
    mTxtDescription.setWordWrap(true);
    
    // size the description field to roughly 50 characters by 4 lines
    GC gc = new GC(mTxtDescription);
    FontMetrics fm = gc.getFontMetrics();
    int width = 50 * fm.getAverageCharWidth();
    int height = 4 * fm.getHeight();
    gc.dispose();
    
    // For example, an average character width of 7 pixels and a line height of 15 give hints of
    // 350 by 60 pixels.
    tGridData = new GridData(SWT.FILL, SWT.TOP, true, true);
    tGridData.heightHint = height;
    tGridData.widthHint = width;
    tGridData.horizontalIndent = 20;
    
    mTxtDescription.setLayoutData(tGridData);
    
    mTxtBackgroundDefault = mTxtDescription.getBackground();
    mTxtBackgroundParent = tContent.getBackground();
    
    mReadonly = new Label(tContent, SWT.FLAT);
    mReadonly.setText("");
    
    tGridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
    tGridData.horizontalIndent = 20;
    mReadonly.setLayoutData(tGridData);
    
    // Typing into the combo can name a new profile, so key and modify events recheck the selection
    // as well as Selection does.
    Listener tListener = new Listener() {
      @Override
      public void handleEvent(Event pEvent) {
        switch (pEvent.type) {
          case SWT.KeyUp: {
            if (pEvent.widget.equals(mComboProfile)) {
              updateProfileFromCombo();
            } else if (pEvent.widget.equals(mTxtDescription)) {
              updateProfileDescription();
            }
            break;
          }
          case SWT.Selection: {
            if (pEvent.widget.equals(mComboProfile)) {
              updateProfileFromCombo();
            }
            
            break;
          }
          case SWT.Modify: {
            if (pEvent.widget.equals(mComboProfile)) {
              updateProfileFromCombo();
            }
            break;
          }
        }
      }
    };
    
    mComboProfile.addListener(SWT.Selection, tListener);
    mComboProfile.addListener(SWT.Modify, tListener);
    mComboProfile.addListener(SWT.KeyUp, tListener);
    mTxtDescription.addListener(SWT.KeyUp, tListener);
    
    return tArea;
  }
  
  protected void updateProfileFromCombo() {
    long tId = System.currentTimeMillis();
    
    // When the combo reports no selection index, the typed text is matched against the short
    // descriptions instead; a list index wins whenever there is one.
    int tIndex1 = mComboProfile.getSelectionIndex();
    int tIndex2 = -1;
    for (int i = 0; i < mProfiles.size(); i++) {
      if (mProfiles.get(i).getShortDescription().equals(mComboProfile.getText())) {
        tIndex2 = i;
        break;
      }
    }
    
    // tProfile is null only when the text names no known profile, and that case is treated as a
    // new profile.
    FAppProfile tProfile = (tIndex1 != -1) ? mProfiles.get(tIndex1) : ((tIndex2 != -1) ? mProfiles.get(tIndex2) : null);
    
    boolean tReadonly = ((tProfile != null) && (tProfile.getReadonly() > 0));
    
    // readonly or new profiles are saved as a new user profile
    mSelectedProfile.setId(((!tReadonly) && (tProfile != null)) ? tProfile.getId() : Long.toString(tId));
    mSelectedProfile.setPath(((!tReadonly) && (tProfile != null)) ? tProfile.getPath() : "user_app");
    // With a clock value of 12345, a new or read-only profile gets id "12345", path "user_app" and
    // file "12345.xml".
    mSelectedProfile.setFile(((!tReadonly) && (tProfile != null)) ? tProfile.getFile() : (tId + ".xml"));
    mSelectedProfile.setShortDescription((tProfile != null) ? tProfile.getShortDescription() : mComboProfile.getText());
    // A new name keeps whatever is already in the description box; the null check covers a call
    // made before the box exists.
    mSelectedProfile.setLongDescription((tProfile != null) ? tProfile.getLongDescription() : ((mTxtDescription != null) ? mTxtDescription.getText() : ""));
    mSelectedProfile.setReadonly(0);
    
    // Overwrites the box on every combo change, so typing a name that matches a known profile
    // replaces the edited text with that profile's description.
    mTxtDescription.setText(mSelectedProfile.getLongDescription());
    mTxtDescription.setEnabled(!tReadonly);
    mTxtDescription.setEditable(!tReadonly);
    mTxtDescription.setBackground((tReadonly) ? mTxtBackgroundParent : mTxtBackgroundDefault);
    
    mReadonly.setText((tReadonly) ? "This profile is readonly." : "");
    mReadonly.setForeground((tReadonly) ? FColors.RED : FColors.BLACK);
    
    // Choosing a writable profile again re-enables OK.
    getButton(IDialogConstants.OK_ID).setEnabled(!tReadonly);
  }
  
  protected void updateProfileDescription() {
    // Runs after each key release in the description box, so mSelectedProfile follows the text as
    // typed; the text is also written to standard output.
    mSelectedProfile.setLongDescription(mTxtDescription.getText());
    System.out.println(mSelectedProfile.getLongDescription());
  }
  
  /**
   * Returns the live object, not a copy; read it after the dialog closes to get the final choice.
   */
  public synchronized FAppProfile getProfile() {
    return mSelectedProfile;
  }
}
