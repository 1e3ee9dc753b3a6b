/*
 * Java front for native image routines on Android Bitmaps: unsharp masking, resizing into a new
 * bitmap, perspective warping into a bitmap the caller supplies, and a ratio computed from vertex
 * coordinates. The public wrappers pass the Interpolation enum to the private native methods as
 * its ordinal.
 */
package com.dordanor.Core;

import android.graphics.Bitmap;

public final class OpenCV {

    /**
     * Only the ordinal reaches native code, so reordering or inserting constants changes the mode
     * the native side receives.
     */
    public enum Interpolation {
        NEAREST,
        LINEAR,
        AREA,
        CUBIC,
        LANCZOS4
    }

    public static native void unsharpMask(Bitmap bitmap, int amount);

    public static Bitmap resize(Bitmap bitmap, int width, int height, Interpolation interpolation) {
        // The target is a new ARGB_8888 bitmap of the requested size, which the native call fills
        // from the source.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        createScaledBitmap(bitmap, result, interpolation.ordinal());
        return result;
    }

    public static boolean warpPerspectiveCubic(Bitmap src, Bitmap dst, float[] perspectiveTransform) {
        src.getWidth();
        src.getHeight();
        dst.getWidth();
        dst.getHeight();

        return warpPerspectiveInterpolation(src, dst, perspectiveTransform, Interpolation.CUBIC);
    }

    public static boolean warpPerspectiveInterpolation(Bitmap src, Bitmap dst, float[] perspectiveTransform, Interpolation interpolation) {
        return wrapPerspective(src, dst, perspectiveTransform, interpolation.ordinal());
    }

    public static native double perspectiveCorrectedRatio(double[] vertices, int rectangleCorrectionMode, double theoreticalRatio, double theoreticalTolerance);

    private static native boolean wrapPerspective(Bitmap src, Bitmap dst, float[] perspectiveTransform, int interpolation);

    private static native void createScaledBitmap(Bitmap src, Bitmap dst, int interpolation);
}
