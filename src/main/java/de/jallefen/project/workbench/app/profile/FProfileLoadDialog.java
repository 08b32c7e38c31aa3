/*
 * Shows a start-up dialog for picking one of the profiles returned by FProfileManager.getProfiles.
 * createDialogArea fills a read-only combo from mProfiles in list order, so a combo index is also
 * an index into mProfiles. updateProfile uses that index to set mSelectedProfile and show the
 * profile's long description. buttonPressed either records the choice as last used and saves the
 * settings (OK) or clears it, and getProfile hands the result to the caller once open returns.
 */
package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtApp;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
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

/**
 * Profile dialog for choosing a start profile. The dialog offers a choice
 * between the known profiles.
 */
public class FProfileLoadDialog extends TitleAreaDialog {

    /**
     * List of possible profiles.
     */
    private final List<FAppProfile> mProfiles = FProfileManager.getInstance().getProfiles();

    /**
     * Combo box with a list of possible profiles.
     */
    protected Combo mComboProfile;

    /**
     * Text field with a description of choosen profile.
     */
    private StyledText mTxtDescription;

    /**
     * Currently selected profile.
     */
    private FAppProfile mSelectedProfile;

    /**
     * Creates instance of the profile dialog.
     *
     * @param pShell
     *            window manager shell.
     */
    public FProfileLoadDialog(Shell pShell) {
        super(pShell);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createContents(Composite pParent) {
        Control tContents = super.createContents(pParent);
        // These calls must follow super.createContents, which builds the shell and the title area
        // they write to.
        getShell().setText(FApp.App.getVersion().getName());
        setTitle("Load profile");
        setMessage("Please choose a desired start profile.", IMessageProvider.INFORMATION);
        getShell().pack();
        Point tSize = getShell().getSize();
        Rectangle tScreen = ((FSwtApp) FApp.App).getMonitor().getBounds();
        // The packed shell is centred on the application's monitor, with the monitor origin added.
        // For example, bounds (1920, 0, 1920, 1080) and a 600x400 shell give position (2580, 340).
        getShell().setBounds(tScreen.x + (tScreen.width - tSize.x) / 2,
                tScreen.y + (tScreen.height - tSize.y) / 2, tSize.x, tSize.y);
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
        tGridLayout.horizontalSpacing = 20;
        tGridLayout.verticalSpacing = 8;
        GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tContent.setLayout(tGridLayout);
        tContent.setLayoutData(tGridData);
        new Label(tContent, SWT.FLAT).setText("Profiles");
        mComboProfile = new Combo(tContent, SWT.FLAT | SWT.READ_ONLY);
        mComboProfile.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
        // Entries are added in mProfiles order, and updateProfile relies on this to turn a combo
        // index back into a profile.
        for (FAppProfile tProfile : mProfiles) {
            mComboProfile.add(tProfile.getShortDescription());
        }
        FAppProfile tProfile = FProfileManager.getInstance().getActiveProfile();
        // The active profile is found by its short description. With no active profile, or no
        // match (indexOf gives -1), the first entry is selected. Duplicate descriptions resolve to
        // the first.
        int tIndex = tProfile != null ? mComboProfile.indexOf(tProfile.getShortDescription()) : 0;
        mComboProfile.select(tIndex >= 0 ? tIndex : 0);
        // This empty label fills the first grid column so the description sits under the combo in
        // the second.
        Label tLblDesc = new Label(tContent, SWT.FLAT);
        tLblDesc.setText("");
        tLblDesc.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));
        mTxtDescription = new StyledText(tContent, SWT.FLAT | SWT.MULTI);
        mTxtDescription.setWordWrap(true);
        mTxtDescription.setEditable(false);
        // Disabled, not editable and painted with the parent background, the description reads as
        // plain text.
        mTxtDescription.setEnabled(false);
        mTxtDescription.setBackground(tContent.getBackground());
        // The size hint uses the widget's font, about 50 average characters by 5 lines. The GC is
        // disposed at once because it holds a native resource.
        GC gc = new GC(mTxtDescription);
        FontMetrics fm = gc.getFontMetrics();
        int width = 50 * fm.getAverageCharWidth();
        int height = 5 * fm.getHeight();
        gc.dispose();
        tGridData = new GridData(SWT.FILL, SWT.TOP, true, true);
        tGridData.heightHint = height;
        tGridData.widthHint = width;
        mTxtDescription.setLayoutData(tGridData);
        Listener tListener = new Listener() {
            @Override
            public void handleEvent(final Event pEvent) {
                switch (pEvent.type) {
                case SWT.Selection:
                    if (pEvent.widget.equals(mComboProfile)) {
                        updateProfile();
                    }
                }
            }
        };
        mComboProfile.addListener(SWT.Selection, tListener);
        // This first call shows the initial selection before the user changes anything.
        updateProfile();
        return tArea;
    }

    protected void updateProfile() {
        mSelectedProfile = mProfiles.get(mComboProfile.getSelectionIndex());
        String tDescription = mSelectedProfile.getLongDescription();
        // An empty long description is replaced by a fixed notice.
        mTxtDescription.setText(tDescription.length() > 0 ? tDescription
                : "Description is not available.");
        getShell().pack();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void buttonPressed(int pId) {
        // Any button but OK clears the choice, so getProfile returns null and
        // FProfileManager.loadProfile returns false.
        if (pId != Window.OK) {
            mSelectedProfile = null;
        } else {
            // On OK the choice is stored as the last-used profile before the settings are saved,
            // so getLastUsedProfile can find it later.
            FProfileManager.getInstance().setLastUsedProfile(mSelectedProfile);
            FApp.AppDb.save(FAppDb.SETTINGS);
        }
        // This comes last because it sets the return code and closes the dialog, so the state
        // above is settled before open returns.
        super.buttonPressed(pId);
    }

    /**
     * Returns selected profile.
     *
     * @return selected profile or null if none was selected.
     */
    public synchronized FAppProfile getProfile() {
        return mSelectedProfile;
    }

    /**
     * Selects a profile.
     *
     * @param pProfile
     *            a profile.
     */
    public synchronized void setProfile(FAppProfile pProfile) {
        mSelectedProfile = pProfile;
    }
}
