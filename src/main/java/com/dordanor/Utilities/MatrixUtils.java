/*
 * Reads or overwrites single entries of an Android Matrix by copying its nine values into one
 * shared static buffer, editing them and writing them back. Indices follow Matrix's value order: 0
 * and 4 are the scales, 2 and 5 the translations. Every method reuses the same buffer, so calls
 * from different threads must not overlap.
 */
package com.dordanor.Utilities;

import android.graphics.Matrix;

public class MatrixUtils
{
	private static final float[] mValues = new float[9];

	private MatrixUtils()
	{
	}

	public static float getScaleX(Matrix matrix)
	{
		matrix.getValues(mValues);
		return mValues[0];
	}

	public static float getValue(Matrix matrix, int i)
	{
		// i must be 0 to 8, or the array index throws.
		matrix.getValues(mValues);
		return mValues[i];
	}

	public static void setScale(Matrix matrix, float sx, float sy)
	{
		matrix.getValues(mValues);
		mValues[0] = sx;
		mValues[4] = sy;
		matrix.setValues(mValues);
	}

	public static void setTrans(Matrix matrix, float tx, float ty)
	{
		matrix.getValues(mValues);
		mValues[2] = tx;
		mValues[5] = ty;
		matrix.setValues(mValues);
	}

	public static void setTransX(Matrix matrix, float tx)
	{
		matrix.getValues(mValues);
		mValues[2] = tx;
		matrix.setValues(mValues);
	}

	public static void setTransXBy(Matrix matrix, float dx)
	{
		matrix.getValues(mValues);
		mValues[2] += dx;
		matrix.setValues(mValues);
	}

	public static void setTransY(Matrix matrix, float ty)
	{
		matrix.getValues(mValues);
		mValues[5] = ty;
		matrix.setValues(mValues);
	}

	public static void setTransYBy(Matrix matrix, float dy)
	{
		matrix.getValues(mValues);
		mValues[5] += dy;
		matrix.setValues(mValues);
	}
}
