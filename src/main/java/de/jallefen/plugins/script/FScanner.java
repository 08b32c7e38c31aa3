package de.jallefen.plugins.script;

import java.util.Hashtable;

/**
 * Scans one line at a time with Lua keywords and "--" comments. Token codes are listed on
 * nextToken.
 */
public class FScanner {
	// Member variables
	protected Hashtable<String, Integer> mKeys = null;

	protected StringBuffer mBuffer = new StringBuffer();

	protected String mDoc;

	protected int mPos;

	protected int mEnd;

	protected int mStartToken;

	protected boolean mEofSeen = false;

	private final String mKeywords[] = new String[] { "and", "break", "do",
			"else", "elseif", "end", "for", "function", "if", "local", "nil",
			"not", "or", "repeat", "return", "then", "until", "while" };

	/**
	 * This constructor takes no arguments and results in the construction of a FScanner with no characters to
	 * scan.
	 */
	public FScanner() {
		initialize();
	}

	/**
	 * Returns the length of the current token.
	 * 
	 * @return The length of the the current token.
	 */
	public final int getLength() {
		return mPos - mStartToken;
	}

	/**
	 * Fills mKeys with all keywords, each mapped to the keyword token code.
	 */
	void initialize() {
		mKeys = new Hashtable<String, Integer>();

		// Every keyword maps to the same code 2, which FLineStyler shows in bold.
		Integer k = Integer.valueOf(2);
		for (int i = 0; i < mKeywords.length; i++) {
			mKeys.put(mKeywords[i], k);
		}
	}

	/**
	 * Returns the start offset of the current token.
	 * 
	 * @return The start offset of the the current token.
	 */
	public final int getStartOffset() {
		return mStartToken;
	}

	/**
	 * Returns the next token in the document.
	 * 
	 * @return -1 at the end, 0 identifier, 1 whitespace, 2 keyword, 3 comment, 5 string, 6 operator or 7 number.
	 */
	public int nextToken() {
		mStartToken = mPos;

		int c = read();

		switch (c) {
		case '-': // Minus sign or end of line comment
			c = read();

			// The comment runs to a newline or the end of the text; the newline is pushed back and
			// is not part of the token.
			if (c == '-') { // End of line comment.
				while ((c != -1) && (c != '\n')) {
					c = read();
				}
				unread(c);
				return 3;
			} else {
				unread(c);
				return 6;
			}
		// An unterminated string ends at the end of the text. A backslash skips the next
		// character, so an escaped quote does not close the string.
		case '\'': // Single-quoted string
			while (true) {
				c = read();
				switch (c) {
				case '\'':
				case -1:
					if (c == -1) {
						unread(c);
					}
					return 5;
				case '\\': // skip the escaped character
					c = read();
				}
			}
		case '"': // Double-quoted string
			while (true) {
				c = read();
				switch (c) {
				case '"':
				case -1:
					if (c == -1) {
						unread(c);
					}
					return 5;
				case '\\': // skip the escaped character
					c = read();
				}
			}
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			// Only digits are consumed, so "3.14" scans as number, operator, number.
			do {
				c = read();
			} while (Character.isDigit((char) c));
			unread(c);
			return 7;
		case -1:
			return -1;
		default:
			if (Character.isWhitespace((char) c)) {
				do {
					c = read();
				} while (Character.isWhitespace((char) c));

				unread(c);

				return 1;
			}

			// Uses Java identifier rules, so '_' and '$' are accepted. The keyword lookup is
			// case-sensitive.
			if (Character.isJavaIdentifierStart((char) c)) {
				mBuffer.setLength(0);
				do {
					mBuffer.append((char) c);

					c = read();
				} while (Character.isJavaIdentifierPart((char) c));

				unread(c);
				Integer i = mKeys.get(mBuffer.toString());
				if (i != null) {
					return i.intValue();
				} else {
					return 0;
				}
			}

			return 6;
		}
	}

	/**
	 * Returns the next character in the buffer.
	 * 
	 * @return The next character in the buffer, -1 if at the end.
	 */
	protected int read() {
		// mEnd is the last valid index, so empty text returns -1 at once.
		return (mPos <= mEnd) ? (int) mDoc.charAt(mPos++) : -1;
	}

	/**
	 * Sets the range of the document to be scanned.
	 * 
	 * @param text The document to be scanned.
	 */
	public void setRange(String text) {
		mDoc = text;
		mPos = 0;
		mEnd = mDoc.length() - 1;
	}

	/**
	 * Push back the last character read.
	 */
	protected void unread(int c) {
		// Reading -1 never advanced mPos, so there is nothing to push back.
		if (c != -1) {
			mPos--;
		}
	}
}
