/*
 * Wraps a native JPEG library. decodeFile opens a file, decodes it into a new ARGB_8888 bitmap and
 * closes the decoder in a finally block. encodeFile is static and needs no instance. mHandle
 * starts at 0, and decode returns null while it stays 0, so decoding depends on a prior successful
 * open.
 */
package com.dordanor.Core;

import android.graphics.Bitmap;

import java.io.File;

public class TurboJpeg
{
    /**
     * Zero means no open image; decode checks it before allocating.
     */
    private volatile long mHandle = 0L;
    private volatile int mWidth;
    private volatile int mHeight;

    static
    {
        System.loadLibrary("jpeg-turbo");
    }

    public static Bitmap decodeFile(File file)
    {
        if (file == null || !file.exists())
            return null;

        TurboJpeg decoder = new TurboJpeg();
        if (decoder.open(file.getAbsolutePath()))
        {
            try
            {
                return decoder.decode();
            }
            finally
            {
                decoder.close();
            }
        }

        return null;
    }

    public Bitmap decode()
    {
        if (mHandle == 0)
            return null;

        // If native decoding fails, the bitmap is recycled and null is returned, so callers never
        // receive a half-filled image.
        Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        output.setPremultiplied(true);
        if (!decodeNative(output))
        {
            output.recycle();
            return null;
        }
        return output;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public static Bitmap decodeFile (String file)
    {
        return decodeFile(new File(file));
    }

    public native boolean open(String fullPath);
    public native void close();

    private native boolean decodeNative(Bitmap output);
    public static native boolean encodeFile(Bitmap input, String fullPath, int quality);
}
