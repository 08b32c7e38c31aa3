/*
 * Keeps received RMC fixes in arrival order with a read pointer for replay. current() reads at the
 * pointer, and next() advances it and reads. The two filters split the entries by status "A" or
 * "V".
 */
package de.jallefen.plugins.map;

import de.jallefen.object.gps.FGpsGprmc;

import java.util.LinkedList;
import java.util.List;

public class FMapCache {

	
	private final List<FGpsGprmc> mCache;
	
	private int mPointer;
	
	public FMapCache() {
		mCache = new LinkedList<FGpsGprmc>();
		// The first entry is reached through current(), since the first next() already returns the
		// second.
		mPointer = 0;
	}
	
	public FMapCache add( final FGpsGprmc pGprmc ) {
		mCache.add( pGprmc );
		return this;
	}

	public FGpsGprmc current() {
		if ( mPointer < mCache.size() ) {
			return mCache.get( mPointer );
		}
		
		return null;
	}
	
	public FGpsGprmc next() {
		// The pointer never moves past the last entry: with 3 entries and the pointer at 2, next()
		// returns null and current() still returns the third.
		if ( mPointer < mCache.size() - 1 ) {
			return mCache.get( ++mPointer );
		}
		
		return null;
	}
	
	public List<FGpsGprmc> getValidPositions() {
		final List<FGpsGprmc> tValids = new LinkedList<FGpsGprmc>();
		
		for ( final FGpsGprmc tPosition : mCache ) {
			// Entries whose status is neither "A" nor "V" appear in neither list.
			if ( tPosition.mState.equalsIgnoreCase( "A" ) ) {
				tValids.add( tPosition );
			}
		}
		
		return tValids;
	}
	
	public List<FGpsGprmc> getInvalidPositions() {
		final List<FGpsGprmc> tInvalids = new LinkedList<FGpsGprmc>();
		
		for ( final FGpsGprmc tPosition : mCache ) {
			if ( tPosition.mState.equalsIgnoreCase( "V" ) ) {
				tInvalids.add( tPosition );
			}
		}
		
		return tInvalids;
	}
}
