/*
 * Reference counts one bitmap: the count starts at one, increment adds a holder and returns the
 * bitmap, and decrement recycles and drops the bitmap when the count reaches zero. After that,
 * either count change throws, while set installs a new bitmap with a count of one and returns the
 * old one.
 */
package com.dordanor.Utilities;

import android.graphics.Bitmap;

public class BitmapRef {

    private Bitmap mBitmap = null;
    private int mRefCount = 1;

    public BitmapRef(Bitmap bitmap) {
        set(bitmap);
    }

    public void decrement() {

        if (mRefCount <= 0) {
            throw new RuntimeException("Attempting to modify a dead bitmap");
        }

        if (mBitmap != null) {
            mRefCount--;

            if (mRefCount == 0) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }

    public Bitmap get() {
        return mBitmap;
    }

    public Bitmap increment() {

        if (mRefCount <= 0) {
            throw new RuntimeException("Attempting to modify a dead bitmap");
        }

        if (mBitmap != null) {
            mRefCount++;
        }

        return mBitmap;
    }

    public boolean isValid() {
        return (mBitmap != null && !mBitmap.isRecycled());
    }

    public Bitmap set(Bitmap bitmap) {

        // Setting the same bitmap changes nothing; a replaced bitmap is returned without being
        // recycled.
        if (mBitmap != bitmap) {

            Bitmap tmp = mBitmap;
            mBitmap = bitmap;
            mRefCount = 1;

            return tmp;
        }

        return mBitmap;
    }

}
