package de.jallefen.plugins.wizard;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.jallefen.app.FApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.plugins.wizard.pages.EWizardPageId;
import de.jallefen.plugins.wizard.pages.WizardPage;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.widgets.FSimpleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The setup wizard: the pages that data/wizard/wizard.json lists ("pages", each with "id",
 * "buttons", "headline" and "description"; the first one starts) are built one at a time in the
 * content pane. Back, Next, Cancel and Finish are enabled as the shown page's "buttons" name them,
 * and ask the page (onPrevious; onNext and getNextPage; onCancel; canFinish) before they move on
 * or close the wizard. The whole JSON is the wizard data that all pages share.
 */
public class FWizardView extends FSimpleView {

    private final FLogger mLogger = FLoggerFactory.getLogger(FWizardView.class);

    // set by createContents, which runs in the base constructor: no initial values here
    private Composite mContentPane;
    private Button mBack;
    private Button mNext;
    private Button mCancel;
    private Button mFinish;

    private JsonNode mWizardData;

    /**
     * A page is built once and shown again when the wizard comes back to it, so it keeps what was
     * chosen on it.
     */
    private final Map<EWizardPageId, WizardPage> mPages = new EnumMap<>(EWizardPageId.class);

    /**
     * Ids of the pages left through Next, the latest on top. Back pops from here.
     */
    private final Deque<EWizardPageId> mHistory = new ArrayDeque<>();

    /**
     * The page now shown. It stays null until the first showPage.
     */
    private WizardPage mPage;

    public FWizardView(final FControl pControl, final FNode pSaved) {
        super(pControl, pSaved, SWT.RESIZE | SWT.CLOSE | SWT.MAX | SWT.MIN | SWT.TITLE);

        setText("Setup wizard");

        // Only a new view records the plugin and the action name. The saved node keeps them for
        // later loads.
        if (pSaved == null) {
            getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
            getConfigNode().putProperty("create", "wizard_show");
        }
        // Only a view without a saved width gets the default size of 800 x 600.
        if (getConfigNode().property("width").isEmpty()) {
            setSize(800, 600);
        }

        try {
            // getPath("data") is joined directly with "wizard", so that path is expected to end
            // with a separator.
            mWizardData = new ObjectMapper().readTree(new File(FApp.App.getPath("data") + "wizard" + File.separator + "wizard.json"));
            // The first entry of "pages" starts the wizard. Its id must be an EWizardPageId name,
            // or valueOf throws IllegalArgumentException.
            showPage(EWizardPageId.valueOf(mWizardData.get("pages").get(0).get("id").asText()));
        } catch (IOException e) {
            // On a read error no page is shown and mWizardData stays null.
            mLogger.error("Cannot read the wizard data", e);
        }
    }

    @Override
    protected void createContents() {
        // One column with three rows: the content pane, the separator and the button bar.
        setLayout(new GridLayout(1, false));

        GridLayout tContentLayout = new GridLayout(1, false);
        tContentLayout.marginWidth = 20;
        tContentLayout.marginHeight = 10;
        mContentPane = new Composite(this, SWT.NONE);
        mContentPane.setLayout(tContentLayout);
        mContentPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mContentPane.setBackground(FColors.WHITE);

        new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Composite tButtons = new Composite(this, SWT.NONE);
        // Four equal columns keep the four buttons the same width.
        tButtons.setLayout(new GridLayout(4, true));
        // The button bar sits at the right end and takes only the width it needs.
        tButtons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        mBack = createButton(tButtons, "Back");
        mNext = createButton(tButtons, "Next");
        mCancel = createButton(tButtons, "Cancel");
        mFinish = createButton(tButtons, "Finish");

        mBack.addListener(SWT.Selection, e -> back());
        mNext.addListener(SWT.Selection, e -> next());
        mCancel.addListener(SWT.Selection, e -> {
            // The page may refuse the cancel. The wizard only closes on true.
            if (mPage.onCancel()) {
                close();
            }
        });
        mFinish.addListener(SWT.Selection, e -> {
            // The wizard only closes once the page agrees to finish.
            if (mPage.canFinish()) {
                close();
            }
        });
    }

    private static Button createButton(final Composite pParent, final String pText) {
        Button tButton = new Button(pParent, SWT.PUSH);
        tButton.setText(pText);
        tButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return tButton;
    }

    public Composite getContentPane() {
        return mContentPane;
    }

    /**
     * Hides the shown page and shows the page pId.
     */
    void showPage(final EWizardPageId pId) {
        // The old page is hidden and disposed before the next one is shown. Its object stays in
        // mPages for a later visit.
        if (mPage != null) {
            mPage.hide(this);
            mPage.dispose();
        }
        mPage = mPages.get(pId);
        if (mPage == null) {
            mPage = createPage(pId);
            mPages.put(pId, mPage);
        }
        mPage.show(this);

        // Back needs both a "back" entry and a page to return to, so the first page never enables
        // it.
        mBack.setEnabled((getButton("back") != null) && !mHistory.isEmpty());
        // Next needs a "next" entry with a target. A plain "next" entry leaves it disabled, since
        // next() casts that entry to WizardTargetButton.
        mNext.setEnabled(getButton("next") instanceof WizardTargetButton);
        // Cancel and Finish only need an entry of their type.
        mCancel.setEnabled(getButton("cancel") != null);
        mFinish.setEnabled(getButton("finish") != null);
    }

    /**
     * Builds the page of class pId.getPageClass() from its entry in "pages".
     */
    private WizardPage createPage(final EWizardPageId pId) {
        // Entries are matched by comparing "id" with the enum name, case-sensitive. The first
        // match wins.
        for (JsonNode tPageData : mWizardData.get("pages")) {
            if (tPageData.get("id").asText().equals(pId.name())) {
                try {
                    // The page class needs a public constructor taking the page entry and then the
                    // whole wizard data.
                    return pId.getPageClass().getConstructor(JsonNode.class, JsonNode.class).newInstance(tPageData, mWizardData);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot build the wizard page " + pId, e);
                }
            }
        }
        // Reached when no entry in "pages" has this id.
        throw new IllegalArgumentException("No wizard page " + pId + " in the wizard data");
    }

    /**
     * @return the shown page's button of the type, or null if the page offers none
     */
    private WizardBaseButton getButton(final String pType) {
        // If a page lists a type twice, the first entry is used.
        for (WizardBaseButton tButton : mPage.getWizardButtons()) {
            if (pType.equals(tButton.getType())) {
                return tButton;
            }
        }
        return null;
    }

    private void next() {
        try {
            // The page may veto leaving. In that case nothing changes.
            if (!mPage.onNext()) {
                return;
            }
        } catch (IOException e) {
            // A failing onNext is logged and the wizard stays on the page.
            mLogger.error("Page " + mPage.getId() + " cannot go on", e);
            return;
        }
        // The page chooses the next id, given its "next" entry.
        EWizardPageId tNext = mPage.getNextPage((WizardTargetButton) getButton("next"));
        // The id is pushed only after onNext agreed, so a vetoed Next leaves the history as it
        // was.
        mHistory.push(mPage.getId());
        showPage(tNext);
    }

    private void back() {
        if (mPage.onPrevious()) {
            // Back is only enabled with a non-empty history, so pop has an id to return.
            showPage(mHistory.pop());
        }
    }

    /**
     * The shown page releases its resources with the wizard.
     */
    @Override
    public void widgetDisposed(final DisposeEvent pEvent) {
        // Only the shown page is disposed here. Earlier pages were disposed when they were hidden.
        super.widgetDisposed(pEvent);
        if (mPage != null) {
            mPage.dispose();
        }
    }
}
