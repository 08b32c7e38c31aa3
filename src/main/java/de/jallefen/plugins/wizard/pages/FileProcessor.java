/*
 * Last wizard step, which saves the edited command template to a file. FsaveAs is a JFace dialog
 * opened by starter. It reads "EditedTemplate" from the wizard node, drops every line containing
 * "=false", and writes the rest under data/wizard in the working directory. The file name is
 * either the user's choice or "workbench" plus the selected extension. On OK or Cancel it stores
 * the resulting file name in the wizard node under "fileNamebyUser", so later code can find out
 * what was saved. Cancel instead writes a marker file, Cancelled.txt.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Objects;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FileProcessor extends BaseWizardPage {

    /**
     * The same node that is passed to the superclass. FsaveAs reads the template from it and
     * writes the file name back into it, so it must be an ObjectNode.
     */
    private JsonNode wizardData;

    private static StyledText mTxtDescription;

    static final FLogger mLogger = FLoggerFactory.getLogger(FileProcessor.class);

    public FileProcessor(final JsonNode p_pageData, final JsonNode p_wizardData) {
        super(p_pageData, p_wizardData);
        wizardData = p_wizardData;

    }

    /**
     * Searches the given directory recursively for a file with the given name.
     *
     * @param pFileName
     * @param pDirectory
     * @return the first matching file, or {@code null} if none was found
     */
    private static File findFile(final String pFileName, final File pDirectory) {
        // Depth-first search that returns the first match in listFiles order. A subdirectory is
        // searched completely before the siblings after it. When listFiles returns null, because
        // the path is not a directory or cannot be read, the result is null.
        final File[] tFiles = pDirectory.listFiles();

        if (tFiles != null) {
            for (final File tFile : tFiles) {
                if (tFile.isDirectory()) {
                    final File tFoundFile = findFile(pFileName, tFile);

                    if (tFoundFile != null) {
                        return tFoundFile;
                    }
                }
                else {
                    if (tFile.getName().equals(pFileName)) {
                        return tFile;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Dialog that saves the edited template under a chosen or default file name.
     */
    public class FsaveAs extends TitleAreaDialog {

        private Text tText;

        private Composite tCom;

        private Combo tCombo;

        /**
         * The extension used for either file name. It stays ".pfal" until the user picks an entry
         * in the combo, and a pick survives unticking the box, so the "workbench" name uses it
         * too.
         */
        String tformat = ".pfal";

        String tFullfileName = "";

        /**
         * Set in createDialogArea. It serves both as the greyed example text and as the name used
         * when the field is left empty.
         */
        String tDefaultName;

        /**
         * tfile is the file name reported back to the wizard; data is the filtered template that
         * okPressed writes.
         */
        String tfile, data;

        final String selectedFilePath = System.getProperty("user.dir") + "/";


        public FsaveAs(final Shell parentShell) {
            super(parentShell);
        }

        @Override
        protected Control createContents(final Composite parent) {
            // The superclass builds the shell and the dialog area first, so getShell and setTitle
            // can be used after this call.
            final Control tContents = super.createContents(parent);
            final String template = wizardData.get("EditedTemplate").asText();
            // The template is filtered once, when the dialog opens; a later change to
            // "EditedTemplate" does not reach data.
            data = dropFalseLines(template);
            getShell().setText(FApp.App.getVersion().getName());
            setTitle("Save As Command Template");
            setMessage("Processing complete.", IMessageProvider.INFORMATION);
            // pack sizes the shell to its contents before it is centred. Example: a
            // 1920-pixel-wide monitor at x=0 with a 600-pixel shell gives x = (1920-600)/2 = 660.
            getShell().pack();

            final Point tSize = getShell().getSize();
            final Rectangle tScreen = ((FSwtApp) FApp.App).getMonitor().getBounds();

            getShell().setBounds(tScreen.x + ((tScreen.width - tSize.x) / 2),
                                 tScreen.y + ((tScreen.height - tSize.y) / 2),
                                 tSize.x,
                                 tSize.y);

            return tContents;
        }

        @Override
        protected Control createDialogArea(final Composite pParent) {
            final Composite tContainer = (Composite) super.createDialogArea(pParent);
            final Composite tContent = new Composite(tContainer, SWT.NONE);
            // Two columns. The check box and the bordered composite each span both, so they sit on
            // separate rows.
            GridLayout tGridLayout = new GridLayout(2, false);
            GridData  tGridData = new GridData((GridData.FILL)
                                               , (GridData.FILL)
                                               , true
                                               , true);

            tContent.setLayout(tGridLayout);
            tContent.setLayoutData(tGridData);
            final Button tRadio = new Button(tContent, SWT.CHECK);

            GridData tGridDataRadio = new GridData((GridData.FILL)
                                                   , (GridData.FILL)
                                                   , true
                                                   , true);

            tGridDataRadio.horizontalSpan = 2;
            tRadio.setLayoutData(tGridDataRadio);
            tRadio.setText("Save as ");

            tCom = new Composite(tContent, SWT.BORDER);
            // Five equal columns: label (1) + text (2) + label (1) + combo (1) = 5, which puts the
            // whole name-and-format row on one line.
            GridLayout tGridLayoutCom = new GridLayout(5, true);
            tCom.setLayout(tGridLayoutCom);
            GridData tGridDataCom = new GridData((GridData.FILL)
                                                 , (GridData.FILL)
                                                 , true
                                                 , true);

            tGridDataCom.horizontalSpan = 2;
            tCom.setLayoutData(tGridDataCom);

            final Label tlabelTex = new Label(tCom, SWT.NONE);
            tlabelTex.setText("File Name:");

            GridData tGridDataLabel = new GridData();
            tGridDataLabel.horizontalIndent = 2;

            tlabelTex.setLayoutData(tGridDataLabel);
            tText = new Text(tCom, SWT.NONE);

            GridData tGridDatatText = new GridData(GridData.FILL,
                                                   GridData.CENTER,
                                                   true,
                                                   true);

            tGridDatatText.horizontalSpan = 2;
            tGridDatatText.verticalAlignment = SWT.CENTER;
            tGridDatatText.heightHint = 28;
            tText.setLayoutData(tGridDatatText);


            final Calendar tCalendar = Calendar.getInstance();
            int month = tCalendar.get(Calendar.MONTH) + 1;
            int dayOfMonth = tCalendar.get(Calendar.DAY_OF_MONTH);

            // Month and day are not zero-padded: March 5 gives "Template35".
            tDefaultName = "Template" + month + dayOfMonth;
            tText.addFocusListener(new FocusAdapter() {

                    @Override
                    public void focusGained(FocusEvent e) {

                        // Clears the field only while it still shows the default name, so text the
                        // user typed survives refocusing.
                        if (tText.getText().equals(tDefaultName)) {
                            tText.setText("");
                            tText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                        }
                    }
                });

            final Label tlabelComb = new Label(tCom, SWT.NONE);
            tlabelComb.setText("File Format:");

            tCombo = new Combo(tCom, SWT.FLAT | SWT.READ_ONLY);
            tCombo.setItems(".conf", ".pfal", ".txt");

            tCombo.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        tformat = tCombo.getText();
                    }
                });

            final Color tdisabledColorB = new Color(tContent.getDisplay(), 220, 220, 220);
            final Color tdisabledColorF = new Color(tContent.getDisplay(), 128, 128, 128);

            // The composite starts disabled, which blocks input to its children. The grey colours
            // below only make that state visible.
            tCom.setEnabled(false);

            tCom.setBackground(tdisabledColorB);
            tlabelTex.setBackground(tdisabledColorB);
            tlabelTex.setForeground(tdisabledColorF);
            tText.setBackground(new Color (tContent.getDisplay(), 235, 235, 235));

            tlabelComb.setBackground(tdisabledColorB);
            tlabelComb.setForeground(tdisabledColorF);
            tCombo.setBackground(tdisabledColorB);
            tCombo.setForeground(tdisabledColorB);

            // Ticking the box enables the row, restores normal colours and shows the default name
            // in the example colour. Unticking it disables the row, greys it out and empties the
            // field.
            tRadio.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {

                        boolean isSelected = tRadio.getSelection();

                        tCom.setEnabled(isSelected);

                        if (! isSelected) {
                            tCom.setBackground(tdisabledColorB);
                            tlabelTex.setBackground(tdisabledColorB);
                            tlabelTex.setForeground(tdisabledColorF);
                            tText.setBackground(new Color (tContent.getDisplay(), 235, 235, 235));
                            tText.setText("");
                            tlabelComb.setBackground(tdisabledColorB);
                            tlabelComb.setForeground(tdisabledColorF);
                            tCombo.setBackground(tdisabledColorB);
                            tCombo.setForeground(tdisabledColorB);
                        }
                        else {
                            tCom.setBackground(tContent.getBackground());
                            tlabelTex.setBackground(tContent.getBackground());
                            tlabelTex.setForeground(tContent.getForeground());
                            tText.setBackground(tContent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
                            tText.setText( tDefaultName);
                            tText.setForeground(Display.getCurrent().getSystemColor(PageConfigurator.sExampleColor));
                            tlabelComb.setBackground(tContent.getBackground());
                            tlabelComb.setForeground(tContent.getForeground());
                            tCombo.setBackground(tContent.getBackground());
                            tCombo.setForeground(tContent.getForeground());
                        }

                        tContent.redraw();
                    }
                });

            return tContainer;
        }

        @Override
        protected void okPressed() {
            // The row is enabled only while the check box is ticked, so this tests the user's
            // choice between a custom name and "workbench".
            if (tCom.getEnabled()) {
                // An empty field falls back to tDefaultName; untouched text is the default name
                // anyway, so both cases give "Template35.pfal" for March 5.
                tFullfileName = (Objects.equals(tText.getText(), "")) ? tDefaultName : tText.getText();

                final Path tselectedFileEnable = Paths.get(System.getProperty("user.dir"),
                                                           "data",
                                                           "wizard",
                                                           tFullfileName + tformat
                                                           )
                    .toAbsolutePath()
                    .normalize();

                // The data/wizard directory is not created here; if it is missing, FileWriter
                // throws, the error is shown and the dialog stays open without recording the name.
                try (FileWriter writer = new FileWriter(tselectedFileEnable.toFile());
                     BufferedWriter bw = new BufferedWriter(writer);) {
                    bw.write(data);

                    mLogger.debug("File saved in " + tselectedFileEnable);
                }
                catch (IOException e) {
                    mLogger.error("Exception occured: {e}", e);
                    e.printStackTrace();
                    MessageDialog.openError(null, "Error", "Cannot save " + tselectedFileEnable);
                    return;
                }

                // tfile is set only after a successful write.
                tfile = tFullfileName + tformat;
            }
            else {
                // The check box is not ticked, so the fixed name "workbench" is combined with the
                // current format, for example "workbench.pfal".
                tfile = "workbench" + tformat;

                final Path tselectedFileDisable = Paths.get(System.getProperty("user.dir"),
                                                            "data",
                                                            "wizard",
                                                            "workbench" + tformat
                                                            )
                    .toAbsolutePath()
                    .normalize();

                try (FileWriter writer = new FileWriter(tselectedFileDisable.toFile());
                     BufferedWriter bw = new BufferedWriter(writer);) {
                    bw.write(data);

                    mLogger.debug("File saved in " + tselectedFileDisable);
                }
                catch (IOException e) {
                    mLogger.error("Exception occured: {e}", e);
                    e.printStackTrace();
                    MessageDialog.openError(null, "Error", "Cannot save " + tselectedFileDisable);
                    // Returning before super.okPressed keeps the dialog open, so the user can try
                    // again.
                    return;
                }

                mLogger.debug("Operation used default name.");
            }

            ((ObjectNode) wizardData).put("fileNamebyUser", String.valueOf(tfile));
            // At this point "fileNamebyUser" in the wizard node holds the name without a
            // directory, for example "Template35.conf".
            mLogger.debug("Typed file name: " + tfile);

            // Closes the dialog with the OK return code.
            super.okPressed();
        }

        @Override
        protected void cancelPressed() {
            // Either branch writes "$Canceled" into data/wizard/Cancelled.txt and reports
            // "Cancelled.txt" as the file name.
            if (tCom.getEnabled()) {
                tFullfileName = (Objects.equals(tText.getText(), "")) ? tDefaultName : tText.getText();

                final Path tselectedFileEnable = Paths.get(System.getProperty("user.dir"),
                                                           "data",
                                                           "wizard",
                                                           "Cancelled.txt"
                                                           )
                    .toAbsolutePath()
                    .normalize();

                try (FileWriter writer = new FileWriter(tselectedFileEnable.toFile());
                     BufferedWriter bw = new BufferedWriter(writer);) {
                    bw.write("$Canceled");

                    mLogger.debug("User canceled file saved in " + tselectedFileEnable);
                }
                catch (IOException e) {
                    // A write failure is only logged and the cancel still goes ahead, unlike
                    // okPressed, which keeps the dialog open.
                    mLogger.error("Exception occured: {e}", e);
                    e.printStackTrace();
                }

                tfile = "Cancelled.txt";
            }
            else {
                tfile = "Cancelled.txt";

                final Path tselectedFileDisable = Paths.get(System.getProperty("user.dir"),
                                                            "data",
                                                            "wizard",
                                                            "Cancelled.txt"
                                                            )
                    .toAbsolutePath()
                    .normalize();

                try (FileWriter writer = new FileWriter(tselectedFileDisable.toFile());
                     BufferedWriter bw = new BufferedWriter(writer);) {
                    bw.write("$Canceled");

                    mLogger.debug("User canceled file saved in " + tselectedFileDisable);
                }
                catch (IOException e) {
                    mLogger.error("Exception occured: {e}", e);
                    e.printStackTrace();
                }
            }

            ((ObjectNode) wizardData).put("fileNamebyUser", String.valueOf(tfile));
            mLogger.debug("Update has been canceled");

            // Closes the dialog with the Cancel return code.
            super.cancelPressed();
        }
    }

    /**
     * Returns the given template text without the lines containing "=false".
     *
     * @param template the template text
     */
    public static String dropFalseLines(final String template) {
        // Lines are read one by one and kept only when they do not contain "=false" anywhere.
        // "a=1", "b=false" and "c" keep "a=1" and "c", each followed by "\n", and "x=falsey" would
        // also be dropped.
        String dataCommands = " ";

        try {
            final BufferedReader reader = new BufferedReader(new StringReader(template));
            String line;

            while ((line = reader.readLine()) != null) {
                if (! line.contains("=false")) {
                    dataCommands += line + "\n";
                }
            }

            reader.close();

            return dataCommands;
        }
        catch (IOException e) {
            final String errorMessage = "File not found";

            // A StringReader only fails after it is closed, so this branch is not reached in
            // normal use. If it is, it shows a dialog and then rethrows the error unchecked.
            MessageDialog.openError(null, "Error", errorMessage);

            throw new RuntimeException(e);
        }
    }

    /**
     * open blocks until the dialog closes, because JFace dialogs block on open by default, so
     * callers can read "fileNamebyUser" once this returns.
     */
    public void starter(final Shell pParentShell) {
        final FsaveAs tPopUpWindow = new FsaveAs(pParentShell);
        tPopUpWindow.open();
    }
}
