package de.jallefen.project.workbench.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the words used last, most recent first, for completion.
 */
public class FWordTrace {

	private final LinkedList<String> mWords = new LinkedList<String>();
	private final int mMaxWords;

	/**
	 * @param pMaxWords how many different words are kept; the oldest goes first
	 */
	public FWordTrace(int pMaxWords) {
		mMaxWords = pMaxWords;
	}

	/**
	 * Puts the word in front; a word already kept moves there.
	 */
	public synchronized void add(String pWord) {
		// Removing by equals first keeps each word only once, so the limit counts distinct words.
		mWords.remove(pWord);
		mWords.addFirst(pWord);
		// At most one word is ever over the limit, so dropping the oldest one is enough.
		if (mWords.size() > mMaxWords) {
			mWords.removeLast();
		}
	}

	/**
	 * @return the kept words that start with the prefix, most recent first
	 */
	public synchronized List<String> suggest(String pPrefix) {
		// A new list is returned, so callers can use it outside the lock. An empty prefix returns
		// every word.
		List<String> tSuggestions = new ArrayList<String>();
		for (String tWord : mWords) {
			if (tWord.startsWith(pPrefix)) {
				tSuggestions.add(tWord);
			}
		}
		return tSuggestions;
	}
}
