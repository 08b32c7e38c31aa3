package de.jallefen.plugins.script;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Lines overlapping a recorded block comment get the comment color throughout. Other lines are
 * split into FScanner tokens. Colors are created per instance and freed only by disposeColors.
 */
class FLineStyler implements LineStyleListener {
	FScanner mScanner;

	int mTokenColors[];

	Color mColors[];

	// Vector containing int[] (start offset, end offset) for each comment
	Vector<int[]> mBlockComments = new Vector<int[]>();

	Color getColor(int pType) {
		// Codes outside 0..7 give null. Code 4 is never assigned, so it maps to index 0.
		if (pType < 0 || pType >= mTokenColors.length) {
			return null;
		}

		return mColors[mTokenColors[pType]];
	}

	/**
	 * Both bounds are inclusive. A comment matches if it starts in the line, ends in it, or spans
	 * it.
	 */
	boolean inBlockComment(int pStart, int pEnd) {

		for (int i = 0; i < mBlockComments.size(); i++) {
			int offsets[] = mBlockComments.elementAt(i);

			// start of comment in the line
			if ((offsets[0] >= pStart) && (offsets[0] <= pEnd)) {
				return true;
			}

			// end of comment in the line
			if ((offsets[1] >= pStart) && (offsets[1] <= pEnd)) {
				return true;
			}

			// line is wholly inside the comment
			if ((offsets[0] <= pStart) && (offsets[1] >= pEnd)) {
				return true;
			}
		}

		return false;
	}

	public FLineStyler() {
		super();

		initializeColors();

		mScanner = new FScanner();
	}

	void initializeColors() {
		Display tDisplay = Display.getDefault();

		mColors = new Color[] { 
				new Color(tDisplay, new RGB(0, 0, 0)),
				new Color(tDisplay, new RGB(0x3f, 0x7f, 0x5f)), // COMMENT
				new Color(tDisplay, new RGB(0x2a, 0x00, 0xff)), // STRING
				new Color(tDisplay, new RGB(0x7f, 0x00, 0x55)) // KEYWORD
		};

		// Indexed by FScanner token code; each value is an index into mColors.
		mTokenColors = new int[8];

		mTokenColors[0] = 0; // identifier
		mTokenColors[1] = 0; // whitespace
		mTokenColors[2] = 3; // keyword
		mTokenColors[3] = 1; // comment
		mTokenColors[5] = 2; // string
		mTokenColors[6] = 0; // operator
		mTokenColors[7] = 0; // number

	}

	void disposeColors() {
		for (int i = 0; i < mColors.length; i++) {
			mColors[i].dispose();
		}
	}

	/**
	 * @see LineStyleListener
	 */
	@Override
	public void lineGetStyle(LineStyleEvent pEvent) {
		Vector<StyleRange> tStyles = new Vector<StyleRange>();

		// line overlaps a block comment: color it entirely as comment
		if (inBlockComment(pEvent.lineOffset, pEvent.lineOffset + pEvent.lineText.length())) {
			tStyles.addElement(new StyleRange( pEvent.lineOffset, pEvent.lineText.length(), getColor(3), null));
			pEvent.styles = new StyleRange[tStyles.size()];
			tStyles.copyInto(pEvent.styles);
			return;
		}

		Color tDefaultFgColor = ((Control) pEvent.widget).getForeground();

		//
		// Break the line into individual tokens.
		//

		mScanner.setRange(pEvent.lineText);

		int tToken = mScanner.nextToken();

		while (tToken != -1) {
			switch (tToken) {
			case 6: // operator
				break;
			case 1: // whitespace extends a directly preceding bold (keyword) style
				if (!tStyles.isEmpty()) {
					StyleRange tLastStyle = tStyles.lastElement();
					if (tLastStyle.fontStyle == SWT.BOLD) {
						int start = mScanner.getStartOffset() + pEvent.lineOffset;
						tLastStyle = tStyles.lastElement();
						if (tLastStyle.start + tLastStyle.length == start) {
							tLastStyle.length += mScanner.getLength();
						}
					}
				}
				break;
			default:
				Color color = getColor(tToken);
				// Tokens whose color equals the widget foreground get no range. Keywords always
				// get one so they can be bold.
				if (!color.equals(tDefaultFgColor) || tToken == 2) {
					StyleRange tStyle = new StyleRange( mScanner.getStartOffset()
							+ pEvent.lineOffset, mScanner.getLength(), color, null);
					if (tToken == 2) {
						tStyle.fontStyle = SWT.BOLD;
					}
					if (tStyles.isEmpty()) {
						tStyles.addElement(tStyle);
					} else {
						StyleRange tLastStyle = tStyles.lastElement();
						// Adjacent ranges with the same style are merged, so a line yields as few
						// StyleRanges as possible.
						if (tLastStyle.similarTo(tStyle) && (tLastStyle.start + tLastStyle.length == tStyle.start)) {
							tLastStyle.length += tStyle.length;
						} else {
							tStyles.addElement(tStyle);
						}
					}
				}
				break;
			}

			tToken = mScanner.nextToken();
		}

		pEvent.styles = new StyleRange[tStyles.size()];

		tStyles.copyInto(pEvent.styles);
	}

	/**
	 * Parse the given text into a list of block comments. This scanner doesn't verify syntax but simply stores
	 * block comments in an internal vector. The line styler uses this list to check whether a line is in a
	 * block comment and if so it does not tokenize it.
	 * 
	 * @param pText The text to be parsed.
	 */
	public void parseBlockComments(String pText) {
		mBlockComments = new Vector<int[]>();
		StringReader tBuffer = new StringReader(pText);

		boolean tBlkComment = false;

		int tCnt = 0;
		int tOffsets[] = new int[2];

		boolean tDone = false;

		try {
			while (!tDone) {

				switch (tBuffer.read()) {
				case -1:
					if (tBlkComment) {
						tOffsets[1] = tCnt;
						mBlockComments.addElement(tOffsets);
					}

					tDone = true;
					break;
				case '/':
					int tCh = tBuffer.read();
					if ((tCh == '*') && !tBlkComment) {
						tOffsets = new int[2];
						tOffsets[0] = tCnt;
						tBlkComment = true;
						tCnt++;
					} else {
						tCnt++;
					}

					tCnt++;
					break;
				case '*':
					if (tBlkComment) {
						tBuffer.mark(1);
						tCh = tBuffer.read();
						tCnt++;
						if (tCh == '/') {
							tBlkComment = false;
							tOffsets[1] = tCnt;
							mBlockComments.addElement(tOffsets);
						} else {
							// The character after a star is read again, as it may start the end marker.
							tBuffer.reset();
							tCnt--;
						}
					}

					tCnt++;
					break;
				default:
					tCnt++;
					break;
				}
			}
		} catch (IOException e) {
			// ignore
		}
	}
}
