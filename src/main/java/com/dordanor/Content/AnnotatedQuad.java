/*
 * Loads, edits and saves photo regions, each given by four corner points, that are stored in a
 * property-list quads file beside a shot image, and derives the paths of the images made from each
 * region. quadsFromFile turns the file's "Quads" array into instances. Each instance is tied to
 * its shot file, its position in the array and a color deviation shared with the other quads from
 * that file, plus an optional rotation, color adjustment and info dictionary. serializeQuads and
 * saveQuadsToFile write the list back and keep the other keys of the existing dictionary. All
 * per-quad paths derive from the shot path without its extension, and equality and hashing use the
 * cached extracted image path.
 */
package com.dordanor.Content;

import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.dordanor.Application;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.Core.FileUtils;
import com.dordanor.Core.Quad;
import com.dordanor.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.QuadRecord;

public class AnnotatedQuad extends Quad implements Cloneable
{
	public static final String SUFFIX_THUMB = "_thumb.jpg";
	public static final String SUFFIX_THUMB2 = "_thumb2.jpg";
	public static final String SUFFIX_QUAD = "_quads.txt";
	public static final String SUFFIX_JPG = ".jpg";

	public static boolean quadsFromFile(final File file, List< AnnotatedQuad > quadList) {
		return quadsFromFile(file, quadList, null);
	}

	/**
	 * Returns false when the "Quads" key is absent or on any exception, such as a parse failure, a
	 * wrong cast or a missing R/G/B/A number; quads added before the failure stay in quadList.
	 */
	public static boolean quadsFromFile(final File file, List< AnnotatedQuad > quadList, ColorAdjuster.RGBAColor globalColorDeviation) {
		try {
			NSDictionary quads = (NSDictionary) PropertyListParser.parse(file);
			NSArray qs = (NSArray) quads.get("Quads");
			if (qs == null) return false;
			NSObject[] quadArray = qs.getArray();

			// One RGBAColor object serves every quad of this file; when the caller passes
			// globalColorDeviation, a "ColorDeviation" entry in the file overwrites that caller's
			// object.
			ColorAdjuster.RGBAColor colorDeviation = globalColorDeviation != null ? globalColorDeviation : new ColorAdjuster.RGBAColor();
			if (quads.get("ColorDeviation") != null) {
				NSDictionary cd = (NSDictionary)quads.get("ColorDeviation");
				colorDeviation.r = ((NSNumber) cd.get("R")).doubleValue();
				colorDeviation.g = ((NSNumber) cd.get("G")).doubleValue();
				colorDeviation.b = ((NSNumber) cd.get("B")).doubleValue();
				colorDeviation.a = ((NSNumber) cd.get("A")).doubleValue();
			}

			// For example, "/a/IMG_1_quads.txt" gives the shot "/a/IMG_1.jpg".
			final File shoot = new File(shotPathFromQuadPath(file.getAbsolutePath()) + ".jpg");

			for (int i = 0; i < quadArray.length; i++) {
				NSDictionary quadDictionary = (NSDictionary) quadArray[i];
				AnnotatedQuad quad = new AnnotatedQuad();
				quad.setNSDictionary(quadDictionary);
				quad.setShotFile(shoot);
				// The array position is what saveQuad, toQuadRecord and fromQuadRecord use to find
				// this entry again.
				quad.setInnerPhotoIndex(i);
				quad.setColorDeviation(colorDeviation);

				if (quadDictionary.get("Rotation") != null) {
					int rotation = ((NSNumber) quadDictionary.get("Rotation")).intValue();
					quad.setRotation(rotation);
				}

				NSDictionary colorAdjust = (NSDictionary) quadDictionary.get("ColorAdjust");
				if (colorAdjust != null) {
					ColorAdjuster adjuster = new ColorAdjuster();
					try {
						adjuster.loadFromNSDictionary(colorAdjust);
					} catch (Exception e) { /* just skip*/ }

					quad.setColorAdjuster(adjuster);
				}

				if (quadDictionary.get("Info") != null) {
					quad.mInfo = (NSDictionary) quadDictionary.get("Info");
				}

				quadList.add(quad);
			}
		} catch (Exception e) {
		    Log.e("PLIST", e.getLocalizedMessage());
			return false;
		}

		return true;
	}

	// Returns null if serialization fails
	public static NSDictionary serializeQuads(final NSDictionary original, List< AnnotatedQuad > quadList) {
		try {
			// The given dictionary is changed in place and returned, so keys other than "Quads"
			// survive a save.
			NSDictionary res = original;
			if (res == null) {
				res = new NSDictionary();
			}
			res.remove("Quads");

			NSArray array = new NSArray(quadList.size());
			for (int i = 0; i < quadList.size(); i++) {
				AnnotatedQuad quad = quadList.get(i);
				NSDictionary qd = new NSDictionary();
				qd.put("X1", new NSNumber(quad.x1));
				qd.put("Y1", new NSNumber(quad.y1));
				qd.put("X2", new NSNumber(quad.x2));
				qd.put("Y2", new NSNumber(quad.y2));
				// The third corner is stored as "_X2/_Y2" and the fourth as "_X1/_Y1", the key
				// names quadsFromFile's setNSDictionary call receives back.
				qd.put("_X2", new NSNumber(quad.x3));
				qd.put("_Y2", new NSNumber(quad.y3));
				qd.put("_X1", new NSNumber(quad.x4));
				qd.put("_Y1", new NSNumber(quad.y4));

			    // Bound is the axis-aligned box written as "{{left, top}, {width, height}}";
			    // corners (10,20), (110,25), (105,220) and (5,215) give "{{5, 20}, {105, 200}}".
			    int left   = Math.min(Math.min(quad.x1, quad.x2), Math.min(quad.x3, quad.x4));
			    int top    = Math.min(Math.min(quad.y1, quad.y2), Math.min(quad.y3, quad.y4));
			    int right  = Math.max(Math.max(quad.x1, quad.x2), Math.max(quad.x3, quad.x4));
			    int bottom = Math.max(Math.max(quad.y1, quad.y2), Math.max(quad.y3, quad.y4));
			    String bound = String.format("{{%d, %d}, {%d, %d}}",
                                   left, top, (right - left), (bottom - top));

				qd.put("Bound", bound);
				if (quad.mRotation != null)
					qd.put("Rotation", new NSNumber(quad.mRotation.toString()));

				if (quad.mColorAdjuster != null)
					qd.put("ColorAdjust", quad.mColorAdjuster.toNSDictionary());

				if (quad.mInfo != null)
					qd.put("Info", quad.mInfo);

				array.setValue(i, qd);
			}

			// With an empty list "Quads" stays removed, so a later quadsFromFile on the saved file
			// returns false.
			if (array.count() > 0)
				res.put("Quads", array);

			return res;
		} catch (Exception e)
		{
			Log.d("omer", e.toString());
			return null;
		}
	}

	public static void saveQuadsToFile(final File file, final List< AnnotatedQuad > quadsList) {
		NSDictionary prev = null;
		try {
			// A missing or unreadable file leaves prev null, so serializeQuads starts a new
			// dictionary.
			prev = (NSDictionary) PropertyListParser.parse(file);
		} catch (Exception e) { }

		NSDictionary res = serializeQuads(prev, quadsList);
		FileUtils.atomicWritePlist(res, file);
	}

	public static int countQuadsInFile(File file) {
	    try {
	        NSDictionary quads = (NSDictionary) PropertyListParser.parse(file);
	        // Any failure, including a missing "Quads" key, counts as zero quads.
	        return ((NSArray)quads.get("Quads")).getArray().length;
	    }
	    catch (Exception e) {
	        return 0;
        }
    }

	public static AnnotatedQuad fromPoints(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{
		AnnotatedQuad q = new AnnotatedQuad();
		q.x1 = x1;
		q.y1 = y1;
		q.x2 = x2;
		q.y2 = y2;
		q.x3 = x3;
		q.y3 = y3;
		q.x4 = x4;
		q.y4 = y4;
		// Unlike quads read from a file, this one gets its own color deviation object.
		q.setColorDeviation(new ColorAdjuster.RGBAColor());
		return q;
	}

	public static String shotPathFromQuadPath(String quadPath)
	{
		// A path without SUFFIX_QUAD makes lastIndexOf return -1 and substring throw;
		// quadsFromFile catches that and returns false.
		return quadPath.substring(0, quadPath.lastIndexOf(SUFFIX_QUAD));
	}

	@Override public AnnotatedQuad clone()
	{
		try {
			AnnotatedQuad res = (AnnotatedQuad) super.clone();
			// super.clone shares every reference field, so the color deviation is copied to let
			// the clone change it apart from the quads sharing the original; the adjuster and info
			// dictionary stay shared.
			if (res.mColorDeviation == this.mColorDeviation && mColorDeviation != null)
				res.mColorDeviation = mColorDeviation.clone();
			return res;
		} catch (Exception e)
		{
			return null;
		}
	}

	public boolean equals(Object o)
	{
		if (o instanceof AnnotatedQuad) {
			AnnotatedQuad toCompare = (AnnotatedQuad) o;
			// Equality, like hashCode, depends only on the extracted path, so the shot file and
			// coordinates must not change while a quad sits in a hashed collection.
			return toCompare.getExtractedPath().equals(this.getExtractedPath());
		} else {
			return super.equals(o);
		}
	}

	public File getAlbumFile()
	{
		return mShotFile.getParentFile();
	}

	public String getAlbumId()
	{
		// Album id is the name of the album directory
		return getAlbumFile().getName();
	}

	public ColorAdjuster getColorAdjuster()
	{
		// Without a stored adjuster a new default one is built on each call and not kept; with
		// one, its AutoTint is overwritten by the current color deviation every call.
		ColorAdjuster adjuster = mColorAdjuster;
		if (adjuster == null) {
			adjuster = new ColorAdjuster();
			adjuster.AutoTintLevel = ResourcesCompat.getFloat(Application.get().getContext().getResources(), R.dimen.defaultAutoTintLevel);
		}
		adjuster.AutoTint = getColorDeviation();
		return adjuster;
	}

	public ColorAdjuster.RGBAColor getColorDeviation()
	{
		return mColorDeviation;
	}

	public File getExtractedFile()
	{
		return new File(getExtractedPath());
	}

	public String getExtractedFileShortName()
	{
		return new File(getExtractedPath()).getName();
	}

	public String getExtractedPath()
	{
		// Full path of the extracted quad image, cached until coords or shot file change
		if (mExtractedFile == null)
			mExtractedFile = getFilePrefix() + getExtractedShotSuffix() + SUFFIX_JPG;
		return mExtractedFile;
	}

	public String getExtractedThumb2File()
	{
		return getFilePrefix() + getExtractedShotSuffix() + SUFFIX_THUMB2;
	}

	public File getExtractedThumbFile()
	{
		return new File(getExtractedThumbPath());
	}

	public String getExtractedThumbPath()
	{
		return getFilePrefix() + getExtractedShotSuffix() + SUFFIX_THUMB;
	}

	public int getInnerPhotoIndex()
	{
		return mInnerPhotoIndex;
	}

	public int getIntRotation()
	{
		if (mRotation == null)
			return 0;
		// setRotation stores a boxed Integer, which makes this cast succeed.
		return (Integer) mRotation;
	}

	public NSDictionary getMetadata()
	{
		// Created lazily and kept, so after this call serializeQuads writes an "Info" entry even
		// when it is empty.
		if (mInfo == null)
			mInfo = new NSDictionary();

		return mInfo;
	}

	public File getQuadFile()
	{
		return new File(getQuadPath());
	}

	public String getQuadPath()
	{
		// Path of the quads file belonging to the shot
		return getFilePrefix() + SUFFIX_QUAD;
	}

	public ArrayList< AnnotatedQuad > getQuads()
	{
		ArrayList< AnnotatedQuad > arr = new ArrayList< AnnotatedQuad >();
		// Reads the file again on every call; a failed read yields an empty list.
		quadsFromFile(new File(getQuadPath()), arr, null);
		return arr;
	}

	public String getReorderId()
	{
		return FileUtils.removeExtension(getShotFile().getName()) + "_" + String.valueOf(getInnerPhotoIndex());
	}

	public Object getRotation()
	{
		return mRotation;
	}

	public File getShotFile()
	{
		return mShotFile;
	}

	public String getShotThumbFile()
	{
		return getFilePrefix() + "_thumb.jpg";
	}

	public int hashCode()
	{
		return this.getExtractedPath().hashCode();
	}

	public void saveQuad() {
		ArrayList<AnnotatedQuad> quads = getQuads();
		// Replaces its own entry in a fresh read of the file; if that read came back shorter than
		// the index, set throws before anything is written.
		quads.set(getInnerPhotoIndex(), this);
		saveQuadsToFile(new File(getQuadPath()), quads);
	}

	public void setColorAdjuster(ColorAdjuster colorAdjuster)
	{
		this.mColorAdjuster = colorAdjuster;
	}

	public void setColorDeviation(ColorAdjuster.RGBAColor colorDeviation)
	{
		mColorDeviation = colorDeviation;
	}

	public void setCoords(int[] coords)
	{
		// Arrays of any length other than eight are ignored without changing the quad.
		if (coords.length != 8)
			return;
		x1 = coords[0];
		y1 = coords[1];
		x2 = coords[2];
		y2 = coords[3];

		x3 = coords[4];
		y3 = coords[5];
		x4 = coords[6];
		y4 = coords[7];

		// Clears the cache so getExtractedPath recomputes from the new coordinates.
		mExtractedFile = null;
	}

	public void setInnerPhotoIndex(int mInnerPhotoIndex)
	{
		this.mInnerPhotoIndex = mInnerPhotoIndex;
	}

	public void setMetadata(NSDictionary dict)
	{
		mInfo = dict;
	}

	public void setRotation(int degrees)
	{
		mRotation = degrees;
	}

	public void setShotFile(File shotFile)
	{
		mShotFile = shotFile;
		mExtractedFile = null;
	}

	private String getFilePrefix()
	{
		return FileUtils.removeExtension(mShotFile.getAbsolutePath());
	}

	public static String getQuadsPathFromInner(String originalFile)
	{
		// Cuts from the character before the first "inner" to the end; "/a/IMG_1_inner0.jpg"
		// becomes "/a/IMG_1_quads.txt".
		if (!originalFile.contains("inner")) {
			return null;
		}

		int startIndex = originalFile.indexOf("inner");
		startIndex--;
		return originalFile.replace(originalFile.substring(startIndex), SUFFIX_QUAD);
	}

	public static String getShotFromInner(String originalFile)
	{
		if (originalFile == null) {
			return null;
		}

		// Removes the text from "_inner" up to ".jpg", so "/a/IMG_1_inner0.jpg" becomes
		// "/a/IMG_1.jpg"; both markers must be present in that order or substring throws.
		if (originalFile.contains("inner")) {
			int startIndex = originalFile.indexOf("_inner");
			int endIndex = originalFile.indexOf(".jpg");
			// Remove the "_inner#" string
			return originalFile.replace(originalFile.substring(startIndex, endIndex), "");
		} else
			return null;
	}

	public static String getThumbFromFullRes(String originalFile)
	{
		// Every ".jpg" in the path is replaced, so "/a/IMG_1.jpg" gives "/a/IMG_1_thumb.jpg".
		return originalFile.replace(SUFFIX_JPG, SUFFIX_THUMB);
	}

	/**
	 * Cache for getExtractedPath, cleared by setCoords and setShotFile.
	 */
	protected String mExtractedFile;
	/**
	 * Null means no rotation, which getIntRotation reports as 0 and serializeQuads leaves out.
	 */
	private Object mRotation;
	private int mInnerPhotoIndex;
	private File mShotFile;
	/**
	 * Can be the same object for all quads loaded from one file.
	 */
	private ColorAdjuster.RGBAColor mColorDeviation;
	private NSDictionary mInfo;
	private ColorAdjuster mColorAdjuster;

	/** The program's record of this photo: the same entry of the shot's quads file. */
	public QuadRecord toQuadRecord()
	{
		// Throws if the record list is shorter than this quad's index.
		ArrayList<QuadRecord> records = new ArrayList<>();
		QuadRecord.readQuads(getQuadFile(), records);
		return records.get(getInnerPhotoIndex());
	}

	/** The quad of a program's record: the same entry of the shot's quads file. */
	public static AnnotatedQuad fromQuadRecord(QuadRecord record)
	{
		ArrayList<AnnotatedQuad> quads = new ArrayList<>();
		quadsFromFile(record.getQuadsFile(), quads);
		// A file that fails to parse leaves the list empty, so get throws.
		return quads.get(record.index);
	}
}
