/*
 * Stand-alone variant of the template filter. It searches the working directory tree for a file by
 * name and copies every line without "=false" into two files, workbench-.conf and workbench-.txt,
 * in the working directory. Success and file-not-found are reported with JFace message dialogs.
 * main runs this on TestTemplate.conf.
 */
package de.jallefen.plugins.wizard.pages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class FileProcessorAlt {

    /**
     * Searches the given directory recursively for a file with the given name.
     *
     * @param fileName
     * @param directory
     * @return the first matching file, or {@code null} if none was found
     */
    private static File findFile(final String fileName, final File directory) {
        // Depth-first; the first file found in listFiles order wins, and an unreadable path or a
        // non-directory gives null.
        final File[] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    final File foundFile = findFile(fileName, file);

                    if (foundFile != null) {
                        return foundFile;
                    }
                }
                else {
                    if (file.getName().equals(fileName)) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Copies the lines of the given file that don't contain "=false" into a .conf and a .txt file.
     *
     * @param fileName
     */
    public static void processFileAlt(final String fileName) {
        final String currentDir = System.getProperty("user.dir");
        // The search starts at the working directory and goes through all of its subdirectories.
        File inputFile = findFile(fileName, new File(currentDir));

        if (inputFile != null) {
            try {
                final BufferedReader reader = new BufferedReader(new FileReader(inputFile));
                final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy-HH-mm-ss");
                dateFormat.format(new Date());
                // Both output names are fixed, "workbench-.conf" and "workbench-.txt", so each run
                // overwrites the files from the previous run.
                final String outputFilePathConf = "workbench" + "-" + ".conf";
                final String outputFilePathTxt = "workbench" + "-" + ".txt";

                // These relative paths resolve against the working directory, not against the
                // input file's folder.
                final BufferedWriter writerConf = new BufferedWriter(new FileWriter(outputFilePathConf));
                final BufferedWriter writerTxt = new BufferedWriter(new FileWriter(outputFilePathTxt));

                String line;

                while ((line = reader.readLine()) != null) {
                    if (! line.contains("=false")) {
                        writerConf.write(line);
                        writerConf.newLine();

                        writerTxt.write(line);
                        writerTxt.newLine();
                    }
                }

                reader.close();
                writerConf.close();
                writerTxt.close();

                // Builds the absolute path from the same relative name, so the message shows where
                // the .conf file ended up.
                final String absolutePathConf = new File(outputFilePathConf).getAbsolutePath();
                final String message = "Processing complete.\nPFAL config file generated : " + outputFilePathConf + "\nAbsolute path: " + absolutePathConf;

                MessageDialog.openInformation(null, "Message", message);
            }
            catch (IOException e) {
                // An I/O failure is only printed, and no dialog appears.
                e.printStackTrace();
            }
        }
        else {
            final String errorMessage = "File not found: " + fileName;

            MessageDialog.openError(null, "Error", errorMessage);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // The message dialogs need a display on this thread.
        Display.getDefault();
        // Looks the name up with findFile, so the file can lie anywhere below the working
        // directory.
        processFileAlt("TestTemplate.conf");
    }
}
