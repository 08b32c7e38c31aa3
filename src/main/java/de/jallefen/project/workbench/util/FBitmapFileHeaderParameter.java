package de.jallefen.project.workbench.util;

/**
 * Immutable set of BMP file header values passed to the FBitmapFileHeader constructor.
 */
public class FBitmapFileHeaderParameter {
	/** Enthält zwei Zeichen, die den Dateityp kennzeichnen. Diese Bytes enthalten die ASCII-Werte 'B' und 'M' */
	private final byte[] mBitmapFileType;
	/** Enthält die Größe der Bitmap-Datei in Bytes. */
	private final long mBitmapFileSize; // DWORD     bfSize;
	/** Reserviert, auf 0 gesetzt. */
	private final short mBitmapFileReserved1; // WORD      bfReserved1;
	/** Reserviert, auf 0 gesetzt. */
	private final short mBitmapFileReserved2; // WORD      bfReserved2;
	/** Enthält einen Byte-positionierten Offset vom Beginn der {@link FBitmapFileHeader} bis zum Beginn der Bitmap -- Daten. */
	private final long mBitmapFileOffBits; // DWORD     bfOffBits;
	/**
	 * Values are stored as given, with no check of the 'B','M' type bytes or the reserved fields
	 * being 0.
	 */
	public FBitmapFileHeaderParameter(byte[] pBitmapFileType, long pBitmapFileSize, short pBitmapFileReserved1,
			short pBitmapFileReserved2, long pBitmapFileOffBits) {
		mBitmapFileType = pBitmapFileType;
		mBitmapFileSize = pBitmapFileSize;
		mBitmapFileReserved1 = pBitmapFileReserved1;
		mBitmapFileReserved2 = pBitmapFileReserved2;
		mBitmapFileOffBits = pBitmapFileOffBits;	
	}
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getBitmapFileType() {
		return mBitmapFileType;
	}
	public long getBitmapFileSize() {
		return mBitmapFileSize;
	}
	public short getBitmapFileReserved1() {
		return mBitmapFileReserved1;
	}
	public short getBitmapFileReserved2() {
		return mBitmapFileReserved2;
	}
	public long getBitmapFileOffBits() {
		return mBitmapFileOffBits;
	}

	
}
