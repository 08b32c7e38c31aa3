/*
 * Offers word completions in a JFace text viewer. On each request it walks back from the caret to
 * collect the word being typed, asks the word tracker for suggestions, and turns each suggestion
 * into a proposal that replaces that word. Context information is not supported. The message of
 * the last failure is kept for getErrorMessage.
 */
package de.jallefen.project.workbench.util;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformationValidator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class FRecentWordContentProcessor implements IContentAssistProcessor{
	
	private final IContextInformationValidator mContextInfoValidator;
	private final FWordTrace mWordTracker;
	private String mLastError = null;
	
	public FRecentWordContentProcessor(FWordTrace pTracker){
		super();
		mContextInfoValidator = new ContextInformationValidator(this);
		mWordTracker = pTracker;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer pTextViewer, int pDocumentOffset) {
		IDocument tDocument = pTextViewer.getDocument();
		// Starts at the character just before the caret, which is the last one typed.
		int tCurrOffset = pDocumentOffset - 1; 
		try {
			String tCurrWord = "";
			char tCurrChar;
			// Stops at whitespace or at the start of the document. For example, with "foo ba" and
			// the caret at 6, it reads 'a', then 'b', and stops at the space, giving "ba".
			while(tCurrOffset >= 0 && !Character.isWhitespace(tCurrChar = tDocument.getChar(tCurrOffset))) {
				tCurrWord = tCurrChar + tCurrWord;
				tCurrOffset--;
			}
			List<String> tSuggestions = mWordTracker.suggest(tCurrWord);
			ICompletionProposal[] tProposals = null;
			if(tSuggestions.size() > 0){
				// The replacement starts where the word begins: 6 - 2 = 4 in that example.
				tProposals = buildProposals(tSuggestions, tCurrWord, pDocumentOffset - tCurrWord.length());
				mLastError = null;
			}
			// This is null when the tracker suggests nothing.
			return tProposals;
		} catch (BadLocationException e) {
			e.printStackTrace();
			mLastError = e.getMessage();
		}
		return null;
	}

	private ICompletionProposal[] buildProposals(List<String> pSuggestions, String pReplacedWord, int pOffset) {
		ICompletionProposal[] tProposals = new ICompletionProposal[pSuggestions.size()];
		String tCurrSuggestion = null;
		int index = 0;
		Iterator<String> i = pSuggestions.iterator();
		while (i.hasNext()) {
			tCurrSuggestion = i.next();
			// Each proposal replaces the typed prefix with the whole suggestion and puts the
			// cursor just after it.
			tProposals[index] = new CompletionProposal(tCurrSuggestion, 
												   	   pOffset,
												   	   pReplacedWord.length(),
												   	   tCurrSuggestion.length());
			index++;
		}
		return tProposals;
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer pTextViewer, int pDocumentOffset) {
		// Set so that getErrorMessage explains why no context information was returned.
		mLastError = "No Context Information available";
		return null;
	}
	
	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return mLastError;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return mContextInfoValidator;
	}
}
