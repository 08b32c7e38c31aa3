package de.jallefen.util;

public class ByteArray {

	private byte[] array;
	private int count;
  
//-- public constructors ---------------------------------------------
  
	/**
	 *	create empty byte array with initial buffer of 16 bytes
	 */
	public ByteArray() {
		this( 16 );
	}
  
	/**
	 *	create empty byte array with given initial buffer size
	 */
	public ByteArray( int size ) {
		array = new byte[ size ];
		count = 0;
	}

//-- public methods ----------------------------------------------

	/**
	 *	reserve buffer space (grows only if the buffer is too small)
	 */
	public void reserve( int size ) {

		if ( array.length >= size )
			return;

		// Doubles capacity so repeated appends copy the buffer only a logarithmic number of times;
		// e.g. 16 grows to 32, then 64.
		int len = array.length * 2;

		// Doubling past Integer.MAX_VALUE wraps to a negative int, so the length is clamped; if
		// the request is more than double, the exact size is used.
		if ( len < 0 )
			len = Integer.MAX_VALUE;
		else if ( len < size )
			len = size;

		byte[] newArray = new byte[ len ];
		// Only the first count bytes are copied, since bytes past count are not contents.
		System.arraycopy( array, 0, newArray, 0, count );
		array = newArray;
	}

	/**
	 *	append byte array to the end
	 */
	public ByteArray append( byte[] data ) {
		return append( data, 0, data.length );
	}

	/**
	 *	append part of byte array to the end
	 */
	public ByteArray append( byte[] data, int offset, int length ) {

		int len = count + length;
		reserve( len );
		System.arraycopy( data, offset, array, count, length );
		count = len;

		return this;
	}

	/**
	 *	append single byte to the end
	 */
	public ByteArray append( byte b ) {

		reserve( count + 1 );
		array[ count ] = b;
		count++;

		return this;      
	}

	/**
	 *	insert byte array at index
	 */
	public ByteArray insert( int index, byte[] data, int offset, int length ) {

		int len = count + length;
		reserve( len );
		// Shifts the tail up first so the inserted range can be written without overwriting it;
		// arraycopy handles the overlap within the same array.
		System.arraycopy( array, index, array, index + length, count - index );
		System.arraycopy( data, offset, array, index, length );
		count = len;

		return this;    
	}

	/**
	 *	get number of bytes currently stored
	 */
	public int length() {
		return count;
	}

	/**
	 *	get byte at given index
	 */
	public byte byteAt( int index ) {

		if ( index >= 0 && index < count )
      return array[ index ];
		else
			throw new IndexOutOfBoundsException();
	}

	/**
	 *	set byte at given index
	 */
	public void setByteAt( int index, byte b ) {

		if ( index >= 0 && index < count )
			array[ index ] = b;
		else
      throw new IndexOutOfBoundsException();
	}

	/**
	 *	get copy of current byte array contents
	 */
	public byte[] getContents() {

		byte[] contents = new byte[ count ];
		System.arraycopy( array, 0, contents, 0, count );
		return contents;
	}

	/**
	 *	get copy of part of current byte array contents
	 */
	public byte[] getContents( int start, int end ) {

		if ( start >= 0 && end <= count && start <= end ) {
			int len = end - start;
			byte[] contents = new byte[ len ];
			System.arraycopy( array, start, contents, 0, len );
			return contents;
		}
		else
    	throw new IndexOutOfBoundsException();
	}

	/**
	 *	delete part of bytes
	 */
	public void delete( int start, int end ) {

		if ( start >= 0 && end <= count && start <= end ) {
			int len = end - start;
			if ( len > 0 ) {
				// Moves the bytes after end down over the deleted range; an empty range (start ==
				// end) leaves everything unchanged.
				System.arraycopy( array, end, array, start, count - end );
				count -= len;
			}
		}
		else
			throw new IndexOutOfBoundsException();
	}

	/**
	 *	remove all contents
	 */
	public void flush() {
		// Only the count is reset; the buffer keeps its capacity and old bytes until they are
		// overwritten.
		count = 0;
	}

  /**
   *  find given bytes
   */
  public int indexOf( byte[] bytes ) {	  
		return indexOf( bytes, 0 );
  }
 
  /**
   *  find given bytes
   */
  public int indexOf( byte[] bytes, int fromIndex ) {

		// length of bytes to find
		int len = bytes.length;

		// shift through bytes
		outer: for ( int i = fromIndex; i < count - len + 1; i++ ) {
			// The outer bound count - len + 1 ensures i + j never passes count; an empty pattern
			// matches at fromIndex when fromIndex <= count.
			for ( int j = 0; j < len; j++ )
				if ( array[ i + j ] != bytes[ j ] )
					continue outer;

			return i;
		}

		return -1;
  }

  /**
   *  find given bytes
   */
  public int lastIndexOf( byte[] bytes ) {	  
		// Starting at count lets the loop clamp the start to count - len, the last position where
		// the pattern fits.
		return lastIndexOf( bytes, count );
  }
 
  /**
   *  find given bytes
   */
  public int lastIndexOf( byte[] bytes, int fromIndex ) {

		// length of bytes to find
		int len = bytes.length;

		// shift through bytes
		outer: for ( int i = ( fromIndex < count - len ? fromIndex : count - len ); i >= 0; i-- ) {
			// The start is clamped to count - len so that i + j stays below count; a pattern
			// longer than the contents gives a negative start and returns -1.
			for ( int j = 0; j < len; j++ )
				if ( array[ i + j ] != bytes[ j ] )
					continue outer;

			return i;
		}

		return -1;
  }

  /**
   *  find given bytes
   */
  public static int indexOf( byte[] array, byte[] bytes ) {	  
		return indexOf( array, bytes, 0 );
  }
 
  /**
   *  find given bytes
   */
  public static int indexOf( byte[] array, byte[] bytes, int fromIndex ) {

		// length of this array
		int count = array.length;

		// length of bytes to find
		int len = bytes.length;

		// shift through bytes
		outer: for ( int i = fromIndex; i < count - len + 1; i++ ) {
			for ( int j = 0; j < len; j++ )
				if ( array[ i + j ] != bytes[ j ] )
					continue outer;

			return i;
		}

		return -1;
  }

  /**
   *  find given bytes
   */
  public static int lastIndexOf( byte[] array, byte[] bytes ) {	  
		return lastIndexOf( array, bytes, array.length );
  }
 
  /**
   *  find given bytes
   */
  public static int lastIndexOf( byte[] array, byte[] bytes, int fromIndex ) {

		// length of this array
		int count = array.length;

		// length of bytes to find
		int len = bytes.length;

		// shift through bytes
		outer: for ( int i = ( fromIndex < count - len ? fromIndex : count - len ); i >= 0; i-- ) {
			for ( int j = 0; j < len; j++ )
				if ( array[ i + j ] != bytes[ j ] )
					continue outer;

			return i;
		}

		return -1;
  }

// -- static methods -----------------------------------------------------------

	/**
	 *	create copy of byte array
	 */
	public static byte[] copyArray( byte[] array ) {

		if ( array == null )
			return null;

		byte[] newArray = new byte[ array.length ];
		System.arraycopy( array, 0, newArray, 0, array.length );
		return newArray;
	}

	/**
	 *	get binary string of byte, most significant bit first
	 */
	public static String getBits( byte pByte ) {

		StringBuilder tTheBits = new StringBuilder();

		// Bit 7 comes first, so the byte 5 gives "00000101".
		for ( int i = 7; i >= 0; i-- )
			tTheBits.append( ( pByte & 0xFF & ( 1 << i ) ) == 0 ? "0" : "1" );

		return ( tTheBits.toString() );
	}

}
