package de.jallefen.plugins.editor;

/**
 * A change, representing a text region where some text has been replaced
 */
class TextChange {

    /**
     * Not final, unlike start and length, so package code may update the replaced text.
     */
    String mReplacedText;
    private final int mStart, mLength;

    public TextChange(final int pStart,
                    final int pLength,
                    final String pReplacedText) {
        mStart = pStart;
        mLength = pLength;
        this.mReplacedText = pReplacedText;
    }

    public int getStart() {
        return mStart;
    }

    public int getLength() {
        return mLength;
    }

    public String getReplacedText() {
        return mReplacedText;
    }


}
