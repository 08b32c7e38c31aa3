/*
 * Checks that completion proposals come from an FWordTrace of recent words that start with the
 * word before the cursor, and that applying a proposal completes that word.
 */
package de.jallefen.project.workbench.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.jallefen.FTestWorkbench;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class FRecentWordContentProcessorTest {

    @Test
    void proposesRecentWordsForTheWordBeforeTheCursor() throws Exception {
        Shell tShell = new Shell(FTestWorkbench.get().getShell());
        try {
            TextViewer tViewer = new TextViewer(tShell, SWT.NONE);
            Document tDocument = new Document("$PFAL,Cnf.Set gps.n");
            tViewer.setDocument(tDocument);
            FWordTrace tTrace = new FWordTrace(10);
            tTrace.add("gps.nav.position");
            tTrace.add("gps.history.read");
            tTrace.add("gps.nav.distance");
            FRecentWordContentProcessor tProcessor = new FRecentWordContentProcessor(tTrace);

            // Offset 19 is the end of the document, right after "gps.n"; two of the three traced
            // words start with it, while gps.history.read does not.
            ICompletionProposal[] tProposals = tProcessor.computeCompletionProposals(tViewer, 19);
            assertEquals(2, tProposals.length);
            // Among the matches, the word added last to the trace comes first.
            assertEquals("gps.nav.distance", tProposals[0].getDisplayString());
            // Applying the second proposal replaces the typed "gps.n" with the full word instead
            // of appending to it.
            tProposals[1].apply(tDocument);
            assertEquals("$PFAL,Cnf.Set gps.nav.position", tDocument.get());

            // At offset 5, right after "$PFAL", the processor returns null, not an empty array.
            assertNull(tProcessor.computeCompletionProposals(tViewer, 5));
        } finally {
            tShell.dispose();
        }
    }
}
