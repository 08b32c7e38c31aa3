/*
 * Base class for wizard pages built from JSON. The page node supplies the page id, headline,
 * description and button list, and the wizard node supplies shared layout values under "defaults".
 * The constructor stores both nodes, turns "id" into an EWizardPageId and converts "buttons" into
 * WizardBaseButton objects. createControls then builds a pane with a headline, a description and
 * an empty content pane, which subclasses fill through getmContentPane. dispose releases the fonts
 * that createControls made, and the navigation hooks accept by default.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.wizard.WizardBaseButton;
import de.jallefen.plugins.wizard.WizardTargetButton;
import de.jallefen.view.widgets.HtmlStyledText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractWizardPage implements WizardPage {

    /**
     * Keyed to the runtime class, so messages from a subclass carry the subclass name.
     */
    private final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());

    /**
     * Created in createControls from the "headline1FontSize" default; this page owns it and
     * dispose releases it.
     */
    protected Font mHeadline1Font;

    protected Font mHeadline2Font;
    protected Font spaceFont;

    private final EWizardPageId pageId;

    /**
     * Package-private, so page classes in this package can read the shared wizard node directly;
     * createControls takes its "defaults" from here.
     */
    JsonNode wizardData;

    /**
     * Holds this page's own JSON node; its "id", "buttons", "headline" and "description" entries
     * are read by the constructor and createControls.
     */
    JsonNode pageData;

    private Composite mWizardPane;

    private Composite mContentPane;

    private List<WizardBaseButton> mButtonInfoObjects;

    /**
     * The order matters: pageData must be set before createButtonInfoObjects reads it. The "id"
     * text must match an enum constant name exactly, for example "WELCOME", or valueOf throws
     * IllegalArgumentException.
     */
    public AbstractWizardPage(final JsonNode pPageData, final JsonNode pWizardData) {
        this.setPageData(pPageData);
        this.setWizardData(pWizardData);

        this.pageId = EWizardPageId.valueOf(pPageData.get("id").asText());

        // This runs from the superclass constructor, so an override in a subclass runs before that
        // subclass's own fields are initialised.
        this.createButtonInfoObjects();
    }

    @Override
    public EWizardPageId getId() {
        return this.pageId;
    }

    /**
     * Builds a new list on each call, so calling it again replaces the buttons rather than adding
     * to them. Jackson maps each element of the "buttons" array onto a WizardBaseButton.
     */
    protected void createButtonInfoObjects () {
        this.mButtonInfoObjects = new ArrayList<WizardBaseButton>();
        final JsonNode tButtonsNode = this.pageData.get("buttons");
        final ObjectMapper tObjectMapper = new ObjectMapper();
        final List<WizardBaseButton> tButtons = tObjectMapper.convertValue(tButtonsNode, new TypeReference<List<WizardBaseButton>>() {});

        tButtons.forEach((buttonInfo) -> {
            this.mButtonInfoObjects.add(buttonInfo);
        });
    }

    @Override
    public void createControls(final Composite pParent) {
        // "defaults" must contain topContentMargin, verticalHeadlineSpacing, headline1FontSize and
        // headline2FontSize, because each one is read with get(...).asInt().
        final JsonNode tDefaults = this.wizardData.get("defaults");

        GridLayout tLayout = new GridLayout();
        tLayout.marginWidth = 0;
        tLayout.marginTop = tDefaults.get("topContentMargin").asInt();

        // This one value is used both as the grid's row spacing and, below, as an extra indent
        // above the description. The gap under the headline is therefore twice the value: 8 gives
        // 16 pixels.
        final int tVerticalHeadlineSpacing = tDefaults.get("verticalHeadlineSpacing").asInt();
        tLayout.verticalSpacing = tVerticalHeadlineSpacing;

        GridData tGridData = new GridData(SWT.FILL,
                                          SWT.FILL,
                                          true,
                                          true);

        // The fill-and-grab GridData only takes effect when pParent is laid out by a GridLayout.
        this.mWizardPane = new Composite(pParent, SWT.NONE);
        this.mWizardPane.setLayout(tLayout);
        this.mWizardPane.setLayoutData(tGridData);
        this.mWizardPane.setBackground(pParent.getBackground());

        HtmlStyledText tHeadline = new HtmlStyledText(this.mWizardPane, SWT.NONE);
        tHeadline.setHtmlText(this.pageData.get("headline").asText());
        tHeadline.setLayoutData(new GridData(SWT.FILL,
                                             SWT.TOP,
                                             true,
                                             false));

        // Starts from the headline widget's current font and replaces only the height, which is in
        // points, so the face and style are kept.
        FontData tFontData = tHeadline.getFont().getFontData()[0];
        tFontData.setHeight(tDefaults.get("headline1FontSize").asInt());
        this.mHeadline1Font = new Font(pParent.getDisplay(), tFontData);
        tHeadline.setFont(this.mHeadline1Font);
        tHeadline.setBackground(pParent.getBackground());

        tGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        tGridData.verticalIndent = tVerticalHeadlineSpacing;

        HtmlStyledText tDescription = new HtmlStyledText(this.mWizardPane, SWT.WRAP);
        tDescription.setHtmlText(this.pageData.get("description").asText());
        tDescription.setLayoutData(tGridData);

        // Read from the headline again, which now carries headline1 font, so the description
        // shares its face and differs only in height.
        tFontData = tHeadline.getFont().getFontData()[0];
        tFontData.setHeight(tDefaults.get("headline2FontSize").asInt());
        this.mHeadline2Font = new Font(pParent.getDisplay(), tFontData);
        tDescription.setFont(this.mHeadline2Font);
        tDescription.setBackground(pParent.getBackground());

        // No side margins and 10 pixels above and below the subclass content.
        GridLayout tContentPaneLayout = new GridLayout();
        tContentPaneLayout.marginWidth = 0;
        tContentPaneLayout.marginHeight = 10;

        // Each page keeps its own content pane.
        this.mContentPane =  new Composite(this.mWizardPane, SWT.NONE);
        this.mContentPane.setLayout(tContentPaneLayout);
        // A default GridData neither grabs nor fills, so the content pane is sized by what the
        // subclass puts in it.
        this.mContentPane.setLayoutData(new GridData());
        this.mContentPane.setBackground(pParent.getBackground());
    }

    @Override
    public boolean onNext() throws IOException {
        return true;
    }

    @Override
    public boolean onPrevious() {
        return true;
    }

    @Override
    public boolean onCancel() {
        return true;
    }

    /**
     * @return  {@code true} if it's allowed to finish the wizard on the current page, otherwise
     *          {@code false}.
     */
    @Override
    public boolean canFinish() {
        return true;
    }

    @Override
    public void dispose() {
        this.mLogger.debug("disposing page ...");

        if ((this.mWizardPane != null)  &&  (! this.mWizardPane.isDisposed())) {
            final Color backgroundColor = this.mWizardPane.getBackground();

            if ((backgroundColor != null)  &&  (! backgroundColor.isDisposed())) {
                backgroundColor.dispose();
            }
        }

        // Both fonts are checked for null and for prior disposal, so dispose can run before
        // createControls or more than once without error.
        if ((this.mHeadline1Font != null)  &&  (! this.mHeadline1Font.isDisposed())) {
            this.mHeadline1Font.dispose();
        }

        if ((this.mHeadline2Font != null)  &&  (! this.mHeadline2Font.isDisposed())) {
            this.mHeadline2Font.dispose();
        }

        this.mLogger.debug("page disposed");
    }

    /**
     *
     * @param wizardData    the wizard data to set
     */
    @Override
    public void setWizardData(final JsonNode wizardData) {
        this.wizardData = wizardData;
    }

    /**
     *
     * @param pageData  the page data to set
     */
    @Override
    public void setPageData(final JsonNode pageData) {
        this.pageData = pageData;
    }

    @Override
    public List<WizardBaseButton> getWizardButtons() {
        // Returns the page's own list, so changes a caller makes to it change this page's buttons
        // too.
        return this.mButtonInfoObjects;
    }

    /**
     * @return the mContentPane
     */
    public Composite getmContentPane() {
        // Null until createControls has run.
        return mContentPane;
    }

    /**
     * Retrieve the next page for this wizard. The default implementation is to use the
     * target defined by the pressed button.
     *
     * @param   pButton
     *          the button pressed when trying to advance to the next page.
     *
     * @return  the identifier of the next page to show.
     */
    @Override
    public EWizardPageId getNextPage (final WizardTargetButton pButton) {
        // pButton must not be null.
        return pButton.getTarget();
    }
}
