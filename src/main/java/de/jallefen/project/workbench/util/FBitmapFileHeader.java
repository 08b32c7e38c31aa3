package de.jallefen.project.workbench.util;

/**
 * Mutable holder for the five fields of a BMP file header, filled from an
 * FBitmapFileHeaderParameter.
 */
public class FBitmapFileHeader {
	/** Enthält zwei Zeichen, die den Dateityp kennzeichnen. Diese Bytes enthalten die ASCII-Werte 'B' und 'M' */
	protected byte[] mBitmapFileType;
	/** Enthält die Größe der Bitmap-Datei in Bytes. */
	protected long mBitmapFileSize; // DWORD     bfSize;
	/** Reserviert, auf 0 gesetzt. */
	protected short mBitmapFileReserved1; // WORD      bfReserved1;
	/** Reserviert, auf 0 gesetzt. */
	protected short mBitmapFileReserved2; // WORD      bfReserved2;
	/** Enthält einen Byte-positionierten Offset vom Beginn der {@link FBitmapFileHeader} bis zum Beginn der Bitmap -- Daten. */
	protected long mBitmapFileOffBits; // DWORD     bfOffBits;
	
	public FBitmapFileHeader(FBitmapFileHeaderParameter pHeaderParameter) {
		// The byte array is stored as given, so header and parameter object share the same array.
		mBitmapFileType = pHeaderParameter.getBitmapFileType();
		mBitmapFileSize = pHeaderParameter.getBitmapFileSize();
		mBitmapFileReserved1 = pHeaderParameter.getBitmapFileReserved1();
		mBitmapFileReserved2 = pHeaderParameter.getBitmapFileReserved2();
		mBitmapFileOffBits = pHeaderParameter.getBitmapFileOffBits();
	}
	
	public byte[] getBitmapFileType() {
		return mBitmapFileType;
	}

	/**
	 * Stores the array reference; later changes by the caller show up in this header.
	 */
	public void setBitmapFileType(byte[] pBitmapFileType) {
		this.mBitmapFileType = pBitmapFileType;
	}

	public long getBitmapFileSize() {
		return mBitmapFileSize;
	}

	public void setBitmapFileSize(long pBitmapFileSize) {
		this.mBitmapFileSize = pBitmapFileSize;
	}

	public short getBitmapFileReserved1() {
		return mBitmapFileReserved1;
	}

	public void setBitmapFileReserved1(short pBitmapFileReserved1) {
		this.mBitmapFileReserved1 = pBitmapFileReserved1;
	}

	public short getBitmapFileReserved2() {
		return mBitmapFileReserved2;
	}

	public void setBitmapFileReserved2(short pBitmapFileReserved2) {
		this.mBitmapFileReserved2 = pBitmapFileReserved2;
	}

	public long getBitmapFileOffBits() {
		return mBitmapFileOffBits;
	}

	public void setBitmapFileOffBits(long pBitmapFileOffBits) {
		this.mBitmapFileOffBits = pBitmapFileOffBits;
	}

	
}
