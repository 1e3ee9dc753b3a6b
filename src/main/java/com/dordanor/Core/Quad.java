/*
 * Quad holds the four corners of a detected page outline and turns them into files.
 * serializeToFile and setNSDictionary move the corners to and from an XML property list.
 * cropFromBitmap maps the corners from an upright space scaled to 1000 on the long side onto the
 * raw bitmap, sizes the output from the corrected aspect ratio, and has OpenCV warp the region
 * out. cropAndSaveAllSizes and saveThumb2AndFullRes then write the full JPEG, plus a 1024-pixel
 * second thumbnail only when the long side exceeds 1200, deleting a stale one otherwise. Scaled
 * copies are recycled right after encoding.
 */
package com.dordanor.Core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.Locale;

public class Quad implements Serializable
{
	/**
	 * getExtractedShotSuffix fills this with the eight corner values, in the same order in which
	 * serializeToFile writes its keys.
	 */
	public static final String EXTRACTED_FORMAT = "_inner_%d-%d-%d-%d-%d-%d-%d-%d";
    public static final String SUFFIX_QUADS = "_quads.txt";

    public static final String SUFFIX_JPG = ".jpg";
    public static final String SUFFIX_SHOT = ".jpg";
    public static final String SUFFIX_THUMB = "_thumb.jpg";
    public static final String SUFFIX_THUMB2 = "_thumb2.jpg";

    /**
     * Target length of the longest side. THUMB2_SIZE is used only when the longest side exceeds
     * THUMB2_THRESHOLD, so the second thumbnail is always a downscale.
     */
    public static final float THUMB1_SIZE = 256.0f;
    public static final float THUMB2_SIZE = 1024.0f;
    public static final int THUMB2_THRESHOLD = 1200;

    /**
     * Corners in order around the outline: perspectiveCorrectedSize measures the sides 1-2, 2-3,
     * 3-4 and 4-1. cropFromBitmap reads them in a space whose long side is 1000.
     */
    public int x1;
	public int y1;
	public int x2;
	public int y2;
	public int x3;
	public int y3;
    public int x4;
	public int y4;

	/**
	 * Written as "Rotation" only when non-zero; setNSDictionary does not read it back.
	 */
	public int _predicted_angle = 0;

    /**
     * Euclidean distance; for example (0,0) to (3,4) gives 5.
     */
    public static double distance2D(double x1, double y1, double x2, double y2)
    {
        return Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
    }

    /**
     * Scales so the longest side becomes 256 and writes a quality-80 JPEG; for example 2000x1500
     * gives scale 0.128 and a 256x192 thumbnail. Returns without writing on a null source or a
     * failed scale.
     */
    public static void saveThumb(Bitmap sourceBitmap, String thumbFileFullPath)
    {
        if (sourceBitmap == null)
        {
            Log.i("gil", "saveThumb: failed to create thumb - bitmap is null");
            return;
        }

        float thumbWidth = Quad.THUMB1_SIZE;
        float maxSize = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());

        float scale = thumbWidth / maxSize;

        long time = System.currentTimeMillis();
        Bitmap newThumb = Algo.createScaledBitmap(sourceBitmap, (int)(sourceBitmap.getWidth() * scale),(int)(sourceBitmap.getHeight() * scale), true);

        if (newThumb == null)
        {
            Log.i("gil", "saveThumb: failed to create thumb");
            return;
        }

        Log.i("gil", String.format("Scaled thumb from full (time: %.2f)",(System.currentTimeMillis()-time)/1000.0f));

        TurboJpeg.encodeFile(newThumb, thumbFileFullPath, 80);
        // The scaled copy belongs to this method; the source bitmap is left to the caller.
        newThumb.recycle();
    }

	/**
	 * Writes one dictionary per non-null quad at that quad's own index, so null entries leave
	 * their slot of the fixed-size array unset. Corners 4 and 3 go under the underscore keys, in
	 * the order setNSDictionary reads them. Returns the atomic write's result, or false if
	 * encoding or writing throws.
	 */
	public static boolean serializeToFile(Quad quads[], boolean saveColorAdjust, File file, String modeString)
	{
		boolean res = false;
		NSArray array = new NSArray(quads.length);
		for (int i = 0; i < quads.length; i++)
		{
			Quad quad = quads[i];
			if (quad != null)
			{
				NSDictionary group = new NSDictionary();
				group.put("X1", quad.x1);
				group.put("Y1", quad.y1);
				group.put("X2", quad.x2);
				group.put("Y2", quad.y2);
				group.put("_X1", quad.x4);
				group.put("_Y1", quad.y4);
				group.put("_X2", quad.x3);
				group.put("_Y2", quad.y3);
				group.put("Mode", modeString.toString());

                if (quad._predicted_angle != 0)
					group.put("Rotation",quad._predicted_angle);

                if (saveColorAdjust)
                {
                    ColorAdjuster adjuster = new ColorAdjuster();
                    group.put("ColorAdjust", adjuster.toNSDictionary());
                }

				array.setValue(i, group);
			}
		}

		NSDictionary root = new NSDictionary();
		root.put("Quads", array);

		// The plist is built fully in memory so that the file is replaced in one atomic write
		// rather than streamed into place.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try
		{
			PropertyListParser.saveAsXML(root, stream);
			res = FileUtils.atomicWriteFile(stream.toByteArray(), file);
		}
		catch (Exception e)
		{
			Log.w("QUAD", "Exception writing quads file: " + e.getMessage());
		}
		finally
		{
			try { stream.close(); } catch (Exception e) {}
		}

		return res;
	}

    public static final class Size
    {
        public float width;
        public float height;
    }
    
    /**
     * Convenience form that allocates the result.
     */
    public Size perspectiveCorrectedSize(double originalW, double originalH, int rotation)
    {
    	Size res = new Size();
    	perspectiveCorrectedSize(originalW, originalH, rotation, res);
    	return res;
    }

    /**
     * Takes the longest of the four sides as the height and multiplies it by the ratio from
     * perspectiveCorrectedAspectRatio for the width; a rotation of 90 or 270 swaps the two. For
     * example, a longest side of 500 and a ratio of 0.75 give 375x500, or 500x375 when rotated.
     */
    public void perspectiveCorrectedSize(double originalW, double originalH, int rotation, Size res)
    {
    	double ratio = perspectiveCorrectedAspectRatio(originalW, originalH);

        double s1 = distance2D(x1, y1, x2, y2);
        double s2 = distance2D(x1, y1, x4, y4);
        double s3 = distance2D(x3, y3, x2, y2);
        double s4 = distance2D(x4, y4, x3, y3);

        double maxSide = Math.max(Math.max(s1, s2), Math.max(s3, s4));
        res.width = (float) (maxSide*ratio);
        res.height = (float) maxSide;
        
        if (rotation == 90 || rotation == 270)
        {
        	res.width = res.height;
        	res.height = (float) (maxSide*ratio);
        }
    }

	/**
	 * Crops with a cap of 4000 pixels per side and 11 megapixels, then derives every output path
	 * from thumb by replacing SUFFIX_THUMB, so thumb must contain it. When colorAdjust is true it
	 * returns the cropped bitmap for the caller to own; otherwise it recycles the bitmap and
	 * returns null. A null result also means the crop failed.
	 */
	public Bitmap cropAndSaveAllSizes(Bitmap bitmap, int bmpXOrientation, ColorAdjuster adjuster, int rotation, String thumb, boolean colorAdjust, boolean shouldBosterRed)
	{
        long time = System.currentTimeMillis();
        long stepTime;

        Bitmap colorAdjustedBitmap = cropFromBitmap(bitmap, bmpXOrientation, adjuster, rotation, 4000, 11, shouldBosterRed);
        if (colorAdjustedBitmap == null)
        {
            Log.i("omer", "cropAndSaveAllSizes: crop produced no bitmap");
            return null;
        }

        int maxSize = Math.max(colorAdjustedBitmap.getWidth(), colorAdjustedBitmap.getHeight());

        float thumbWidth = Quad.THUMB1_SIZE;

        float scale = thumbWidth / maxSize;

        String thumbFileFullPath = thumb.replaceAll(Quad.SUFFIX_THUMB, SUFFIX_THUMB2);

        // For example, a 3000x2000 crop gives a 1024x682 second thumbnail, and the 256x170
        // thumbnail is then scaled from that smaller copy rather than from the full crop.
        if (maxSize > Quad.THUMB2_THRESHOLD)
        {
            float imageSizeScale = Quad.THUMB2_SIZE / maxSize;

            stepTime = System.currentTimeMillis();
            Bitmap colorAdjustedThumb2BitmapScaled = Algo.createScaledBitmap(colorAdjustedBitmap, (int)(colorAdjustedBitmap.getWidth() * imageSizeScale), (int)(colorAdjustedBitmap.getHeight() * imageSizeScale), true);
            Log.i("omer", String.format("Scaled thumb2 (time: %.2f)", (System.currentTimeMillis() - stepTime) / 1000.0f));

            TurboJpeg.encodeFile(colorAdjustedThumb2BitmapScaled, thumbFileFullPath, 80);

            stepTime = System.currentTimeMillis();
            Bitmap thumbBitmapScaled = Algo.createScaledBitmap(colorAdjustedThumb2BitmapScaled, (int)(colorAdjustedBitmap.getWidth() * scale), (int)(colorAdjustedBitmap.getHeight() * scale), true);
            Log.i("omer", String.format("Scaled thumb from thumb2 (time: %.2f)", (System.currentTimeMillis() - stepTime) / 1000.0f));

            TurboJpeg.encodeFile(thumbBitmapScaled, thumb, 80);

            thumbBitmapScaled.recycle();
            colorAdjustedThumb2BitmapScaled.recycle();
        }
        else
        {
            // Below the threshold no second thumbnail is made, so any left at this path by an
            // earlier, larger crop is removed.
            File thumb2 = new File(thumbFileFullPath);
            if (thumb2.exists())
                FileUtils.deleteFile(thumb2, false);

            stepTime = System.currentTimeMillis();
            Bitmap colorAdjustedThumbBitmapScaled = Algo.createScaledBitmap(colorAdjustedBitmap, (int) (colorAdjustedBitmap.getWidth() * scale), (int) (colorAdjustedBitmap.getHeight() * scale), true);
            Log.i("omer", String.format("Scaled thumb from full (time: %.2f)", (System.currentTimeMillis() - stepTime) / 1000.0f));

            TurboJpeg.encodeFile(colorAdjustedThumbBitmapScaled, thumb, 80);
            colorAdjustedThumbBitmapScaled.recycle();
        }

        String finalFileFullPath = thumb.replaceAll(SUFFIX_THUMB, SUFFIX_JPG);
        TurboJpeg.encodeFile(colorAdjustedBitmap, finalFileFullPath, 80);

        Log.i("omer", String.format("Saved new extracted: %d (time: %.2f)", maxSize, (System.currentTimeMillis() - time)/1000.0f));

        if(colorAdjust == false)
        {
            colorAdjustedBitmap.recycle();
            colorAdjustedBitmap = null;
        }
		Runtime.getRuntime().gc();
		Runtime.getRuntime().runFinalization();

		return  colorAdjustedBitmap;
	}

	/**
	 * The matrix maps the scaled upright space onto raw bitmap pixels, so corners stored in that
	 * space land on the right source pixels. Orientations 6 and 8 swap width and height first, 0
	 * and 1 only rescale, and 3 turns the mapping by 180 degrees. Any other value leaves the
	 * identity matrix.
	 */
	public Bitmap cropFromBitmap(Bitmap bitmap, int bmpXOrientation, ColorAdjuster adjuster, int rotation, int outputQuadMaxSide, int outputQuadMaxMegaPixels, boolean shouldBoostRed)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
        
		if (bmpXOrientation == 6 || bmpXOrientation == 8)
		{
			w = bitmap.getHeight();
			h = bitmap.getWidth();
		}

		// For example, a 4000x3000 bitmap gives scale 0.25 and a 1000x750 space; dividing the
		// corrected size by scale brings it back to full-resolution pixels.
		float scale = 1000.0f/Math.max(w, h);

		float sw = w*scale;
		float sh = h*scale;

		Size size = perspectiveCorrectedSize(sw, sh, rotation);

		size.width /= scale;
		size.height /= scale;

		Matrix transform = new Matrix();
		if (bmpXOrientation == 0 || bmpXOrientation == 1)
		{
			float[] src = {0, 0, w, 0, w, h};
			float[] dst = {0, 0, sw, 0, sw, sh};
			// setPolyToPoly with three point pairs fixes an affine map from dst to src, that is,
			// from the scaled space to the bitmap.
			transform.setPolyToPoly(dst, 0, src, 0, 3);
		}

		if (bmpXOrientation == 6)
		{
			float[] src = {0, bitmap.getHeight(), 0, 0, bitmap.getWidth(), 0};
			float[] dst = {0, 0, sw, 0, sw, sh};
			transform.setPolyToPoly(dst, 0, src, 0, 3);
		}
		
		if (bmpXOrientation == 8)
		{
			float[] src = 
			{
				bitmap.getWidth(),0,
				bitmap.getWidth(), bitmap.getHeight(),
				0, bitmap.getHeight()
			};
			float[] dst = {0, 0, sw, 0, sw, sh};
			transform.setPolyToPoly(dst, 0, src, 0, 3);
		}

		if (bmpXOrientation == 3)
		{
			float[] src = 
			{
				bitmap.getWidth(), bitmap.getHeight(),
				0, bitmap.getHeight(),
				0, 0
			};
			float[] dst = {0, 0, sw, 0, sw, sh};
			transform.setPolyToPoly(dst, 0, src, 0, 3);
		}

        float[] ptsSrc = {x1, y1, x2, y2, x3, y3, x4, y4};
		transform.mapPoints(ptsSrc);
        
        // The ratio is clamped to 1, so the crop is only ever shrunk, never enlarged.
        if (outputQuadMaxSide > 0)
		{
			float maxSide = Math.max(size.width, size.height);
			float scaleRatio = (float)outputQuadMaxSide / maxSide;
			if (scaleRatio > 1.0f)
				scaleRatio = 1.0f;
			size.width  *= scaleRatio;
			size.height *= scaleRatio;
		}

		// Shrinks by 5% per pass until the area is under the cap. For example, 4000x3000 is
		// 12,000,000 pixels, above 11*1024*1024 = 11,534,336, so one pass gives 3800x2850.
		if (outputQuadMaxMegaPixels > 0)
		{
			int outputQuadMaxPixels = outputQuadMaxMegaPixels*1024*1024;
			while (size.width*size.height > outputQuadMaxPixels)
			{
				float reductionFactor = 0.95f;
				size.width  *= reductionFactor;
				size.height *= reductionFactor;
			}
		}
        
		float x0 = 0;
		float y0 = 0;
		float x1 = size.width;
		float y1 = 0;
		float x2 = size.width;
		float y2 = size.height;
		float x3 = 0;
		float y3 = size.height;

		// Chooses which output corner each quad corner lands on. With no rotation, corner 1 goes
		// to the top-left and the rest follow clockwise; each 90-degree step moves corner 1 one
		// position counterclockwise, from top-left to bottom-left, bottom-right and top-right.
		if (rotation == 90)
        {
            x0 = 0;
            y0 = size.height;
            x1 = 0;
            y1 = 0;
            x2 = size.width;
            y2 = 0;
            x3 = size.width;
            y3 = size.height;
        }
        else if (rotation == 180)
        {
            x0 = size.width;
            y0 = size.height;
            x1 = 0;
            y1 = size.height;
            x2 = 0;
            y2 = 0;
            x3 = size.width;
            y3 = 0;
        }
        else if (rotation == 270)
        {
            x0 = size.width;
            y0 = 0;
            x1 = size.width;
            y1 = size.height;
            x2 = 0;
            y2 = size.height;
            x3 = 0;
            y3 = 0;
        }

        float[] ptsDst = { x0, y0, x1, y1, x2, y2, x3, y3 };

        // Packs the four mapped source corners and then the four destination corners, the layout
        // that warpPerspectiveCubic receives.
        float[] pts = { ptsSrc[0] , ptsSrc[1] , ptsSrc[2], ptsSrc[3],
                        ptsSrc[4] , ptsSrc[5] , ptsSrc[6], ptsSrc[7],
                        ptsDst[0] , ptsDst[1] , ptsDst[2] , ptsDst[3],
                        ptsDst[4] , ptsDst[5] , ptsDst[6] , ptsDst[7] };

        // Check that output size is sane and usable
		if (size.width < 1.0f || size.height < 1.0f)
		{
			// cropAndSaveAllSizes treats null as a failed crop.
			return null;
		}

        // Asks for a collection before allocating the output, which at the 11-megapixel cap is
        // about 46 MB in ARGB_8888.
        System.runFinalization();
        Runtime.getRuntime().gc();

        // bitmap to be sent to OpenCv
        Bitmap extracted = Bitmap.createBitmap(Math.round(size.width), Math.round(size.height), Bitmap.Config.ARGB_8888);

        // Perspective correction is handled in OpenCv and the result
        // is written in "extracted" bitmap
        OpenCV.warpPerspectiveCubic(bitmap, extracted, pts);

        // The adjuster works on a locked handle, so apply must sit between lockBitmap and
        // unlockBitmap; the red boost is passed as 1 or 0.
        if(adjuster != null)
        {
            long time = SystemClock.uptimeMillis();
            long bitmapHandle = adjuster.lockBitmap(extracted);
            adjuster.apply(bitmapHandle, shouldBoostRed ? 1 : 0);
            adjuster.unlockBitmap(bitmapHandle);
            Log.v("omer", String.format("Apply color adjustment took %.2f.",(SystemClock.uptimeMillis() - time) / 1000.0f));
        }

		return extracted;
	}

    /**
     * Passes the eight corner coordinates in order, along with the size of the space they live in,
     * to the native ratio computation.
     */
    public double perspectiveCorrectedAspectRatio(double originalW, double originalH)
    {
        double[] pts = 
        {
            x1, y1,
            x2, y2,
            x3, y3,
            x4, y4,
        };
        return OpenCV.perspectiveCorrectedRatio(pts, 0, originalW, originalH);
    }

    /**
     * Axis-aligned box that contains all four corners.
     */
    public RectF getBoundRect()
    {
        float left   = Math.min(Math.min(x1, x2), Math.min(x3, x4));
        float top    = Math.min(Math.min(y1, y2), Math.min(y3, y4));
        float right  = Math.max(Math.max(x1, x2), Math.max(x3, x4));
        float bottom = Math.max(Math.max(y1, y2), Math.max(y3, y4));
        return new RectF(left, top, right, bottom);
    }

    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    public String getExtractedShotSuffix()
    {
        return String.format(Locale.ENGLISH, EXTRACTED_FORMAT, x1, y1, x2, y2, x4, y4, x3, y3);
    }

    /**
     * Applies the same thumbnail rule as cropAndSaveAllSizes to an already cropped shot. The
     * thumb2 path comes from replacing ".jpg" in the final path. A failed thumb2 scale returns
     * before the full image is saved.
     */
    public void saveThumb2AndFullRes(Bitmap shot, String finalFileFullPath)
	{
		long time = System.currentTimeMillis();

		float maxSize = Math.max(shot.getWidth(), shot.getHeight());
		float scale;

		String thumbFileFullPath  = finalFileFullPath.replaceAll(".jpg", SUFFIX_THUMB2);

		if (maxSize > THUMB2_THRESHOLD)
		{
			scale = THUMB2_SIZE / maxSize;

			long stepTime = System.currentTimeMillis();
			Bitmap newThumb2 = Algo.createScaledBitmap(shot, (int)(shot.getWidth() * scale),(int)(shot.getHeight() * scale), true);

			if (newThumb2 == null)
			{
				Log.i("gil", "saveThumb2AndFullRes: Failed to create thumb2");
				return;
			}

			Log.i("gil", String.format("Scaled thumb2 (time: %.2f)",(System.currentTimeMillis()-stepTime)/1000.0f));
			TurboJpeg.encodeFile(newThumb2, thumbFileFullPath, 80);
			newThumb2.recycle();
		}
		else
		{
			File thumb2 = new File(thumbFileFullPath);
			if (thumb2.exists())
				FileUtils.deleteFile(thumb2, false);
		}

		// Save new file
		TurboJpeg.encodeFile(shot, finalFileFullPath, 80);
		Log.i("gil", String.format("Saved new extracted: %d (time: %.2f)", (int)maxSize, (System.currentTimeMillis() - time) / 1000.0f));

		Runtime.getRuntime().gc();
		Runtime.getRuntime().runFinalization();

	}

    /**
     * Reads the keys serializeToFile writes: "_X1"/"_Y1" fill corner 4 and "_X2"/"_Y2" fill corner
     * 3. A missing key yields null, and the intValue call then throws.
     */
    public void setNSDictionary(NSDictionary dict)
    {
        x1 = ((NSNumber)dict.get("X1")).intValue();
        y1 = ((NSNumber)dict.get("Y1")).intValue();
        x2 = ((NSNumber)dict.get("X2")).intValue();
        y2 = ((NSNumber)dict.get("Y2")).intValue();
        x3 = ((NSNumber)dict.get("_X2")).intValue();
        y3 = ((NSNumber)dict.get("_Y2")).intValue();
        x4 = ((NSNumber)dict.get("_X1")).intValue();
        y4 = ((NSNumber)dict.get("_Y1")).intValue();
    }

}
