/*
 * Shows a dialog for inspecting and editing the profiles returned by FProfileManager.getProfiles.
 * A list on the left mirrors mProfiles in the same order. Picking an entry runs
 * updateProfileFromCombo, which makes that profile mSelectedProfile and loads its description and
 * flags into the widgets on the right. Description and read-only edits are written at once through
 * the profile's save(). The default and quick-start boxes change the application settings, which
 * buttonPressed saves only on OK.
 */
package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Profile dialog for managing of known profiles.
 */
public class FProfileManagerDialog extends TitleAreaDialog {

    /** Logger. */
    FLogger mLogger = FLoggerFactory.getLogger(getClass());

    /**
     * List of possible profiles.
     */
    private final List<FAppProfile> mProfiles = FProfileManager.getInstance()
            .getProfiles();

    /** Currently selected profile. */
    private FAppProfile mSelectedProfile;

    /**
     * List widget with the possible profiles.
     */
    private org.eclipse.swt.widgets.List mList;

    /**
     * Text field with a description of choosen profile.
     */
    private StyledText mTxtDescription;

    /**
     * Button flag indicating permenant read only protection.
     */
    private Button mBtnReadonly;

    /**
     * Button for setting as default profile.
     */
    private Button mBtnDefaultProfile;

    /**
     * Button for setting as quick start profile.
     */
    private Button mBtnAutostart;

    /**
     * Background color of the parent composite.
     */
    private Color mTxtBackgroundParent;

    /**
     * Default background color of the profile description text field.
     */
    private Color mTxtBackgroundDefault;

    /**
     * Creates instance of the profile manager dialog.
     *
     * @param pShell
     *            window manager shell.
     */
    protected FProfileManagerDialog(Shell pShell) {
        super(pShell);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createContents(Composite pParent) {
        Control tContents = super.createContents(pParent);
        getShell().setText(FApp.App.getVersion().getName());
        setTitle("Manage profiles");
        setMessage("Manage your personal profiles.", IMessageProvider.INFORMATION);
        getShell().pack();
        Point tSize = getShell().getSize();
        // This centres on the whole display's bounds without adding an origin. For example, a
        // 1920x1080 display and a 500x300 shell give position (710, 390).
        Rectangle tScreen = getShell().getDisplay().getBounds();
        getShell().setBounds((tScreen.width - tSize.x) / 2,
                (tScreen.height - tSize.y) / 2, tSize.x, tSize.y);
        // This must follow super.createContents, which has built the widgets in createDialogArea.
        // It fills them from the list selection made there.
        updateProfileFromCombo();
        return tContents;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(Composite pParent) {
        Composite tArea = (Composite) super.createDialogArea(pParent);
        Composite tContent = new Composite(tArea, SWT.NONE);
        GridLayout tGridLayout = new GridLayout(2, false);
        tGridLayout.marginTop = 2;
        tGridLayout.marginWidth = 0;
        tGridLayout.marginHeight = 0;
        tGridLayout.horizontalSpacing = 10;
        tGridLayout.verticalSpacing = 8;
        GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tContent.setLayout(tGridLayout);
        tContent.setLayoutData(tGridData);
        // The left column holds the profile list, sized to about 30 average characters by 15 lines
        // of the list's font.
        Composite tComposite = new Composite(tContent, SWT.FLAT);
        tGridData = new GridData(SWT.LEFT, SWT.TOP, false, true);
        tComposite.setLayoutData(tGridData);
        tComposite.setLayout(new GridLayout());
        mList = new org.eclipse.swt.widgets.List(tComposite, SWT.FLAT | SWT.BORDER | SWT.V_SCROLL);
        GC gc = new GC(mList);
        FontMetrics fm = gc.getFontMetrics();
        int width = 30 * fm.getAverageCharWidth();
        int height = 15 * fm.getHeight();
        gc.dispose();
        tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tGridData.heightHint = height;
        tGridData.widthHint = width;
        mList.setLayoutData(tGridData);
        // List entries follow mProfiles order, and updateProfileFromCombo relies on this to map a
        // selection index back to a profile.
        for (FAppProfile tProfile : mProfiles) {
            mList.add(tProfile.getShortDescription());
        }
        FAppProfile tProfile = FProfileManager.getInstance().getActiveProfile();
        // The active profile is matched by short description. No active profile, or no match (-1),
        // selects the first entry, and duplicate descriptions resolve to the first.
        int tIndex = tProfile != null ? mList.indexOf(tProfile.getShortDescription())
                : 0;
        mList.select(tIndex >= 0 ? tIndex : 0);

        // The right column holds the description field with the three check boxes stacked below
        // it.
        tComposite = new Composite(tContent, SWT.FLAT);
        tGridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
        tComposite.setLayoutData(tGridData);
        tComposite.setLayout(new GridLayout());
        mTxtDescription = new StyledText(tComposite,
                SWT.FLAT | SWT.BORDER | SWT.MULTI);
        mTxtDescription.setWordWrap(true);
        gc = new GC(mTxtDescription);
        fm = gc.getFontMetrics();
        width = 50 * fm.getAverageCharWidth();
        height = 4 * fm.getHeight();
        gc.dispose();
        tGridData = new GridData(SWT.FILL, SWT.TOP, true, true);
        tGridData.heightHint = height;
        tGridData.widthHint = width;
        mTxtDescription.setLayoutData(tGridData);
        // Both colours are kept so updateProfileFromCombo can switch the field between an input
        // look and a flat, parent-coloured look for each profile.
        mTxtBackgroundDefault = mTxtDescription.getBackground();
        mTxtBackgroundParent = tContent.getBackground();

        mBtnReadonly = new Button(tComposite, SWT.CHECK);
        mBtnReadonly.setText("Mark as read only");
        tGridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
        mBtnReadonly.setLayoutData(tGridData);

        mBtnDefaultProfile = new Button(tComposite, SWT.CHECK);
        mBtnDefaultProfile.setText("Show as default profile");
        tGridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
        mBtnDefaultProfile.setLayoutData(tGridData);

        mBtnAutostart = new Button(tComposite, SWT.CHECK);
        mBtnAutostart.setText("Use as quick start profile");
        tGridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
        mBtnAutostart.setLayoutData(tGridData);

        // One listener serves all five widgets, telling them apart by the event's widget. A KeyUp
        // on the description saves it on every key release.
        Listener tListener = new Listener() {
            @Override
            public void handleEvent(final Event pEvent) {
                switch (pEvent.type) {
                case SWT.Selection:
                    if (pEvent.widget.equals(mList)) {
                        updateProfileFromCombo();
                    } else if (pEvent.widget.equals(mBtnReadonly)) {
                        updateReadonly();
                    } else if (pEvent.widget.equals(mBtnDefaultProfile)) {
                        updateDefaultProfile();
                    } else if (pEvent.widget.equals(mBtnAutostart)) {
                        updateAutostartDefault();
                    }
                    break;
                case SWT.KeyUp:
                    if (pEvent.widget.equals(mTxtDescription)) {
                        updateProfileDescription();
                    }
                    break;
                }
            }
        };
        mList.addListener(SWT.Selection, tListener);
        mBtnReadonly.addListener(SWT.Selection, tListener);
        mBtnDefaultProfile.addListener(SWT.Selection, tListener);
        mBtnAutostart.addListener(SWT.Selection, tListener);
        mTxtDescription.addListener(SWT.KeyUp, tListener);
        return tArea;
    }

    /**
     * mSelectedProfile is the listed profile as it was read, so edits are saved with its views.
     */
    protected void updateProfileFromCombo() {
        FAppProfile tProfile = mProfiles.get(mList.getSelectionIndex());
        String tDescription = tProfile.getLongDescription();
        // Read-only is a level. At 0 everything is editable. At 1 the box is ticked, but the box
        // and the description stay editable. At 2 or more the box is ticked and disabled, and the
        // description is disabled and takes the parent background, so such a level can't be
        // cleared here.
        int tReadonly = tProfile.getReadonly();
        // A profile counts as default when its id equals the id from getDefaultProfile. That
        // method falls back to the wizard-mode file when the settings hold no default.
        boolean tDefault =
                FProfileManager.getInstance().getDefaultProfile() != null &&
                tProfile.getId().equals(FProfileManager.getInstance().getDefaultProfile().getId());
        mSelectedProfile = tProfile;
        mBtnReadonly.setSelection(tReadonly > 0);
        mBtnReadonly.setEnabled(tReadonly < 2);
        mBtnDefaultProfile.setSelection(tDefault);
        // The quick-start box shows one global settings flag, so it looks the same for every
        // entry.
        mBtnAutostart.setSelection(FProfileManager.getInstance().useAutoload());
        mTxtDescription.setText(tDescription != null ? tDescription : "");
        mTxtDescription.setEnabled(tReadonly <= 1);
        mTxtDescription.setEditable(tReadonly <= 1);
        mTxtDescription.setBackground(
                tReadonly > 1 ? mTxtBackgroundParent : mTxtBackgroundDefault);
    }

    protected void deleteProfile() {
    }

    /**
     * This runs on each key release, so the profile is saved with the full text once per
     * keystroke.
     */
    protected void updateProfileDescription() {
        mSelectedProfile.setLongDescription(mTxtDescription.getText());
        mSelectedProfile.save();
    }

    /**
     * Only 0 or 1 is written here. Levels above 1 are never changed because the box is disabled
     * for them.
     */
    protected void updateReadonly() {
        mSelectedProfile.setReadonly(mBtnReadonly.getSelection() ? 1 : 0);
        mSelectedProfile.save();
    }

    /**
     * Clearing the box removes the stored default path and file, so getDefaultProfile falls back
     * to the wizard-mode profile.
     */
    protected void updateDefaultProfile() {
        FProfileManager.getInstance().setDefaultProfile(
                mBtnDefaultProfile.getSelection() ? mSelectedProfile : null);
    }

    protected void updateAutostartDefault() {
        // A ticked box also makes the selected profile the default, the one quick start loads.
        FProfileManager.getInstance().useAutoload(mBtnAutostart.getSelection());
        if (mBtnAutostart.getSelection()) {
            // Setting a selection from code fires no Selection event in SWT, so
            // updateDefaultProfile is called directly to store the default.
            mBtnDefaultProfile.setSelection(true);
            updateDefaultProfile();
        }
    }

    /**
     * Returns selected profile.
     *
     * @return selected profile.
     */
    public synchronized FAppProfile getProfile() {
        return mSelectedProfile;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void buttonPressed(int pId) {
        // Default and quick-start choices live in the settings and are saved only here on OK.
        // Profile edits were already saved as they were made.
        if (pId == Window.OK) {
            FApp.AppDb.save(FAppDb.SETTINGS);
        }
        super.buttonPressed(pId);
    }

}
