/*
 * Holds a photo colour-adjustment setup as public fields plus curve control points. Native code
 * analyses a locked Bitmap and applies the setup to it, and the setup converts to and from a plist
 * NSDictionary. A caller locks a Bitmap with lockBitmap, then passes the returned lockId to
 * calcAutoExposureAndContrast or apply, and finally to unlockBitmap. toNSDictionary and
 * loadFromNSDictionary share one key scheme, and isEqual compares two adjusters through it. Static
 * helpers copy a bundled network asset into the cache under a process-wide semaphore and load it
 * into native code.
 */
package com.dordanor.Core;

import android.content.Context;
import android.graphics.Bitmap;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.concurrent.Semaphore;

public final class ColorAdjuster {

    static {
        _setupNative();
    }
	
	public final static class Point {
		public double x;
		public double y;
	}

	/**
	 * Fixed-capacity list that fills its array with MAX_CURVES_CONTROL_POINTS Point objects up
	 * front, with mSize marking how many count. Points past mSize keep their last values and are
	 * overwritten in place when the size grows again.
	 */
	public static final class CurvesControlPoints {
		private Point mPoints[];
		private int mSize;

		public CurvesControlPoints() {
			mPoints = new Point[MAX_CURVES_CONTROL_POINTS];
			for(int i=0; i<mPoints.length; i++) {
				mPoints[i] = new Point();
			}
		}

		public static int sizeOf(CurvesControlPoints curvePoints) {
			return curvePoints.mSize;
		}

		/**
		 * Checks against the used size, not the capacity: with size 3, get(2) returns a point but
		 * get(3) throws even though the array holds more.
		 */
		public Point get(int mIndex) {
			if(mIndex < 0 || mIndex >= mSize)
				throw new IndexOutOfBoundsException();
			return mPoints[mIndex];
		}

        /**
         * Clamps only from above, so setSize(MAX_CURVES_CONTROL_POINTS + 5) stores
         * MAX_CURVES_CONTROL_POINTS; loadFromNSDictionary already skips counts outside 1..MAX.
         */
        public void setSize(int size) {
            mSize = Math.min(MAX_CURVES_CONTROL_POINTS, size);
        }

        public int size() {
            return mSize;
        }
    }


    public static final int MAX_CURVES_CONTROL_POINTS = getMaxCurvesControlPoints();
    public CurvesControlPoints CurvesControlPoints_2 = new CurvesControlPoints();
    /**
     * Three more curves, indexed 0 to 2; the slots start null and the constructor fills each one.
     */
    public CurvesControlPoints[] CurvesControlPointsRGB = new CurvesControlPoints[3];

    /**
     * Each scalar below is written by toNSDictionary and read by loadFromNSDictionary under a key
     * equal to its field name.
     */
    public double AutoLevel;
    public double AutoContrast;
    public double AutoBrightness;
    public double AutoWhiteBalance;
    public double AutoTintLevel;

    public double Contrast;
    public double Brightness;
    public double RangeStart;
    public double RangeEnd;

    public double Gamma;
    public double Highlights;
    public double Shadows;
    public double Saturation;
    public double WhiteBalance;
    public double Tint;
    public double Vibrance;

    public double OffsetRed;
    public double OffsetGreen;
    public double OffsetBlue;


    /**
     * Field initializers run before this body, so CurvesControlPoints_2 already exists; the RGB
     * slots are filled here, so every curve object is in place when the native reset runs.
     */
    public ColorAdjuster() {
        for (int i = 0; i < CurvesControlPointsRGB.length; ++i) {
            CurvesControlPointsRGB[i] = new CurvesControlPoints();
        }
        reset();
    }

    private static native void setNetworkCopied(boolean value);

    /**
     * Returns the cached path of TintDensenet.bin, or null when the copy failed, and tells native
     * code which case occurred. gCopyLock lets one thread at a time through, so two callers never
     * write pathForAsset's temporary file together. acquireUninterruptibly keeps waiting even if
     * the thread is interrupted.
     */
    public static String copyNetworkFileIfNeeded(Context context) {
        gCopyLock.acquireUninterruptibly();
        String networkPath = FileUtils.pathForAsset("TintDensenet.bin", context);
        setNetworkCopied(networkPath != null);
        gCopyLock.release();
        return networkPath;
    }

    /**
     * Returns false without calling loadNetwork when no cached path was obtained.
     */
    public static boolean loadNetworkIfNeeded(Context context) {
        String networkPath = copyNetworkFileIfNeeded(context);
        if (networkPath == null) {
            return false;
        }

        return loadNetwork(networkPath);
    }

    public native void reset();

    public native long lockBitmap(Bitmap bitmap);

    public native boolean calcAutoExposureAndContrast(long lockId);

    public native boolean unlockBitmap(long lockId);

    public static native boolean loadNetwork(String path);

    public static native void unloadNetwork();

    public static native int getMaxCurvesControlPoints();

    private static native void _setupNative();

    /**
     * Uses keys X and Y, the same ones deserializePoint reads.
     */
    private NSDictionary serializePoint(Point point) {
        NSDictionary ret = new NSDictionary();
        ret.put("X", new NSNumber(point.x));
        ret.put("Y", new NSNumber(point.y));
        return ret;
    }

    /**
     * Both keys must be present: a missing key makes objectForKey return null, and doubleValue on
     * it throws NullPointerException. A null input throws the same way.
     */
    public void deserializePoint(NSDictionary input, Point point) {
        point.x = ((NSNumber) input.objectForKey("X")).doubleValue();
        point.y = ((NSNumber) input.objectForKey("Y")).doubleValue();
    }

    /**
     * Compares serialized content, so only what toNSDictionary writes counts. Two adjusters
     * differing only in AutoTint, or in points past a curve's size, compare equal.
     */
    public boolean isEqual(ColorAdjuster other) {
        if (other == null) {
            return false;
        }
        NSDictionary myData = toNSDictionary();
        NSDictionary otherData = other.toNSDictionary();
        return myData.equals(otherData);
    }

    /**
     * Starts from reset(), so a null argument leaves the reset state. Every scalar key is
     * required, because a missing one throws on doubleValue. The Curves entry may be absent, and
     * then the curves stay as reset left them.
     */
    public void loadFromNSDictionary(NSDictionary data) {
        reset();
        if (data != null) {
            AutoBrightness = ((NSNumber) data.objectForKey("AutoBrightness")).doubleValue();
            AutoContrast = ((NSNumber) data.objectForKey("AutoContrast")).doubleValue();
            AutoLevel = ((NSNumber) data.objectForKey("AutoLevel")).doubleValue();
            AutoWhiteBalance = ((NSNumber) data.objectForKey("AutoWhiteBalance")).doubleValue();
            AutoTintLevel = ((NSNumber) data.objectForKey("AutoTintLevel")).doubleValue();
            Contrast = ((NSNumber) data.objectForKey("Contrast")).doubleValue();
            Brightness = ((NSNumber) data.objectForKey("Brightness")).doubleValue();
            RangeStart = ((NSNumber) data.objectForKey("RangeStart")).doubleValue();
            RangeEnd = ((NSNumber) data.objectForKey("RangeEnd")).doubleValue();
            Gamma = ((NSNumber) data.objectForKey("Gamma")).doubleValue();
            Highlights = ((NSNumber) data.objectForKey("Highlights")).doubleValue();
            Shadows = ((NSNumber) data.objectForKey("Shadows")).doubleValue();
            Saturation = ((NSNumber) data.objectForKey("Saturation")).doubleValue();
            WhiteBalance = ((NSNumber) data.objectForKey("WhiteBalance")).doubleValue();
            Tint = ((NSNumber) data.objectForKey("Tint")).doubleValue();
            Vibrance = ((NSNumber) data.objectForKey("Vibrance")).doubleValue();
            OffsetRed = ((NSNumber) data.objectForKey("OffsetRed")).doubleValue();
            OffsetGreen = ((NSNumber) data.objectForKey("OffsetGreen")).doubleValue();
            OffsetBlue = ((NSNumber) data.objectForKey("OffsetBlue")).doubleValue();

            NSDictionary curvesData = (NSDictionary) data.objectForKey("Curves");
            if (curvesData != null) {
                int ctrlPointsCount = ((NSNumber) curvesData.objectForKey("ControlPointsCount")).intValue();
                // A count of 0, a negative count or one above MAX_CURVES_CONTROL_POINTS leaves
                // this curve as reset left it. A valid count n reads keys Point0 to Point(n-1).
                if (ctrlPointsCount > 0 &&  ctrlPointsCount <= MAX_CURVES_CONTROL_POINTS) {
                    CurvesControlPoints_2.setSize(ctrlPointsCount);
                    for (int i = 0; i < ctrlPointsCount; ++i) {
                        NSDictionary pointData = (NSDictionary) curvesData.objectForKey(String.format("Point%d", i));
                        deserializePoint(pointData, CurvesControlPoints_2.get(i));
                    }
                }

                // Once Curves is present, each ControlPointsRGBCount0..2 key must exist or
                // intValue throws. Point keys join channel and index, so channel 2, point 5 is
                // PointRGB25; the channel is always one digit, which keeps the keys distinct.
                for (int i = 0; i < 3; ++i) {
                    ctrlPointsCount = ((NSNumber) curvesData.objectForKey(String.format("ControlPointsRGBCount%d", i))).intValue();
                    if (ctrlPointsCount > 0 && ctrlPointsCount <= MAX_CURVES_CONTROL_POINTS) {
                        CurvesControlPointsRGB[i].setSize(ctrlPointsCount);
                        for (int j = 0; j < ctrlPointsCount; ++j) {
                            NSDictionary pointData = (NSDictionary) curvesData.objectForKey(String.format("PointRGB%d%d", i, j));
                            deserializePoint(pointData, CurvesControlPointsRGB[i].get(j));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh dictionary on each call and writes curve points only up to each curve's size,
     * so stale points past it never appear; AutoTint is not written.
     */
    public NSDictionary toNSDictionary() {
        NSDictionary data = new NSDictionary();

        NSDictionary curves = new NSDictionary();
        curves.put("ControlPointsCount", new NSNumber(CurvesControlPoints.sizeOf(CurvesControlPoints_2)));
        for (int i = 0; i < CurvesControlPoints.sizeOf(CurvesControlPoints_2); ++i) {
            Point pt = CurvesControlPoints_2.get(i);
            curves.put(String.format("Point%d", i), serializePoint(pt));
        }
        for (int i = 0; i < 3; ++i) {
            // NSDictionary.put wraps the plain int in an NSNumber itself, so loadFromNSDictionary
            // reads it back as an NSNumber just like ControlPointsCount.
            curves.put(String.format("ControlPointsRGBCount%d", i), CurvesControlPoints.sizeOf(CurvesControlPointsRGB[i]));
            for (int j = 0; j < CurvesControlPoints.sizeOf(CurvesControlPointsRGB[i]); ++j) {
                Point pt = CurvesControlPointsRGB[i].get(j);
                curves.put(String.format("PointRGB%d%d", i, j), serializePoint(pt));
            }
        }

        data.put("AutoContrast", new NSNumber(AutoContrast));
        data.put("AutoBrightness", new NSNumber(AutoBrightness));
        data.put("AutoLevel", new NSNumber(AutoLevel));
        data.put("AutoWhiteBalance", new NSNumber(AutoWhiteBalance));
        data.put("AutoTintLevel", new NSNumber(AutoTintLevel));

        data.put("Contrast", new NSNumber(Contrast));
        data.put("Brightness", new NSNumber(Brightness));
        data.put("RangeStart", new NSNumber(RangeStart));
        data.put("RangeEnd", new NSNumber(RangeEnd));

        data.put("Gamma", new NSNumber(Gamma));
        data.put("Highlights", new NSNumber(Highlights));
        data.put("Shadows", new NSNumber(Shadows));
        data.put("Saturation", new NSNumber(Saturation));
        data.put("WhiteBalance", new NSNumber(WhiteBalance));
        data.put("Tint", new NSNumber(Tint));
        data.put("Vibrance", new NSNumber(Vibrance));

        data.put("OffsetRed", new NSNumber(OffsetRed));
        data.put("OffsetGreen", new NSNumber(OffsetGreen));
        data.put("OffsetBlue", new NSNumber(OffsetBlue));

        data.put("Curves", curves);
        return data;
    }

    /**
     * The public form always passes previewMode false to the native apply; lockId is the value
     * lockBitmap returned.
     */
    public boolean apply(long lockId, int orientation) {
        return apply(lockId, false, orientation);
    }

    private native boolean apply(long lockId, boolean previewMode, int orientation);

    private static final Semaphore gCopyLock = new Semaphore(1);

    /**
     * The shot's measured colour cast (the other versions' quads files store it as "ColorDeviation"
     * R, G, B, A); null when none is known.
     */
    public RGBAColor AutoTint;

    /** A colour with double channels. */
    public static final class RGBAColor implements Cloneable {
        public double r;
        public double g;
        public double b;
        public double a;

        /**
         * All four fields are primitive, so the copy shares nothing with the original. The class
         * implements Cloneable, so super.clone does not throw here.
         */
        @Override
        public RGBAColor clone() {
            try {
                return (RGBAColor) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
