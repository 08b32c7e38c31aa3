/*
 * Finds a byte pattern in a byte array with Boyer-Moore. The search uses a bad-character table occ
 * and good-suffix tables f and s, and BoyerMoorePreprocess must fill these before any search runs;
 * a Pattern carries the bytes and all three tables. Brute-force helpers handle patterns of one to
 * three bytes, comparing both sides after CharUtil.getLowerByte. Every search returns the start
 * index of the first match, or -1 if there is none.
 */
package de.jallefen.net.mina.util;

import org.apache.mina.core.buffer.IoBuffer;

public class PatternSearch {

	public static final int BoyerMooreSearch(byte[] pPattern, byte[] pText, int[] occ, int[] s) {
		int i, j, k;
		// occ needs 256 entries and s needs pattern length plus one. Each step moves the window by
		// the larger of two shifts: the bad-character shift j - occ[byte] and the good-suffix
		// shift s[j+1].
		for (i= 0, j= pPattern.length - 1, k= 0; i <= pText.length - pPattern.length; i+= Math.max(j - occ[pText[i + j] & 0xFF], s[j + 1])) {
			for (j= pPattern.length - 1; j >= k && pPattern[j] == pText[i + j]; j--);
			if (j < k) return i;
			// If s[j+1] > j, the shift is at least j+1, which also caps the bad-character shift.
			// The window then moves exactly s[j+1], and its first length - s[j+1] bytes sit on
			// text that already matched, so k stops the next comparison there.
			k= s[j + 1] > j ? pPattern.length - s[j + 1] : 0;
		}
		return -1;
	}
	
	public static final int BoyerMooreSearch(Pattern pPattern, byte[] pText) {
		return BoyerMooreSearch(pPattern,pText,0);
	}
	
	public static final int BoyerMooreSearch(Pattern pPattern, byte[] pText, int pPos) {
		return BoyerMooreSearch(pPattern,pText,pPos,pText.length);
	}
	
	/**
	 * pLen is an end index, not a count from pPos: for a 3-byte pattern and pLen 10, the last
	 * start tried is 7. Results are indices into the whole array.
	 */
	public static final int BoyerMooreSearch(Pattern pPattern, byte[] pText, int pPos, int pLen) {
		int i, j, k;
		int patLen = pPattern.mPattern.length - 1;
		int patLen1 = pPattern.mPattern.length;
		final int[] s = pPattern.mS;
		final int[] occ = pPattern.mOcc;

		for (i= pPos, j= patLen, k= 0; i <= pLen - patLen1; i+= Math.max(j - occ[pText[i + j] & 0xFF], s[j + 1])) {
			for (j= patLen; j >= k && pPattern.mPattern[j] == pText[i + j]; j--);
			if (j < k) return i;
			k= s[j + 1] > j ? patLen1 - s[j + 1] : 0;
		}
		return -1;
	}
	
	
	/**
	 * s must start all zero, because both passes only fill entries that are still zero. Pass 1
	 * must run before pass 2, which reads f. Both f and s need pattern length plus one entries.
	 */
	public static final void BoyerMoorePreprocess(byte[] pPattern, int[] occ, int[] f, int[] s) {
		BoyerMooreInitOcc8bit(pPattern,occ);
		BoyerMoorePreprocess1(pPattern,f,s);
		BoyerMoorePreprocess2(pPattern,f,s);		
	}
	
	
	public static final void BoyerMoorePreprocess(Pattern pPattern) {
		BoyerMooreInitOcc8bit(pPattern.mPattern,pPattern.mOcc);
		BoyerMoorePreprocess1(pPattern.mPattern,pPattern.mF,pPattern.mS);
		BoyerMoorePreprocess2(pPattern.mPattern,pPattern.mF,pPattern.mS);
	}
	
	
    private static final void BoyerMooreInitOcc8bit(byte[] pPattern, int[] occ) {
      int j;
      for (j= 0; j < 256; j++) occ[j]= -1;
      // bytes are indexed as unsigned values 0..255
      for (j= 0; j < pPattern.length; j++) occ[pPattern[j] & 0xFF]= j;
    }

    
    /**
     * f[i] receives the start of the widest border of the suffix that begins at i; where a border
     * cannot be extended, s[j] gets the shift j - i.
     */
    private static final void BoyerMoorePreprocess1(byte[] pPattern, int[] f, int[] s) {
      int i= pPattern.length, j= pPattern.length + 1;

      f[i]= j;
      while (i > 0) {
        while (j <= pPattern.length && pPattern[i - 1] != pPattern[j - 1]) {
          if (s[j] == 0)
            s[j]= j - i;
          j= f[j];
        }
        i--; j--;
        f[i]= j;
      }
    }

    
    /**
     * Fills the remaining s entries from the widest border of the whole pattern, moving to the
     * next narrower border once i reaches it. For "aa" this gives f = [1, 2, 3] and s = [1, 1, 2].
     */
    private static final void BoyerMoorePreprocess2(byte[] pPattern, int[] f, int[] s) {
      int i=0, j= f[0];

      for (; i <= pPattern.length; i++) {
        if (s[i] == 0) s[i]= j;
        if (i == j) j= f[j];
      }
    }
    
    
    /**
     * The IoBuffer forms read with get, so they move the buffer position past the scanned bytes
     * and return an offset from the starting position. With no match, all remaining bytes are
     * consumed.
     */
    public static final int BruteForceSearch1(Pattern pPattern, IoBuffer pText) {
    	final int tLen = pText.remaining();
    	final byte tPat1 = CharUtil.getLowerByte(pPattern.mPattern[0]);
    	
    	for(int i = tLen, j = 0; i-- > 0; j++) {
    		if(CharUtil.getLowerByte(pText.get()) == tPat1) return j;
    	}
    	
    	return -1;
    }
    
    public static final int BruteForceSearch1(Pattern pPattern, byte[] pText) {
    	final int tLen = pText.length;
    	final byte tPat1 = CharUtil.getLowerByte(pPattern.mPattern[0]);
    	
    	for(int i = 0; i < tLen; i++) {
    		if(CharUtil.getLowerByte(pText[i]) == tPat1) return i;
    	}
    	
    	return -1;
    }
    
    
    public static final int BruteForceSearch2(Pattern pPattern, IoBuffer pText) {
    	// With fewer than two bytes left, -1 is returned before any byte is consumed; after a
    	// match, the position sits just past the second matched byte.
    	if(pText.remaining() < 2) return -1;
    	
    	final int tLen = pText.remaining() - 1;
    	
    	byte tByte2 = CharUtil.getLowerByte(pText.get());
    	final byte tPat1 = CharUtil.getLowerByte(pPattern.mPattern[0]);
    	final byte tPat2 = CharUtil.getLowerByte(pPattern.mPattern[1]);
    	
    	for(int i = tLen, j = 0; i-- > 0; j++) {
    		final byte tByte1 = tByte2;
    		tByte2 = CharUtil.getLowerByte(pText.get());
    		if(tByte1 == tPat1 && tByte2 == tPat2) return j;
    	}
    	
    	return -1;
    }
    
    /**
     * For pattern "ab" and text "xab" this returns 1, the index of the first pattern byte.
     */
    public static final int BruteForceSearch2(Pattern pPattern, byte[] pText) {
    	final int tLen = pText.length;
    	if(tLen < 2) return -1;
    	
    	byte tByte2 = CharUtil.getLowerByte(pText[0]);
    	final byte tPat1 = CharUtil.getLowerByte(pPattern.mPattern[0]);
    	final byte tPat2 = CharUtil.getLowerByte(pPattern.mPattern[1]);
    	    	
    	for(int i = 1, j = 0; i < tLen; i++, j++) {
    		final byte tByte1 = tByte2;
    		tByte2 = CharUtil.getLowerByte(pText[i]);
    		if(tByte1 == tPat1 && tByte2 == tPat2) return j;
    	}
    	
    	return -1;
    }
    
    
    public static final int BruteForceSearch3(Pattern pPattern, IoBuffer pText) {
    	if(pText.remaining() < 3) return -1;
    	
    	final int tLen = pText.remaining() - 2;
    	
    	byte tByte2 = CharUtil.getLowerByte(pText.get());
    	byte tByte3 = CharUtil.getLowerByte(pText.get());
    	final byte tPat1 = CharUtil.getLowerByte(pPattern.mPattern[0]);
    	final byte tPat2 = CharUtil.getLowerByte(pPattern.mPattern[1]);
    	final byte tPat3 = CharUtil.getLowerByte(pPattern.mPattern[2]);
    	
    	for(int i = tLen, j = 0; i-- > 0; j++) {
    		final byte tByte1 = tByte2;
    		tByte2 = tByte3;
    		tByte3 = CharUtil.getLowerByte(pText.get());
    		if(tByte1 == tPat1 && tByte2 == tPat2 && tByte3 == tPat3) return j;
    	}
    	
    	return -1;
    }

    
    public static final int BruteForceSearch3(Pattern pPattern, byte[] pText) {
    	final int tLen = pText.length;
    	if(tLen < 3) return -1;
    	    	
    	byte tByte2 = CharUtil.getLowerByte(pText[0]);
    	byte tByte3 = CharUtil.getLowerByte(pText[1]);
    	final byte tPat1 = CharUtil.getLowerByte(pPattern.mPattern[0]);
    	final byte tPat2 = CharUtil.getLowerByte(pPattern.mPattern[1]);
    	final byte tPat3 = CharUtil.getLowerByte(pPattern.mPattern[2]);
    	
    	for(int i = 2, j = 0; i < tLen; i++, j++) {
    		final byte tByte1 = tByte2;
    		tByte2 = tByte3;
    		tByte3 = CharUtil.getLowerByte(pText[i]);
    		if(tByte1 == tPat1 && tByte2 == tPat2 && tByte3 == tPat3) return j;
    	}
    	
    	return -1;
    }
    
}
