/*
 * Builds a wizard page with a tree of configuration topics on the left and a pane on the right
 * that is rebuilt on each tree selection. The new pane holds a form for the chosen topic: network
 * access, TCP clients, remote-service connection, or power and wake-up settings. Every form reads
 * its starting values from the static maps of StorageObject, where the string "false" stands for
 * an unset or switched-off entry. Its listeners write each change straight back to those maps. On
 * moving on, preProcessingLogic merges all maps, substitutes them into a text template read from
 * disk and stores the result in the wizard JSON under "EditedTemplate". onNext then opens a save
 * step for that text, and canFinish calls onNext before it starts a send step.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.wizard.tree.Fake1Pane;
import de.jallefen.plugins.wizard.tree.WizardTreeNode;
import de.jallefen.plugins.wizard.tree.WizardTreeRegistry;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.widgets.HtmlStyledText;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Instance state is limited to the registry, the logger and the selected tree node. The form
 * builders are static and keep no fields. Every value a form shows or changes therefore lives in
 * StorageObject, and it survives when the form is disposed because another node was chosen.
 */
public class PageConfigurator extends BaseWizardPage {

    /**
     * Built once per page in the constructor. createControls uses it twice: as the tree input
     * through createSampleData, and as the receiver of the right-hand pane through setPane.
     */
    private final WizardTreeRegistry mRegistry;
    
    /**
     * Used only by preProcessingLogic, for a debug message after the template has been read.
     */
    FLogger mLogger = FLoggerFactory.getLogger(getClass());
    static int[] position = new int[] { 0, -2 };
    /**
     * Last tree item whose data is a WizardTreeNode. Both tree listeners overwrite it on each
     * selection, and the second listener compares its getLabel2 value to pick the form to build.
     */
    WizardTreeNode mNode;
    /**
     * Holds an SWT system colour id, not a colour object. It is turned into a Color through
     * Display.getSystemColor each time a placeholder hint in the APN or TCP fields is drawn or
     * restored, so changing it changes every hint at once.
     */
    static int sExampleColor = SWT.COLOR_DARK_GRAY;
    FileReader mFileReader = null;
    String mHolder = "";

    /**
     * Hands both JSON nodes to the base page and creates the registry before any control exists,
     * so createControls can rely on mRegistry being set.
     */
    public PageConfigurator(JsonNode pPageData, JsonNode pWizardData) {
        super(pPageData, pWizardData);
        mRegistry = new WizardTreeRegistry();
        mRegistry.getStructure();
    }
        
    @Override
    public void createControls(Composite pParent) {
        super.createControls(pParent);

        // Main layout of the container

        GridLayout mainGridLayout = new GridLayout(1, false);
        // Zero margins let the sash reach the edges of the content pane. The 20 pixel vertical
        // indent on the pane's own layout data leaves a gap above it inside its parent.
        mainGridLayout.marginHeight = 0;
        mainGridLayout.marginWidth = 0;
        mainGridLayout.verticalSpacing = 15;
        GridData mainGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        mainGridData.verticalIndent = 20;
        
       
        Composite tMainContainer = getmContentPane();
        tMainContainer.setLayout(mainGridLayout);
        tMainContainer.setLayoutData(mainGridData);
       
        // Create the Sashform
        
        SashForm tSashForm = new SashForm(tMainContainer, SWT.HORIZONTAL);
        // The sash gets two children, the tree container and the Fake1Pane. The setWeights call
        // with two values further down works only after both exist, because SWT needs exactly one
        // weight per child.
        tSashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // We first create a Composite with the tree
        
        Composite tContainer1 = new Composite(tSashForm, SWT.NONE);
        tContainer1.setLayout(new GridLayout());
        tContainer1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tContainer1.setBackground(FColors.WHITE);

        // The treeviewer is added to the first composite
      
        TreeViewer tTreeViewer = new TreeViewer(tContainer1, SWT.NONE);
        // The same Tree widget is fetched again later as tTreeMain. Both selection listeners below
        // therefore sit on one control and run, in the order they were added, for every selection.
        Tree tTreeViewerGetter = tTreeViewer.getTree();
        tTreeViewerGetter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Create a content provider for the treeviewer

        tTreeViewer.setContentProvider(new MyContentProvider());
        // A plain LabelProvider shows each element's toString result. The text in the tree
        // therefore comes from WizardTreeNode.toString, not from getLabel2, which is the value the
        // second listener matches on.
        tTreeViewer.setLabelProvider(new LabelProvider());


        // Set the input of the treeviewer to the registry structure

        tTreeViewer.setInput(createSampleData());   
        
        
        tTreeViewerGetter.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent) {

                // Events that carry no item, or whose item data is not a WizardTreeNode, leave
                // mNode unchanged.
                if(pSelectionEvent != null && pSelectionEvent.item != null && pSelectionEvent.item.getData() instanceof WizardTreeNode){
                    mNode = (WizardTreeNode) pSelectionEvent.item.getData();
                    mNode.getPane();
                }

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent pSelectionEvent) {
            }

        });

        // Here lies the other composite where the data will come from the next class pane
       
        Fake1Pane tContainer2 = new Fake1Pane(tSashForm, SWT.NONE);
        // The object handed to setPane is the pane itself. The second listener below empties the
        // pane but does not dispose it.
        mRegistry.setPane(tContainer2);
        GridLayout tGridLayout = new GridLayout();
        tGridLayout.numColumns = 1;
        // One column, so each child of the pane takes a full row, and a form built on selection
        // stacks below anything still present.
        tContainer2.setLayout(tGridLayout);
        tContainer2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        tContainer2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Based on selection of a different node, the details of this composite will get updated accordingly 

        Composite[] containerCon = { null };
        // Single-element arrays let the anonymous listener below assign the composite it builds,
        // because Java lets inner classes capture only effectively final locals. Each slot holds
        // the latest form of its kind.
        Composite[] containerAPN = { null };
        Composite[] containerTCP = { null };
        Composite[] containerPerception = { null };
        Composite[] containerPM = { null };
        Composite[] containerPS = { null };
        Composite[] containerEP = { null };

        // Welcome text shown until the first tree selection. Like every other child of the pane it
        // is disposed by the second listener, and nothing recreates it.
        HtmlStyledText tTreeViewerDetails = new HtmlStyledText(tContainer2, SWT.NONE);
        tTreeViewerDetails.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        tTreeViewerDetails.setHtmlText("Welcome to Configurator");

        HtmlStyledText tTreeViewerDetailsLoad = new HtmlStyledText(tContainer2, SWT.NONE);
        tTreeViewerDetailsLoad.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        // A second, empty text row under the welcome text, with the same fill rules. It is removed
        // with the other children on the first selection.
        tTreeViewerDetailsLoad.setHtmlText("");

        // Adds a hidden HTML text and a hidden input field to the pane. The returned widgets are
        // not kept, and both are disposed with the rest of the pane's children on the first
        // selection.
        getHtmlStyledText(tContainer2);
        getText(tContainer2);

        // Add a selection listener to the tree viewer

        Tree tTreeMain = tTreeViewer.getTree();
        tTreeMain.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent) {
                // Same guard as in the first listener. An event that fails it leaves the pane and
                // its current form untouched.
                if (pSelectionEvent != null && pSelectionEvent.item != null && pSelectionEvent.item.getData() instanceof WizardTreeNode){
                    
                    // The seven label checks below are independent, but they compare against
                    // distinct strings, so one event builds at most one form. A node with any
                    // other label leaves the pane empty after the disposal: "Node2 2.1", for
                    // example, matches none of them.
                    mNode = (WizardTreeNode) pSelectionEvent.item.getData();
                
                    // Every child of the pane is disposed before the new form is built, so this
                    // listener shows at most one form at a time. Values typed into the old form
                    // survive only where its listeners have already written them to StorageObject.
                    Control[] tChildren = tContainer2.getChildren();
                    for (Control child : tChildren) {
                        child.dispose();
                    }

                    // Check which node is selected and load the corresponding composite

                    // a) Connectivity
                    if ("Node2 1".equals(mNode.getLabel2())) {
                        containerCon[0] = connectivity(tContainer2);
                    }
                    // b) APN Setup
                    if ("Node2 1.1".equals(mNode.getLabel2())) {
                        containerAPN[0] = APNsetup(tContainer2);

                    }
                    // c) TCP Server
                    if ("Node2 1.2".equals(mNode.getLabel2())) {
                        containerTCP[0] = tcpServerSetup(tContainer2);

                    }
                    // d) Percepxion Setup
                    if ("Node2 1.3".equals(mNode.getLabel2())) {
                        containerPerception[0] = perceptionsetup(tContainer2);
                    }
                    // e) Power Mode
                    if ("Node2 2".equals(mNode.getLabel2())) {
                        containerPM[0] = powerMode(tContainer2);
                    }
                    // f) Power Setup
                    if ("Node2 2.2".equals(mNode.getLabel2())) {
                        containerPS[0] = powerSetup(tContainer2);

                    }
                    // g) Extra Power Mode
                    if ("Node2 2.3".equals(mNode.getLabel2())) {
                        containerEP[0] = extraPower(tContainer2);
                    }

                    //Forces the Dialog to redraw according to user selection
                    tContainer2.layout(true, true);

                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent pSelectionEvent) {
            }

        });
        
        // Set the size of the first and second composite within the Sashform

        tSashForm.setWeights(25, 75);
        
       
        // Empty selection listener on the Sashform
     
        tSashForm.addListener(SWT.Selection, e -> {
            
        });
        
      }

    /**
     * Creates a bordered input field that is hidden from the start and fills the row width. Being
     * invisible it still takes part in GridLayout sizing, because its layout data does not set
     * exclude.
     */
    private static Text getText(Composite pContainer2) {
        Text tUserInput = new Text(pContainer2, SWT.BORDER);
        tUserInput.setVisible(false);
        tUserInput.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        tUserInput.setText("");
        return tUserInput;
    }

    /**
     * Same pattern for an empty HTML text row: created hidden, filling the width, and returned to
     * the caller.
     */
    private static HtmlStyledText getHtmlStyledText(Composite pContainer2) {
        HtmlStyledText tNetworks = new HtmlStyledText(pContainer2, SWT.NONE);
        tNetworks.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        tNetworks.setHtmlText("");
        tNetworks.setVisible(false);
        return tNetworks;
    }
    // Composite for connectivity

    public static Composite connectivity(Composite pContainer2) {
        // Builds the intro page for the connectivity node: a two-column grid holding one wrapping
        // label. The 200 pixel width hint sets the label's preferred width, so the wrap style
        // breaks the long text into lines instead of asking for one very wide row.
        Composite tContainerCon = new Composite(pContainer2, SWT.NONE);
        GridLayout tGridLayoutCon = new GridLayout(2, false);
        tGridLayoutCon.verticalSpacing = 20;
        tContainerCon.setLayout(tGridLayoutCon);
        tContainerCon.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        Label tConLabel = new Label(tContainerCon, SWT.WRAP);
        GridData tGridData = new GridData(GridData.FILL, GridData.FILL, true, false);
        tGridData.widthHint = 200;
        tConLabel.setLayoutData(tGridData);
        tConLabel.setText(
                "Welcome to Connectivity \n " +
                        "\nThis allows you to setup different connections available based on the device under setup. "
                        + "The APN allows you to manually configure the access point name (APN) according to your service provider. "
                        + "TCP Server as well as Percepxion can also be personalized.");
        return tContainerCon;
    }

    /**
     * Returns true when the input has any character outside ASCII letters, digits, dot and
     * underscore. For example, "data641003" gives false, while "data-1" gives true because of the
     * hyphen. An empty string matches the starred pattern and gives false; the only caller passes
     * non-empty text.
     */
    private static boolean containsSpecialCharacter(String pInput) {
        String tAllowedCharactersRegex = "^[a-zA-Z0-9._]*$";
        return !pInput.matches(tAllowedCharactersRegex);
    }

    private static boolean isValidInput(String pInput) {

        String[] tParts = pInput.split(",");

        // Check if the input format is valid

        if (tParts.length != 2) {
            return false;
        }

        String tIPorDns = tParts[0].trim();
        String tPort = tParts[1].trim();

        // Validate the first part (IP or DNS)

        if (!isValidIpOrDns(tIPorDns)) {
            return false;
        }

        // Validate the second part (port number)

        if (!isValidPort(tPort)) {
            return false;
        }

        // Input meets all criteria, return true
        return true;
    }

    private static boolean isValidIpOrDns(String pIPorDns) {

        if (pIPorDns.isEmpty()) {
            return false;
        }

        if (pIPorDns.matches("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")) {
            String[] tParts = pIPorDns.split("\\.");
            for (String tPart : tParts) {
                int tValue = Integer.parseInt(tPart);
                if (tValue < 0 || tValue > 999) {
                    return false;
                }
            }
            return true;
        }

        // Check if it matches the DNS format

        if (pIPorDns.matches("^www\\.[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]{1,})+$")
                || // DNS in the form www.*
                pIPorDns.matches("^[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]{1,})+$")) { // DNS in the form *
            return true;
        }

        // input doesn't match either format, return false

        return false;
    }

    /**
     * Parses the port and accepts only 10 to 9999 inclusive. "8080" and "80" pass; "9" and "65000"
     * fail. Non-numeric text such as "http" returns false through the caught NumberFormatException
     * instead of throwing.
     */
    private static boolean isValidPort(String pPort) {
        try {
            int tPportNumber = Integer.parseInt(pPort);
            // Valid port number should be within a reasonable range

            return tPportNumber >= 10 && tPportNumber <= 9999;
        } catch (NumberFormatException e) {
            // Input is not a valid integer

            return false;
        }
    }

    // Composite for the APN setup

    public static Composite APNsetup(Composite pContainer2) {

        // Two equal-width columns hold a label on the left and a control on the right, one row per
        // setting. The rows appear in the order of the four helper calls below, so reordering
        // those calls reorders the form. The 150 pixel right margin keeps the controls away from
        // the pane's right edge.
        Composite tContainerAPN = new Composite(pContainer2, SWT.NONE);
        GridLayout tGgridLayoutAPN = new GridLayout(2, true);
        tGgridLayoutAPN.verticalSpacing = 20;
        tGgridLayoutAPN.marginRight = 150;
        tGgridLayoutAPN.marginLeft = 0;
        tContainerAPN.setLayout(tGgridLayoutAPN);
        tContainerAPN.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        gprsauto(tContainerAPN);
        networks(tContainerAPN);
        mno(tContainerAPN);

        apn(tContainerAPN);

        return tContainerAPN;
    }

    private static void gprsauto(Composite pContainerAPN) {

        Label tLabel2 = new Label(pContainerAPN, SWT.NONE);
        tLabel2.setText("GPRS Autostart");
        tLabel2.setToolTipText(
                "Modifies the behaviour of the GPRS connection on startup of the device. 0 disabled and 1 enabled");

        GridData tLabelGrid2 = new GridData(GridData.FILL, GridData.FILL, false, false);
        tLabelGrid2.horizontalSpan = 1;
        tLabel2.setLayoutData(tLabelGrid2);

        Combo tCombo = new Combo(pContainerAPN, SWT.READ_ONLY);
        tCombo.setItems("0", "1");

        // A stored "false" means no value yet and leaves the combo empty; otherwise the stored
        // text is shown. On a read-only combo setText only selects a matching item, so a stored
        // value that is not in the list also shows as empty.
        String tGetTextComb = StorageObject.dictAPNsetupMap().get("GPRSAutostart");
        tCombo.setText(!Objects.equals(tGetTextComb, "false") ? tGetTextComb : "");

        Rectangle tClientArea = pContainerAPN.getClientArea();
        tCombo.setBounds(tClientArea.x, tClientArea.y, 200, 200);

        GridData tLabelGridc2 = new GridData(GridData.FILL, GridData.FILL, false, false);
        tLabelGridc2.horizontalSpan = 1;

        tCombo.setLayoutData(tLabelGridc2);

        // Each selection writes the combo's text under "GPRSAutostart" at once, so the value is
        // stored even if the user never leaves this form. Once an item is chosen, this form offers
        // no way to write "false" back.
        tCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                StorageObject.setAPNsetupNode("GPRSAutostart", tCombo.getText());
            }
        });

    }

    private static void networks(Composite pContainerAPN) {

        Label tNetworks = new Label(pContainerAPN, SWT.NONE);
        tNetworks.setText("Network");
        tNetworks.setToolTipText("Determines which generation of mobile network to be used");

        GridData tLabelGridnetworks = new GridData(GridData.FILL, GridData.FILL, false, false);
        tLabelGridnetworks.horizontalSpan = 1;
        tNetworks.setLayoutData(tLabelGridnetworks);

        // Same read, show and store cycle as gprsauto, under the key "Network". The seven items
        // are the only values this combo can store.
        Combo tNetworksCombo = new Combo(pContainerAPN, SWT.READ_ONLY);
        tNetworksCombo.setItems("AUTO", "UMTS", "LTE", "DUAL_GSM", "DUAL_UMTS", "DUAL_LTE", "TRI_LTE");

        String tGetTextComb = StorageObject.dictAPNsetupMap().get("Network");
        tNetworksCombo.setText(!Objects.equals(tGetTextComb, "false") ? tGetTextComb : "");

        Rectangle tClientAreanetworks = pContainerAPN.getClientArea();
        tNetworksCombo.setBounds(tClientAreanetworks.x, tClientAreanetworks.y, 200, 200);

        GridData tLabelGridnc = new GridData(GridData.FILL, GridData.FILL, false, false);
        tLabelGridnc.horizontalSpan = 1;

        tNetworksCombo.setLayoutData(tLabelGridnc);

        tNetworksCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                StorageObject.setAPNsetupNode("Network", tNetworksCombo.getText());
            }
        });

    }

    private static void mno(Composite pContainerAPN) {

        Label tMNOlabel = new Label(pContainerAPN, SWT.NONE);
        tMNOlabel.setText("Mobile-Network-Operator");
        tMNOlabel.setToolTipText("Provides a list of network operators");

        GridData tLabelGridmno = new GridData(GridData.FILL, GridData.FILL, false, false);
        tLabelGridmno.horizontalSpan = 1;
        tMNOlabel.setLayoutData(tLabelGridmno);

        // Same cycle again, under the key "MNO". The item list is fixed in this call, so offering
        // another operator means adding an item here.
        Combo tMNOCombo = new Combo(pContainerAPN, SWT.READ_ONLY);
        tMNOCombo.setItems("AT&T", "Verizon", "Telstra", "T-Mobile US", "China Telecom", "Sprint", "Vodafone",
                "NTT DoCoM", "Telus", "SoftBank", "Deutsche Telekom", "US Cellular", "SKT", "Europe");

        String tGetTextComb = StorageObject.dictAPNsetupMap().get("MNO");
        tMNOCombo.setText(!Objects.equals(tGetTextComb, "false") ? tGetTextComb : "");

        Rectangle tClientAreamno = pContainerAPN.getClientArea();
        tMNOCombo.setBounds(tClientAreamno.x, tClientAreamno.y, 200, 200);

        GridData tLabelGridc3 = new GridData(GridData.FILL, GridData.FILL, false, false);
        tLabelGridc3.horizontalSpan = 1;
        tMNOCombo.setLayoutData(tLabelGridc3);

        tMNOCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                StorageObject.setAPNsetupNode("MNO", tMNOCombo.getText());
            }
        });

    }

    private static void apn(Composite pContainerAPN) {
        // APN Label

        Label tLabel1 = new Label(pContainerAPN, SWT.NONE);
        tLabel1.setText("APN");
        tLabel1.setToolTipText(
                "APN allows you to manually configure the access point name (APN) according \nto your service provider");

        GridData tLabelGrid = new GridData(GridData.FILL, GridData.FILL, false, false);
        tLabelGrid.horizontalSpan = 1;
        tLabel1.setLayoutData(tLabelGrid);

        // APN Text field
        final Text tTextAPN = new Text(pContainerAPN, SWT.BORDER);

        GridData tLabelGridt2 = new GridData(GridData.FILL, GridData.FILL, false, false);
        tLabelGridt2.horizontalSpan = 1;

        tTextAPN.setLayoutData(tLabelGridt2);

        // The field starts with the stored APN. When the stored value is "false", it starts with
        // the placeholder "Example: data641003", which the foreground check below draws in
        // sExampleColor. A stored value equal to the placeholder would also be drawn as a hint.
        String tGetTextAPN = StorageObject.dictAPNsetupMap().get("APN");
        tTextAPN.setText(!Objects.equals(tGetTextAPN, "false") ? tGetTextAPN : "Example: data641003");

        tTextAPN.setForeground(Objects.equals(tTextAPN.getText(), "Example: data641003")
                ? (Display.getCurrent().getSystemColor(sExampleColor))
                : (Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));

        // The placeholder is plain text inside the field, so these handlers keep it out of
        // storage. Gaining focus clears it. Losing focus with an empty field puts it back in the
        // hint colour without writing anything.
        tTextAPN.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (tTextAPN.getText().equals("Example: data641003")) {
                    tTextAPN.setText("");
                    tTextAPN.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                }
            }

            @Override
            public void focusLost(FocusEvent e) {

                if (tTextAPN.getText().isEmpty()) {
                    tTextAPN.setText("Example: data641003");
                    tTextAPN.setForeground(Display.getCurrent().getSystemColor(sExampleColor));

                } else {

                    // Non-empty text is stored only if containsSpecialCharacter finds nothing
                    // outside letters, digits, dot and underscore. Otherwise an error box opens,
                    // StorageObject keeps its previous APN, and the rejected text stays in the
                    // field. For example, "internet.apn" is stored, while "my apn" is refused
                    // because of the space.
                    String tInput = tTextAPN.getText();

                    if (containsSpecialCharacter(tInput)) {
                        MessageBox tMessageBox = new MessageBox(pContainerAPN.getShell(), SWT.ICON_ERROR);
                        tMessageBox.setText("Error");
                        tMessageBox.setMessage("Error: Special characters are not allowed in the APN.");
                        tMessageBox.open();
                    } else {
                        StorageObject.setAPNsetupNode("APN", tInput);

                    }
                }
            }
        });
    }

    // Composite for the TCP Server

    public static Composite tcpServerSetup(Composite pContainer2) {

        // Three columns per row. The two client rows hold a caption, an input and a status label.
        // The send-mode rows, together with the empty labels placed after them, fill the same
        // three cells, and the first login checkbox spans all three.
        Composite tContainerTCP = new Composite(pContainer2, SWT.NONE);

        GridLayout tGridLayoutTCP = new GridLayout(3, false);
        tGridLayoutTCP.verticalSpacing = 20;
        tGridLayoutTCP.marginRight = 10;
        tContainerTCP.setLayout(tGridLayoutTCP);
        tContainerTCP.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // 1st TCP client server information

        Label tFirstTCP = new Label(tContainerTCP, SWT.NONE);
        tFirstTCP.setText("TCP Client 1");
        tFirstTCP.setToolTipText(
                "Uses the TCP Server IP or DNS inputted to establish a connection. \nEnsure to type in the IP and Port as show in the \nexample: 192.0.0.1,8080");

        Text tTextFirstTCP = new Text(tContainerTCP, SWT.BORDER);
        GridData tLabelGridt2 = new GridData(GridData.FILL, SWT.BEGINNING, true, false);
        tLabelGridt2.horizontalSpan = 1;
        tTextFirstTCP.setLayoutData(tLabelGridt2);

        String tGetTextFirstTCP = StorageObject.dictgetTCPNode().get("firstTCPserverIP_DNS,PORT");
        tTextFirstTCP
                .setText(!Objects.equals(tGetTextFirstTCP, "false") ? tGetTextFirstTCP.substring(2) : "<first TCP server IP or DNS>,<PORT>");

        // Apply text gray color on default

        tTextFirstTCP
                .setForeground(Objects.equals(tTextFirstTCP.getText(), "<first TCP server IP or DNS>,<PORT>")
                        ? (Display.getCurrent().getSystemColor(sExampleColor))
                        : (Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));

        GridData tGridT1 = new GridData(GridData.FILL, GridData.FILL, false, false);
        tGridT1.horizontalSpan = 1;

        tFirstTCP.setLayoutData(tGridT1);

        new MessageBox(tContainerTCP.getShell(), SWT.ICON_ERROR);

        // The checker for the firstTCP Server

        Label tLabelCheckTCP1 = new Label(tContainerTCP, SWT.NONE);
        // The status label starts with text drawn in the background colour. It is therefore not
        // seen, yet it gives the third column the width of "check the format" before any real
        // status appears.
        tLabelCheckTCP1.setText("check the format");
        tLabelCheckTCP1.setForeground(tContainerTCP.getBackground());
        GridData tLabelGridCh1 = new GridData(GridData.FILL, GridData.FILL, false, false);
        tLabelGridCh1.horizontalSpan = 1;
        tLabelCheckTCP1.setLayoutData(tLabelGridCh1);

        // Validate the stored value of the 1st TCP Server
        
        if (!tTextFirstTCP.getText().trim().isEmpty()
                && !tTextFirstTCP.getText().trim().equals("<first TCP server IP or DNS>,<PORT>")) {

            // Runs the same check as on focus loss when the form opens with a stored value, so a
            // reopened form shows valid or invalid at once. The placeholder and blank text skip
            // the check and keep the hidden label.
            boolean tValidOne = isValidInput(tTextFirstTCP.getText().trim());

            if (tValidOne) {
                tLabelCheckTCP1.setText("valid Input");
                tLabelCheckTCP1.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
            } else {
                tLabelCheckTCP1.setText("invalid Input");
                tLabelCheckTCP1.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
            }
        }


        // Add a focus listener to the text box
        
        tTextFirstTCP.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent pE) {
                if (tTextFirstTCP.getText().equals("<first TCP server IP or DNS>,<PORT>")) {
                    tTextFirstTCP.setText("");
                    tTextFirstTCP.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                }
            }

            @Override
            public void focusLost(FocusEvent pE) {

                // Emptying the field restores the placeholder and clears the status, but nothing
                // is written, so the last stored address stays in StorageObject.
                if (tTextFirstTCP.getText().isEmpty()) {
                    tTextFirstTCP.setText("<first TCP server IP or DNS>,<PORT>");
                    tLabelCheckTCP1.setText("");
                    tTextFirstTCP.setForeground(Display.getCurrent().getSystemColor(sExampleColor));

                } else {

                    String tInputTCP1 = tTextFirstTCP.getText().trim();
                    boolean tValidOne = isValidInput(tInputTCP1);

                    if (tValidOne) {
                        tLabelCheckTCP1.setText("valid Input");
                        tLabelCheckTCP1.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));

                        StorageObject.setTCPNode("firstTCPserverIP_DNS,PORT", "1," + tInputTCP1);

                    } else {
                        tLabelCheckTCP1.setText("invalid Input");
                        tLabelCheckTCP1.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
                    }

                }
            }
        });

        // 2nd TCP client server information 

        Label tLabelMainTCP = new Label(tContainerTCP, SWT.NONE);
        tLabelMainTCP.setText("TCP Client 2");
        tLabelMainTCP.setToolTipText(
                "Uses the TCP Server IP or DNS inputted to establish a connection. \nEnsure to type in the IP and Port as show in the \nexample: 192.0.0.1,8080");

        Text tTextMainTCP = new Text(tContainerTCP, SWT.BORDER);
        GridData tLabelGridt22 = new GridData(GridData.FILL, SWT.BEGINNING, true, false);
        tLabelGridt2.horizontalSpan = 1;
        tTextMainTCP.setLayoutData(tLabelGridt22);

        // The second client mirrors the first under the key "mainTCPserverIP_DNS,PORT", with the
        // same "1," prefix handling on read and write.
        String tGetTextMainTCP = StorageObject.dictgetTCPNode().get("mainTCPserverIP_DNS,PORT");
        tTextMainTCP.setText(
                !Objects.equals(tGetTextMainTCP, "false") ? tGetTextMainTCP.substring(2) : "<main TCP server IP or DNS>,<PORT>");

         // Apply text gray color on default
        
         tTextMainTCP
         .setForeground(Objects.equals(tTextMainTCP.getText(), "<main TCP server IP or DNS>,<PORT>")
                 ? (Display.getCurrent().getSystemColor(sExampleColor))
                 : (Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));

        // The checker for the mainTCPmain Server

        Label tLabelCheckTCP2 = new Label(tContainerTCP, SWT.NONE);

        // Unlike the first status label, this one starts empty and is not checked when the form
        // opens; it changes only on focus loss.
        GridData tLabelGridCh2 = new GridData(GridData.FILL, GridData.FILL, false, false);
        tLabelGridCh2.horizontalSpan = 1;
        tLabelCheckTCP2.setLayoutData(tLabelGridCh2);
        
        tTextMainTCP.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent pE) {
                if (tTextMainTCP.getText().equals("<main TCP server IP or DNS>,<PORT>")) {
                    tTextMainTCP.setText("");
                    tTextMainTCP.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                }
            }

            @Override
            public void focusLost(FocusEvent pE) {

                if (tTextMainTCP.getText().isEmpty()) {
                    tTextMainTCP.setText("<main TCP server IP or DNS>,<PORT>");
                    tLabelCheckTCP2.setText(" ");
                    tTextMainTCP.setForeground(Display.getCurrent().getSystemColor(sExampleColor));
                } else {

                    String tInputTCP2 = tTextMainTCP.getText().trim();
                    boolean tValidTwo = isValidInput(tInputTCP2);

                    if (tValidTwo) {
                        tLabelCheckTCP2.setText("valid Input");
                        tLabelCheckTCP2.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));

                        StorageObject.setTCPNode("mainTCPserverIP_DNS,PORT", "1," + tInputTCP2);

                    } else {
                        tLabelCheckTCP2.setText("invalid Input");
                        tLabelCheckTCP2.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
                    }

                }
            }
        });

        // Send Mode 1 and its spinners if required
        
        Button tSendmode1 = new Button(tContainerTCP, SWT.CHECK);
        // The checkbox and the spinner form one setting. The checkbox writes "Send_Mode_1" as
        // "true" or "false". The value key "Send_Mode_1_Value" holds the spinner number while
        // checked and "false" while unchecked, so the value key alone tells whether the mode is
        // on.
        tSendmode1.setText("Send Mode 1");
        String tGetMode1Select = StorageObject.dictgetTCPNode().get("Send_Mode_1");
        tSendmode1.setSelection(!Objects.equals(tGetMode1Select, "false"));
        tSendmode1.setBackground(pContainer2.getBackground());
        tSendmode1.setToolTipText(
                "Sends TCP message of Client Server 1. After a system restart the TCP messages in the\n non-volatile buffer will only be lost if the device configuration is set to TCP.CLIENT.SENDMODE=0.\nTo retain these messages in the non-volatile buffer you have to set the device configuration to\nTCP.CLIENT.SENDMODE=2. Note both modes can't be set to 2");

        Spinner tSpinnersendmode1 = new Spinner(tContainerTCP, SWT.BORDER);

        // Range 0 to 2 in steps of 1, so each of 0, 1 and 2 can be picked with the arrows.
        tSpinnersendmode1.setMinimum(0);
        tSpinnersendmode1.setMaximum(2);
        tSpinnersendmode1.setIncrement(1);

        Rectangle tClientAreasm = tContainerTCP.getClientArea();
        tSpinnersendmode1.setLocation(tClientAreasm.x, tClientAreasm.y);

        String tGetMode1Value = StorageObject.dictgetTCPNode().get("Send_Mode_1_Value");
        tSpinnersendmode1.setSelection(!Objects.equals(tGetMode1Select, "false") ? Integer.parseInt(tGetMode1Value): 0);

        // Spinner changes store the number only while the checkbox is checked; with it unchecked
        // they write "false" again. Checking the box later picks up the spinner's current number
        // through the checkbox listener.
        tSpinnersendmode1.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (tSendmode1.getSelection()) {
                    StorageObject.setTCPNode("Send_Mode_1_Value", String.valueOf(tSpinnersendmode1.getSelection()));
                } else {
                    StorageObject.setTCPNode("Send_Mode_1_Value", String.valueOf(false));
                }
            }
        });

        tSendmode1.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                StorageObject.setTCPNode("Send_Mode_1", String.valueOf(tSendmode1.getSelection()));
                if (tSendmode1.getSelection()) {
                    StorageObject.setTCPNode("Send_Mode_1_Value", String.valueOf(tSpinnersendmode1.getSelection()));
                } else {
                    StorageObject.setTCPNode("Send_Mode_1_Value", String.valueOf(false));

                }

            }
        });

        // Send Mode 2 and its spinners if required 

        new Label(tContainerTCP, SWT.NONE);
        // The empty label created just above fills the third cell of the previous row, so this
        // checkbox starts a new row in the three-column grid.
        Button tSendmode2 = new Button(tContainerTCP, SWT.CHECK);
        tSendmode2.setText("Send Mode 2");
        tSendmode2.setBackground(pContainer2.getBackground());

        String tGetMode2Select = StorageObject.dictgetTCPNode().get("Send_Mode_2");
        tSendmode2.setSelection(!Objects.equals(tGetMode2Select, "false"));

        tSendmode2.setToolTipText(
                "Sends TCP message of Client Server 2. After a system restart the TCP messages in the \nnon-volatile buffer will only be lost if the device configuration is set to TCP.CLIENT.SENDMODE=0.\nTo retain these"
                        + "messages in the non-volatile buffer you have to set the device configuration to\nTCP.CLIENT.SENDMODE=2. Note both modes can't be set to 2");

        // Range 0 to 2 with an increment of 2, so the arrows step between 0 and 2. A value of 1
        // can still be typed or come from storage.
        Spinner tSpinnersendmode2 = new Spinner(tContainerTCP, SWT.BORDER);

        tSpinnersendmode2.setMinimum(0);
        tSpinnersendmode2.setMaximum(2);
        tSpinnersendmode2.setIncrement(2);

        String tGetMode2Value= StorageObject.dictgetTCPNode().get("Send_Mode_2_Value");
        // The stored "Send_Mode_2_Value" is parsed as an integer unless it is "false", in which
        // case the spinner shows 0.
        tSpinnersendmode2.setSelection(!Objects.equals(tGetMode2Value, "false") ? Integer.parseInt(tGetMode2Value): 0);

        Rectangle tClientAreasm2 = tContainerTCP.getClientArea();
        tSpinnersendmode2.setLocation(tClientAreasm2.x, tClientAreasm2.y);

        tSpinnersendmode2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (tSendmode2.getSelection()) {
                    StorageObject.setTCPNode("Send_Mode_2_Value", String.valueOf(tSpinnersendmode2.getSelection()));
                } else {
                    StorageObject.setTCPNode("Send_Mode_2_Value", String.valueOf(false));
                }
            }
        });

        tSendmode2.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                StorageObject.setTCPNode("Send_Mode_2", String.valueOf(tSendmode2.getSelection()));
                if (tSendmode2.getSelection()) {
                    StorageObject.setTCPNode("Send_Mode_2_Value", String.valueOf(tSpinnersendmode2.getSelection()));
                } else {
                    StorageObject.setTCPNode("Send_Mode_2_Value", String.valueOf(false));

                }

            }
        });

        // Check box to automatically send login details 

        new Label(tContainerTCP, SWT.NONE);

        // The second empty label finished the second send-mode row. This checkbox spans all three
        // columns of its own row.
        Button tLogin1 = new Button(tContainerTCP, SWT.CHECK);
        tLogin1.setText("Login to First Server");
        String tGetlogin1Select = StorageObject.dictgetTCPNode().get("LoginFirstServer");
        tLogin1.setSelection(!Objects.equals(tGetlogin1Select, "false"));
        tLogin1.setBackground(pContainer2.getBackground());
        GridData tNextGridlogin1 = new GridData(GridData.FILL, GridData.FILL, false, false);
        tNextGridlogin1.horizontalSpan = 3;
        tLogin1.setLayoutData(tNextGridlogin1);
        tLogin1.setToolTipText(
                "It allows you to activate sending of login data automatically to the used remote server\nafter the TCP connection is established. For TCP Client 1");

        // Check box to automatically send login details 

        Button tLogin2 = new Button(tContainerTCP, SWT.CHECK);
        tLogin2.setText("Login to Second Server");
        String tGetlogin2Select = StorageObject.dictgetTCPNode().get("LoginSecondServer");
        tLogin2.setSelection(!Objects.equals(tGetlogin2Select, "false"));
        tLogin2.setBackground(pContainer2.getBackground());

        tLogin2.setToolTipText(
                "It allows you to activate sending of login data automatically to the used remote server\nafter the TCP connection is established. For TCP Client 2");

        // Listeners for login checkboxes

        tLogin1.addSelectionListener(new SelectionAdapter() {

            // Checking writes three keys together with fixed strings, and unchecking resets all
            // three to "false", so the ping and timeout entries are set exactly when the login
            // entry is. On load, the checkbox state comes only from "LoginFirstServer".
            public void widgetSelected(SelectionEvent e) {
                if (tLogin1.getSelection()) {
                    StorageObject.setTCPNode("LoginFirstServer", "1");
                    StorageObject.setTCPNode("PingFirstServer", "1,240000");
                    StorageObject.setTCPNode("TimeoutFirstServer", "300000,60000");
                } else {
                    StorageObject.setTCPNode("LoginFirstServer", String.valueOf(false));
                    StorageObject.setTCPNode("PingFirstServer", String.valueOf(false));
                    StorageObject.setTCPNode("TimeoutFirstServer", String.valueOf(false));
                }

            }

        });

        // Same three-key switch for the second server, using the keys ending in "SecondServer".
        tLogin2.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                if (tLogin2.getSelection()) {
                    StorageObject.setTCPNode("LoginSecondServer", "1");
                    StorageObject.setTCPNode("PingSecondServer", "1,240000");
                    StorageObject.setTCPNode("TimeoutSecondServer", "300000,60000");

                } else {
                    StorageObject.setTCPNode("LoginSecondServer", String.valueOf(false));
                    StorageObject.setTCPNode("PingSecondServer", String.valueOf(false));
                    StorageObject.setTCPNode("TimeoutSecondServer", String.valueOf(false));

                }

            }
        });

        return tContainerTCP;

    }

    // Composite for the Perception setup 

    public static Composite perceptionsetup(Composite pContainer2) {

        // Two-column grid. The two connection checkboxes span both columns, and each interval
        // checkbox shares a row with its spinner.
        Composite tContainerPerception = new Composite(pContainer2, SWT.NONE);

        GridLayout tGridLayoutPerception = new GridLayout(2, false);
        tGridLayoutPerception.verticalSpacing = 20;
        tContainerPerception.setLayout(tGridLayoutPerception);
        tContainerPerception.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        // Check box to connect to Percepxion
        
        Button tLogin1 = new Button(tContainerPerception, SWT.CHECK);
        tLogin1.setText("Connect to Percepxion");
        tLogin1.setSelection(!Objects.equals(StorageObject.dictgetPerceptionSetupNode().get("ConnectToPerception"), "false"));
        tLogin1.setBackground(pContainer2.getBackground());
        GridData tNextGridlogin1 = new GridData(GridData.FILL, GridData.FILL, false, false);
        tNextGridlogin1.horizontalSpan = 2;
        tLogin1.setLayoutData(tNextGridlogin1);

        tLogin1.setToolTipText("Allows connection to the Percepxion api");

        // Checking stores a "1," prefix followed by a fixed host string; unchecking stores
        // "false". The loader above treats anything other than "false" as checked.
        tLogin1.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                if (tLogin1.getSelection()) {
                    StorageObject.setPerceptionSetupNode("ConnectToPerception", "1,api.cloud-primary.example");
                } else {
                    StorageObject.setPerceptionSetupNode("ConnectToPerception", String.valueOf(false));
                }
            }
        });

        Button tLogin2 = new Button(tContainerPerception, SWT.CHECK);
        tLogin2.setText("Connect to Percepxion-for-internal-testing");
        tLogin2.setSelection(!Objects.equals(StorageObject.dictgetPerceptionSetupNode().get("PerceptionForEmployees"), "false"));
        tLogin2.setBackground(pContainer2.getBackground());
        GridData tNextGridlogin2 = new GridData(GridData.FILL, GridData.FILL, false, false);
        tNextGridlogin2.horizontalSpan = 2;
        tLogin2.setLayoutData(tNextGridlogin2);

        tLogin2.setToolTipText(
                "Access only to employees. ");

        tLogin2.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                StorageObject.setPerceptionSetupNode("PerceptionForEmployees", String.valueOf(tLogin2.getSelection()));
                if (tLogin2.getSelection()) {
                    StorageObject.setPerceptionSetupNode("PerceptionForEmployees", "1,api.cloud-testing.example");
                } else {
                    StorageObject.setPerceptionSetupNode("PerceptionForEmployees", String.valueOf(false));
                }
            }
        });

        // Check box to enable the content check interval 
        
        Button tContentCheckInterval = new Button(tContainerPerception, SWT.CHECK);
        tContentCheckInterval.setText("CONTENT_CHECK_INTERVAL");
        tContentCheckInterval.setSelection(!Objects.equals(StorageObject.dictgetPerceptionSetupNode().get("CONTENT_CHECK_INTERVAL"), "false"));
        tContentCheckInterval.setBackground(pContainer2.getBackground());
        tContentCheckInterval.setToolTipText(
                "Specifies the interval between content checks.");

        // Range 0 to 99999, step 1, page step 100. The spinner shows 1800 when nothing is stored.
        Spinner tSpinnerCCI = new Spinner(tContainerPerception, SWT.BORDER);

        tSpinnerCCI.setMinimum(0);
        tSpinnerCCI.setMaximum(99999);
        tSpinnerCCI.setIncrement(1);
        tSpinnerCCI.setPageIncrement(100);

        Rectangle tClientAreaCCI = tContainerPerception.getClientArea();
        tSpinnerCCI.setLocation(tClientAreaCCI.x, tClientAreaCCI.y);

        String tGetCCIValue = StorageObject.dictgetPerceptionSetupNode().get("CONTENT_CHECK_INTERVAL_Value");
        tSpinnerCCI.setSelection(!Objects.equals(tGetCCIValue, "false") ? Integer.parseInt(tGetCCIValue) : 1800);

        // Same gating as the send-mode spinners: the value key holds the number only while the
        // checkbox is checked.
        tSpinnerCCI.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (tContentCheckInterval.getSelection()) {
                    StorageObject.setPerceptionSetupNode("CONTENT_CHECK_INTERVAL_Value", String.valueOf(tSpinnerCCI.getSelection()));
                } else {
                    StorageObject.setPerceptionSetupNode("CONTENT_CHECK_INTERVAL_Value", String.valueOf(false));
                }
            }
        });

        // Listener for the CCI checkbox
         
        tContentCheckInterval.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                StorageObject.setPerceptionSetupNode("CONTENT_CHECK_INTERVAL", String.valueOf(tContentCheckInterval.getSelection()));
                if (tContentCheckInterval.getSelection()) {
                    StorageObject.setPerceptionSetupNode("CONTENT_CHECK_INTERVAL_Value", String.valueOf(tSpinnerCCI.getSelection()));
                } else {
                    StorageObject.setPerceptionSetupNode("CONTENT_CHECK_INTERVAL_Value", String.valueOf(false));
                }

            }
        });

        // Check box to enable the following interval 
       
        Button tStatusUpdateInterval = new Button(tContainerPerception, SWT.CHECK);
        tStatusUpdateInterval.setText("STATUS_UPDATE_INTERVAL");
        tStatusUpdateInterval.setSelection(!Objects.equals(StorageObject.dictgetPerceptionSetupNode().get("STATUS_UPDATE_INTERVAL"), "false"));
        tStatusUpdateInterval.setBackground(pContainer2.getBackground());
        tStatusUpdateInterval.setToolTipText(
                " Determines the intervals at which the status of the device should be sent ");

        // Range 0 to 1000, with 60 shown when nothing is stored. The increment of 30 is set after
        // the initial selection and does not change the value shown.
        Spinner tSpinnerSUI = new Spinner(tContainerPerception, SWT.BORDER);

        tSpinnerSUI.setMinimum(0);
        tSpinnerSUI.setMaximum(1000);

        String tGetSUIValue = StorageObject.dictgetPerceptionSetupNode().get("STATUS_UPDATE_INTERVAL_Value");
        tSpinnerSUI.setSelection(!Objects.equals(tGetSUIValue, "false") ? Integer.parseInt(tGetSUIValue) : 60);

        tSpinnerSUI.setIncrement(30);
        tSpinnerSUI.setPageIncrement(100);

        Rectangle tClientAreaSUI = tContainerPerception.getClientArea();
        tSpinnerSUI.setLocation(tClientAreaSUI.x, tClientAreaSUI.y);

        // Listener for the STATUS UPDATE INTERVAL Spinner

        tSpinnerSUI.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                StorageObject.setPerceptionSetupNode("STATUS_UPDATE_INTERVAL_Value", String.valueOf(tSpinnerSUI.getSelection()));

                if (tStatusUpdateInterval.getSelection()) {
                    StorageObject.setPerceptionSetupNode("STATUS_UPDATE_INTERVAL_Value", String.valueOf(tSpinnerSUI.getSelection()));
                } else {
                    StorageObject.setPerceptionSetupNode("STATUS_UPDATE_INTERVAL_Value", String.valueOf(false));
                }

            }
        });

        // Listener for the STATUS UPDATE INTERVAL Checkbox
        
        tStatusUpdateInterval.addSelectionListener(new SelectionAdapter() {

            // Writes the flag first and then the value key: the spinner's current number on check,
            // "false" on uncheck.
            public void widgetSelected(SelectionEvent e) {

                StorageObject.setPerceptionSetupNode("STATUS_UPDATE_INTERVAL", String.valueOf(tStatusUpdateInterval.getSelection()));

                if (tStatusUpdateInterval.getSelection()) {
                    StorageObject.setPerceptionSetupNode("STATUS_UPDATE_INTERVAL_Value", String.valueOf(tSpinnerSUI.getSelection()));
                } else {
                    StorageObject.setPerceptionSetupNode("STATUS_UPDATE_INTERVAL_Value", String.valueOf(false));
                }

            }
        });

        return tContainerPerception;

    }

    // Composite from Power Mode 

    public static Composite powerMode(Composite pContainer2) {

        // Intro page for the power node. As in connectivity, it is a two-column grid with one
        // wrapping label held to a 200 pixel width hint.
        Composite tContainerPM = new Composite(pContainer2, SWT.NONE);

        GridLayout tGridLayoutPM = new GridLayout(2, false);
        tGridLayoutPM.verticalSpacing = 20;
        tContainerPM.setLayout(tGridLayoutPM);
        tContainerPM.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        Label tPowerModeLabel = new Label(tContainerPM, SWT.WRAP);

        GridData tGridData = new GridData(GridData.FILL, GridData.FILL, true, false);
        tGridData.widthHint = 200;
        tPowerModeLabel.setLayoutData(tGridData);
        tPowerModeLabel.setText(
                "Welcome to Power Mode \n " +
                        "\nThe options presented in this node sends the device into sleep mode"
                        + "and wakes device up according to selection. Some the options in Power Setup can be combined,"
                        + "while the options in Extra Power can not be combined. Hover around the options provided for details on how they behave. ");

        return tContainerPM;

    }

    // Composite for the Power Setup 

    public static Composite powerSetup(Composite pContainer2) {

        // Two-column grid. IGN and RING are plain checkboxes, while Motion, Timer, Wakeup and
        // LowBat each pair a checkbox with an input. Every entry is stored independently in the
        // power setup map, so any combination can be saved.
        Composite tContainerPS = new Composite(pContainer2, SWT.NONE);

        GridLayout tGridLayoutPS = new GridLayout(2, false);
        tGridLayoutPS.verticalSpacing = 20;
        tContainerPS.setLayout(tGridLayoutPS);
        tContainerPS.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        // Checkbutton for IGN

        Button tButtonIGN = new Button(tContainerPS, SWT.CHECK);
        tButtonIGN.setText("IGN");
        tButtonIGN.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("IGN"), "false"));
        tButtonIGN.setBackground(pContainer2.getBackground());
        GridData tNextGrid = new GridData(GridData.FILL, GridData.FILL, false, false);
        tNextGrid.horizontalSpan = 2;
        tButtonIGN.setLayoutData(tNextGrid);

        tButtonIGN.setToolTipText(
                "IGN - This command sends the AVL device into sleep mode and activates charging of\n"
                        + "the internal battery (if available) while the device is sleeping.");

        // IGN and RING store their own name when checked and "false" otherwise; there is no
        // separate value key for them.
        tButtonIGN.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                if (tButtonIGN.getSelection()) {
                    StorageObject.setPowerSetupNode("IGN", "IGN");
                } else {
                    StorageObject.setPowerSetupNode("IGN", String.valueOf(false));
                }
            }
        });

        // Checkbutton for RING

        Button tButtonRING = new Button(tContainerPS, SWT.CHECK);

        tButtonRING.setText("RING");
        tButtonRING.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("RING"), "false"));
        tButtonRING.setLayoutData(tNextGrid);

        tButtonRING.setBackground(pContainer2.getBackground());

        tButtonRING.setToolTipText("RING - activates with a call or SMS, rejecting it to wake up not used alone,\n"
                + "combine Ring and IGN. To be used when device is externally powered.");

        tButtonRING.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                if (tButtonRING.getSelection()) {
                    StorageObject.setPowerSetupNode("RING", "RING");
                } else {
                    StorageObject.setPowerSetupNode("RING", String.valueOf(false));
                }
            }
        });

        // Checkbutton for Motion

        Button tButtonMotion = new Button(tContainerPS, SWT.CHECK);

        // On load the checkbox reads "Motion" and the spinner reads "Motion_Value", each falling
        // back to its own default.
        tButtonMotion.setText("Motion(ms)");
        tButtonMotion.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("Motion"), "false"));
        tButtonMotion.setBackground(pContainer2.getBackground());

        tButtonMotion.setToolTipText(
                "Motion(ms) - only for devices with motion sensor not used alone,combine with IGN.\n"
                        + "This mode allows an average power consumption ");

        // Spinner for Motion

        Spinner tSpinnerMotion = new Spinner(tContainerPS, SWT.BORDER);

        tSpinnerMotion.setMinimum(0);
        tSpinnerMotion.setMaximum(1000);

        String tGetMotionValue = StorageObject.dictgetPowerSetupNode().get("Motion_Value");
        // Range 0 to 1000, default 200, step 10 and page step 100.
        tSpinnerMotion.setSelection(!Objects.equals(tGetMotionValue, "false") ? Integer.parseInt(tGetMotionValue) : 200 );

        tSpinnerMotion.setIncrement(10);
        tSpinnerMotion.setPageIncrement(100);

        Rectangle clientArea = tContainerPS.getClientArea();
        tSpinnerMotion.setLocation(clientArea.x, clientArea.y);

        // Motion stores the spinner's text rather than its selection. With no decimal digits set,
        // both give the same digits, for example "200".
        tSpinnerMotion.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (tButtonMotion.getSelection()) {
                    StorageObject.setPowerSetupNode("Motion_Value", String.valueOf(tSpinnerMotion.getText()));
                } else {
                    StorageObject.setPowerSetupNode("Motion_Value", String.valueOf(false));
                }
            }
        });

        tButtonMotion.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                StorageObject.setPowerSetupNode("Motion", String.valueOf(tButtonMotion.getSelection()));
                if (tButtonMotion.getSelection()) {
                    StorageObject.setPowerSetupNode("Motion_Value", String.valueOf(tSpinnerMotion.getText()));
                } else {
                    StorageObject.setPowerSetupNode("Motion_Value", String.valueOf(false));
                }

            }
        });

        // Checkbutton for Timer (ms)

        Button tButtonTimer = new Button(tContainerPS, SWT.CHECK);

        tButtonTimer.setText("Timer(ms)");
        tButtonTimer.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("Timer"), "false"));
        
        String tGetdateTimer = StorageObject.dictgetPowerSetupNode().get("Timer_Date");
        tButtonTimer.setSelection(!Objects.equals(tGetdateTimer, "false"));

        tButtonTimer.setBackground(pContainer2.getBackground());

        tButtonTimer.setToolTipText("Device wakes up after the specified time. The sleep time can be specified with an\n"
                + " accuracy of 10 minutes (10 min = 600,000 ms). Combine it with the IGN parameter.");

        // Spinner for the Timer(ms)

        Spinner tDateTimer = new Spinner(tContainerPS, SWT.BORDER);
        // Range 1000 to 1,000,000,000 in steps of 1000, which fits in an int, with 1000 shown when
        // nothing is stored.
        tDateTimer.setMinimum(1000);
        tDateTimer.setMaximum(1000000000);
        tDateTimer.setIncrement(1000);
        tDateTimer.setSelection(!Objects.equals(tGetdateTimer, "false") ? Integer.parseInt(tGetdateTimer) : 1000);

        Rectangle tClientAreasm = tContainerPS.getClientArea();
        tDateTimer.setLocation(tClientAreasm.x, tClientAreasm.y);

        // While the checkbox is checked, the spinner's integer selection is stored under
        // "Timer_Date"; otherwise "false" is stored.
        tDateTimer.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (tButtonTimer.getSelection()) {
                    StorageObject.setPowerSetupNode("Timer_Date", String.valueOf(tDateTimer.getSelection()));
                } else {
                    StorageObject.setPowerSetupNode("Timer_Date", String.valueOf(false));
                }
            }
        });

        tButtonTimer.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                StorageObject.setPowerSetupNode("Timer", String.valueOf(tButtonTimer.getSelection()));
                if (tButtonTimer.getSelection()) {
                    StorageObject.setPowerSetupNode("Timer_Date", String.valueOf(tDateTimer.getSelection()));
                } else {
                    StorageObject.setPowerSetupNode("Timer_Date", String.valueOf(false));
                }

            }
        });
        
        // Wake Up 

        Button tWakeUP = new Button(tContainerPS, SWT.CHECK);

        tWakeUP.setText("Wakeup");

        // A time-only picker. Only hours, minutes and seconds are read from it or written to it in
        // this form.
        final DateTime tDateWakeUP = new DateTime(tContainerPS, SWT.BORDER | SWT.TIME);
         tWakeUP.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("Wakeup"), "false"));

        // Stored wake up time has the form H:M:S
        String tGetTimeWakeUP = StorageObject.dictgetPowerSetupNode().get("Wakeup_Date");
        // With nothing stored the picker shows 4:00:00. The literals 04 and 00 are octal but equal
        // 4 and 0.
        if(Objects.equals(tGetTimeWakeUP,"false")) {
            tDateWakeUP.setTime(04, 00, 00);
        }else {
            // The stored text is written below as hours, minutes and seconds without zero padding,
            // so each part has one or two digits. The second colon is searched from index 3
            // because the first colon sits at index 1 or 2. For example, "12:30:45" gives hour
            // "12", minute "30" (from index 3 up to the colon at index 5) and seconds "45", while
            // "4:5:0" finds the second colon at index 3.
            Integer tDateWakeupH = Integer.parseInt(tGetTimeWakeUP.substring(0,tGetTimeWakeUP.indexOf(":")));
            Integer tDateWakeupM = Integer.parseInt(tGetTimeWakeUP.substring(tGetTimeWakeUP.indexOf(":")+1, (tGetTimeWakeUP.indexOf(":",3))));
            Integer tDateWakeupS = Integer.parseInt(tGetTimeWakeUP.substring(tGetTimeWakeUP.indexOf(":",3)+1));
                       
            tDateWakeUP.setTime(tDateWakeupH, tDateWakeupM, tDateWakeupS);
        }
              
        tWakeUP.setBackground(pContainer2.getBackground());

        tWakeUP.setToolTipText(
                "System will be started at the pre-specified time.The wake up time is system time \n"
                        + " dependant. Should not be combined with Timer. Combine with IGN");

        tDateWakeUP.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (tWakeUP.getSelection()) {
                    // Writes the picker's time in the same unpadded H:M:S form that the loader
                    // expects, so 7:05:00 becomes "7:5:0". Changing this format requires changing
                    // the parsing above.
                    StorageObject.setPowerSetupNode("Wakeup_Date", tDateWakeUP.getHours() + ":" + tDateWakeUP.getMinutes() + ":" + tDateWakeUP.getSeconds());
                } else {
                    StorageObject.setPowerSetupNode("Wakeup_Date", String.valueOf(false));
                }
            }
        });

        tWakeUP.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                StorageObject.setPowerSetupNode("Wakeup", String.valueOf(tWakeUP.getSelection()));

                if (tWakeUP.getSelection()) {
                    StorageObject.setPowerSetupNode("Wakeup_Date", tDateWakeUP.getHours() + ":" + tDateWakeUP.getMinutes() + ":" + tDateWakeUP.getSeconds());

                } else {
                    StorageObject.setPowerSetupNode("Wakeup_Date", String.valueOf(false));

                }

            }
        });
        
        // Low Battery 

        Button tButtonLowBat = new Button(tContainerPS, SWT.CHECK);

        tButtonLowBat.setText("LowBat(Vol)");
        tButtonLowBat.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("LowBat"), "false"));

        tButtonLowBat.setBackground(pContainer2.getBackground());

        tButtonLowBat.setToolTipText("System wakes up when battery voltage drops below the specified threshold. \n"
                + "Allows an average power consumption (more than Timer, less than Ring).\n"
                + "Note: Invalid thresholds can cause device to sleep forever or wakeup immediately");

        // Range 0 to 100, with 3 shown when nothing is stored. While the checkbox is checked, the
        // value is stored as the spinner text under "LowBat_Value".
        Spinner tSpinnerLowBat = new Spinner(tContainerPS, SWT.BORDER);

        tSpinnerLowBat.setMinimum(0);
        tSpinnerLowBat.setMaximum(100);
        
        String tGetLowBatValue = StorageObject.dictgetPowerSetupNode().get("LowBat_Value");
        tSpinnerLowBat.setSelection(!Objects.equals(tGetLowBatValue, "false") ? Integer.parseInt(tGetLowBatValue) : 3 );
        
        tSpinnerLowBat.setIncrement(0);

        Rectangle tClientArea2 = tContainerPS.getClientArea();
        tSpinnerLowBat.setLocation(tClientArea2.x, tClientArea2.y);

        tSpinnerLowBat.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (tButtonLowBat.getSelection()) {
                    StorageObject.setPowerSetupNode("LowBat_Value", String.valueOf(tSpinnerLowBat.getText()));
                } else {
                    StorageObject.setPowerSetupNode("LowBat_Value", String.valueOf(false));
                }
            }
        });

        tButtonLowBat.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                StorageObject.setPowerSetupNode("LowBat", String.valueOf(tButtonLowBat.getSelection()));

                if (tButtonLowBat.getSelection()) {
                    StorageObject.setPowerSetupNode("LowBat_Value", String.valueOf(tSpinnerLowBat.getText()));

                } else {
                    StorageObject.setPowerSetupNode("LowBat_Value", String.valueOf(false));

                }
            }
        });
        
        return tContainerPS;

    }

    // Composite for the Extra Power 

    public static Composite extraPower(Composite container2) {

        // Two-column grid with two checkboxes, each spanning both columns.
        Composite tContainerEP = new Composite(container2, SWT.NONE);

        GridLayout tGridLayoutEP = new GridLayout(2, false);
        tGridLayoutEP.verticalSpacing = 20;
        tContainerEP.setLayout(tGridLayoutEP);
        tContainerEP.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));


        Button tRadioPower = new Button(tContainerEP, SWT.CHECK);

        tRadioPower.setText("ExternalPwrDetect");
        
        tRadioPower.setSelection(!Objects.equals(StorageObject.dictgetPowerExtraSetupNode().get("ExtPwrDetect"), "false"));

        tRadioPower.setBackground(container2.getBackground());

        tRadioPower.setToolTipText("Enables system to start when external power is connected to the device");

        GridData tNextGrid = new GridData(GridData.FILL, GridData.FILL, true, false);
        tNextGrid.horizontalSpan = 2;

        tRadioPower.setLayoutData(tNextGrid);

        Button tRadioPower2 = new Button(tContainerEP, SWT.CHECK);

        tRadioPower2.setText("ExternalPwrDrop");
        
        tRadioPower2.setSelection(!Objects.equals(StorageObject.dictgetPowerExtraSetupNode().get("ExtPwrDrop"), "false"));

        tRadioPower2.setToolTipText("Enables system to starts when external power is disconnected from the\ndevice");

        tRadioPower2.setLayoutData(tNextGrid);

        tRadioPower2.setBackground(container2.getBackground());

        // A common SelectionListener for both check buttons, keeping at most one selected

        SelectionListener exclusiveSelectionListener = new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The listener clears every other Button child of the form, then writes both keys
                // from the resulting states. Setting a selection in code sends no selection event
                // in SWT, so the cleared button's key is updated here rather than by a listener of
                // its own. For example, with ExtPwrDrop checked, checking ExtPwrDetect stores
                // "ExtPwrDetect" for Detect and "false" for Drop. Unchecking the only checked box
                // stores "false" for both.
                Button tSelectedButton = (Button) e.widget;

                for (Control control : tContainerEP.getChildren()) {

                    if (control instanceof Button && control != tSelectedButton) {

                        ((Button) control).setSelection(false);

                        tSelectedButton.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {

                            }
                        });

                    }
                }
                if (tRadioPower.getSelection()) {
                    StorageObject.setPowerExtraSetupNode("ExtPwrDetect", "ExtPwrDetect");
                } else {
                    StorageObject.setPowerExtraSetupNode("ExtPwrDetect", String.valueOf(false));
                }

                if (tRadioPower2.getSelection()) {
                    StorageObject.setPowerExtraSetupNode("ExtPwrDrop", "ExtPwrDrop");
                } else {
                    StorageObject.setPowerExtraSetupNode("ExtPwrDrop", String.valueOf(false));
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        };

        // Adding the same listener to each button

        tRadioPower.addSelectionListener(exclusiveSelectionListener);
        tRadioPower2.addSelectionListener(exclusiveSelectionListener);

        return tContainerEP;

    }

    // Creating a Content Provider 

    private static class MyContentProvider implements ITreeContentProvider {

        /**
         * getElements returns the children of the input node, so the root supplied by
         * createSampleData is not shown itself and its children form the top level. An input that
         * is not a WizardTreeNode gives an empty tree.
         */
        public Object[] getElements(Object pInputElement) {

            // If the input element is a WizardTreeNode, return its children
            if (pInputElement instanceof WizardTreeNode) {
                return ((WizardTreeNode) pInputElement).getChildren().toArray();
            }

            return new Object[0];
        }

        public Object[] getChildren(Object pParentElement) {
            if (pParentElement instanceof WizardTreeNode) {
                return ((WizardTreeNode) pParentElement).getChildren().toArray();
            }

            return new Object[0];
        }

        /**
         * Parent lookup is delegated to the node; elements that are not nodes report no parent.
         */
        public Object getParent(Object pElement) {
            if (pElement instanceof WizardTreeNode) {
                return ((WizardTreeNode) pElement).getParent();
            }
            return null;
        }

        /**
         * Answers from the node's child list, so the viewer draws an expand arrow only for nodes
         * whose list is non-empty, without having to expand them first.
         */
        public boolean hasChildren(Object pElement) {
            if (pElement instanceof WizardTreeNode) {
                return !((WizardTreeNode) pElement).getChildren().isEmpty();
            }
            return false;
        }
    }
    
    // Returns the registry structure used as input of the tree

    private Object createSampleData() {
        return mRegistry.getStructure();

    }

    // Resolves the template with the stored values and keeps the result in the
    // wizard data instead of writing it into a file; false, after the error is shown, when the
    // template cannot be read
    private boolean preProcessingLogic() {

        // Later putAll calls replace earlier entries with the same key. On a duplicate key, extra
        // power wins over power setup, which wins over the remote-service map, then TCP, then APN.
        // Entries still set to "false" reach the template as the text "false".
        Map<String, String> tCombinedMap = new HashMap<>();

        tCombinedMap.putAll(StorageObject.dictAPNsetupMap());
        tCombinedMap.putAll(StorageObject.dictgetTCPNode());
        tCombinedMap.putAll(StorageObject.dictgetPerceptionSetupNode());
        tCombinedMap.putAll(StorageObject.dictgetPowerSetupNode());
        tCombinedMap.putAll(StorageObject.dictgetPowerExtraSetupNode());
 

        // Starts empty and grows by string concatenation. It reaches wizardData only after the
        // whole file has been read, through a cast that requires wizardData to be an ObjectNode.
        String tResolvedTemplate = "";

        // The template is looked up relative to the process working directory. Started from /work,
        // the path becomes /work/data/wizard/templates/WizardPfalTemplate.txt, and normalize folds
        // any ".." segments in the working directory path.
        Path tpath = Paths.get(System.getProperty("user.dir"),
                "data", "wizard",
                "templates",
                "WizardPfalTemplate.txt")
                .toAbsolutePath().normalize();
    
        // FileReader decodes with the platform default charset, so non-ASCII characters in the
        // template are read according to the machine running the wizard.
        try (BufferedReader tReader = new BufferedReader(new FileReader(tpath.toFile()))) {

            String tLine = tReader.readLine();
            while (tLine != null) {
                // StrSubstitutor replaces ${key} markers with map values and leaves unknown
                // markers as they are. For example, with "APN" set to "internet", "APN=${APN}"
                // becomes "APN=internet", while "${Missing}" stays literally in the output. Every
                // line, including the last, gets a trailing newline.
                StrSubstitutor tStringSub = new StrSubstitutor(tCombinedMap);
                String tResolvedString = tStringSub.replace(tLine);
                tResolvedTemplate = tResolvedTemplate + tResolvedString + "\n";
                tLine = tReader.readLine();
            }

            tReader.close();
            mLogger.debug("Updated template successfully written");
        } 
        catch (IOException e) {
            // On a read failure the error dialog opens with no parent shell, and the method
            // returns false before EditedTemplate is written. Whatever an earlier call stored
            // therefore stays in the wizard data.
            e.printStackTrace();
            MessageDialog.openError(null, "Error ", "Cannot read the template " + tpath);
            return false;
        }       
            ((ObjectNode) wizardData).put("EditedTemplate", tResolvedTemplate);
            return true;
    }

    /**
     * Returns false on both paths. A template failure stops before any dialog opens. Otherwise
     * FileProcessor receives the page and wizard JSON, which now hold EditedTemplate, and is
     * started on the application's main shell.
     */
    @Override
    public boolean onNext() {

        if (!preProcessingLogic()) {
            return false;
        }

        FileProcessor tFileSaveAs = new FileProcessor(pageData, wizardData);
        tFileSaveAs.starter(FSwtApp.SwtApp.getShell());
                
        return false;
    }     

    @Override
    public boolean canFinish() {
       
        // onNext runs first so that EditedTemplate is current and the save dialog is shown before
        // the send view starts; without a template read nothing is sent.
        onNext();
        // has checks only that the key exists. A template stored by an earlier successful onNext
        // therefore also passes here when the latest read failed.
        if (!wizardData.has("EditedTemplate")) {
            return false;
        }
        
        FSwtApp.SwtApp.getDisplay();

        // SendCommandsView gets the same page and wizard JSON and is started on the main shell.
        // canFinish returns false after starting it.
        SendCommandsView tFileSend = new SendCommandsView(pageData, wizardData);
        tFileSend.startSend(FSwtApp.SwtApp.getShell());

        return false;
    }

}
