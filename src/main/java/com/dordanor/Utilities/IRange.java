/*
 * A mutable integer span with a start position and a non-negative length, whose end from getMax is
 * exclusive. setLength and setPosition clamp negative values to 0, but set stores the position as
 * given.
 */
package com.dordanor.Utilities;

/**
 * An integer range type.
 */
public final class IRange {

	// PUBLIC ACCESSORS
	public int  mLength;

	// CONSTRUCTOR
	public IRange() {
		this( 0, 0 );
	}

	public IRange( final int iPosition, final int iLength ) {
		this.set( iPosition, iLength );
	}

	public void capTo( final int iMax ) {

		if (this.getMax() > iMax) {
			// Position 5 with length 10 (end 15), capped to 12, keeps its position and trims the
			// length to 7.
			this.setLength( this.mLength - (this.getMax() - iMax) );
		}

	}

	public boolean contains( final int iValue ) {

		return ( (iValue >= this.mPosition) && (iValue < this.getMax()) );

	}

	public boolean equals( final IRange range ) {

		if (range == null) {
			return false;
		}

		return (this.getPosition() == range.getPosition() && this.getLength() == range.getLength());

	}

	public void expandBy( final int iDelta ) {

		this.setLength( this.getLength() + iDelta );
		// The span grows around its centre: (10, 4) expanded by 6 becomes (7, 10); with an odd
		// delta the shift is half the delta, rounded toward zero.
		this.setPosition( this.getPosition() - (iDelta / 2) );

	}

	public int getLength() {
		return this.mLength;
	}

	public int getMax() {
		return this.mPosition + this.mLength;
	}

	public int getPosition() {
		return this.mPosition;
	}

	public void set( final int iPosition, final int iLength ) {

		this.mPosition = iPosition;
		this.setLength( iLength );

	}

	public void set( final IRange range ) {

		if ( range == null ) {
			this.set( 0, 0 );
		} else {
			this.set( range.getPosition(), range.getLength() );
		}

	}

	public void setLength( final int iLength ) {
		this.mLength = Math.max( iLength, 0 );
	}

	public void setPosition( final int iPosition ) {
		this.mPosition = Math.max( iPosition, 0 );
	}


	// INTERNAL DATA
	private int mPosition;


}
