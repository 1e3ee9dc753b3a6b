/*
 * Keeps one detected quadrilateral of a shot image together with its processing settings, and
 * moves such records to and from a per-image plist whose name ends in "_quads.txt". readQuads
 * turns the plist's "Quads" array into records, and writeQuads rebuilds that array while keeping
 * the file's other root keys. saveQuads reloads the file, replaces the entry at this record's
 * index and writes it back. createQuad saves a new shot's image, thumbnails, reorder entry and a
 * one-quad plist. Paths derive from imageFile on first use and are cached, so callers setting
 * imageFile reset the caches to null.
 */
package unnamed;

import static java.lang.Math.max;
import static java.lang.Math.min;

import android.graphics.Bitmap;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.dd.plist.XMLPropertyListWriter;
import com.dordanor.Core.Algo;
import com.dordanor.Core.AlgoUtils.PROCESS_MODE;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.Core.FileUtils;
import com.dordanor.Core.Quad;
import com.dordanor.Utilities.MetadataUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class QuadRecord extends Quad implements Cloneable
{
    /**
     * The image the quad belongs to; getBasePath strips its extension to derive the other paths.
     */
    public File imageFile;
    /**
     * Cache filled by getBasePath; it must be set back to null when imageFile changes, or stale
     * paths are returned.
     */
    public String basePath=null;
    public String cacheKey=null;
    /**
     * Position of this quad in the plist's "Quads" array; saveQuads replaces the entry at this
     * position.
     */
    public int index;
    /**
     * Stored as a "+LENS" suffix appended to the Mode string in the plist.
     */
    public boolean withLens;
    /**
     * Null means the plist had no Rotation key; getRotation then reports 0 and writeQuads omits
     * the key.
     */
    public Integer rotation;
    public NSDictionary info;
    /**
     * When sharpy is 0, writeQuads stores SharpyLevel as 0 whatever sharpyLevel holds.
     */
    public int sharpy=0;
    public int sharpyLevel=0;
    public ColorAdjuster colorAdjuster;
    public PROCESS_MODE processMode=null;
    /**
     * Cache filled by getShotPath and relied on by equals and hashCode.
     */
    public String shotPath = null;

    /**
     * Returns the quads path given a shot path.
     *
     * It just changes the '_inner[0..N].jpg' to '_quads.txt'
     */
    public static String quadsPathOf(String shotPath) {
        //change  '_inner[0..N].jpg' to '_quads.txt'
        if ( !shotPath.contains("inner") )
            return null;

        // The cut starts one character before the first "inner", so "/p/a_inner2.jpg" becomes
        // "/p/a_quads.txt". A path starting with "inner" makes that index -1, and substring
        // throws.
        int innerIndex = shotPath.indexOf("inner");
        String inner = shotPath.substring(innerIndex-1);
        String res = shotPath.replace(inner, "_quads.txt");
        return res;
    }

    /**
     * Removes the '_inner[0..N]' suffix from a shot-path
     */
    public static String stripInnerSuffix(String shotPath) {
        //change  '_inner[0..N]' to ''
        if ( shotPath==null || !shotPath.contains("inner") )
            return null;

        // Example: "/p/a_inner2.jpg" cuts "_inner2" and gives "/p/a.jpg". A path that contains
        // "inner" but lacks "_inner" or a later ".jpg" makes substring throw.
        int start = shotPath.indexOf("_inner");
        int end = shotPath.indexOf(".jpg");
        String inner = shotPath.substring(start, end);
        String res = shotPath.replace(inner, "");
        return res;
    }

    public static boolean readQuads(File quadsPath, ArrayList<QuadRecord> quads)
    {
        try {
            // Any failure is caught below and returns false, including a root that is not a
            // dictionary or an entry of the wrong type. Records added before the failure stay in
            // quads.
            NSDictionary root = (NSDictionary)PropertyListParser.parse(quadsPath);
            NSArray n_quads = (NSArray)root.get("Quads");
            // A missing "Quads" key returns false with nothing added, which is also what
            // writeQuads leaves behind for an empty list.
            if(n_quads == null)
                return false;
            NSObject n_quad[] = n_quads.getArray();

            // One image File, derived from the quads path through StringUtils.replaceSuffix, is
            // shared by every record read from this file.
            String basePath = StringUtils.replaceSuffix(quadsPath.getAbsolutePath(), "_quads.txt", ".jpg");
            File imageFile = new File(basePath);
            for (int i = 0, n = n_quad.length; i < n; i++) {
                QuadRecord quad = new QuadRecord();
                NSDictionary dq = (NSDictionary) n_quad[i];
                quad.setNSDictionary(dq);


                NSObject n_mode = dq.get("Mode");
                if (n_mode != null) {
                    String s = n_mode.toString();
                    boolean withLens;
                    // Example: "NEGATIVE+LENS" loses its five-character suffix, giving "NEGATIVE"
                    // with withLens true.
                    if (s.endsWith("+LENS")) {
                        s = s.substring(0, s.length() - 5);
                        withLens = true;
                    } else {
                        withLens = false;
                    }
                    try {
                        quad.processMode = PROCESS_MODE.valueOf(s);
                        quad.withLens = withLens;
                    } catch (final IllegalArgumentException e) {
                        // An unknown mode leaves processMode null and withLens false, so
                        // colorAdjusterOrDefault and isNegative treat the record as COLORIZE.
                        Log.w("TOBIN", "Unable to parse camera mode from string " + s);
                    }
                }

                quad.imageFile = imageFile;
                // The caches are cleared so that paths are derived from the imageFile just
                // assigned.
                quad.basePath = null;
                quad.cacheKey = null;
                quad.shotPath = null;
                // The array position becomes the index that saveQuads later writes back to.
                quad.index = i;
                if (dq.get("Rotation") != null)
                    quad.rotation = ((NSNumber) dq.get("Rotation")).intValue();

                if (dq.get("Sharpy") != null)
                    quad.setSharpy(((NSNumber) dq.get("Sharpy")).intValue());
                if (dq.get("SharpyLevel") != null)
                    quad.sharpyLevel = ((NSNumber) dq.get("SharpyLevel")).intValue();

                NSDictionary nsaj = (NSDictionary) dq.get("ColorAdjust");
                if (nsaj != null) {
                    quad.colorAdjuster = new ColorAdjuster();
                    try {
                        // A load failure is ignored, keeping the new ColorAdjuster in whatever
                        // state loadFromNSDictionary left it.
                        quad.colorAdjuster.loadFromNSDictionary(nsaj);
                    } catch (Exception e) {
                    }
                }
                if (dq.get("Info") != null)
                    quad.info = (NSDictionary) dq.get("Info");


                quads.add(quad);
            }
            return true;
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Exception reading quads : " + e.getMessage());
            Log.e("PLIST", e.getLocalizedMessage());
        }

        return false;
    }
    /**
     * Synchronized on the class, so concurrent writes of quads files within the process do not
     * interleave.
     */
    public static synchronized void writeQuads(File quadsPath, List<QuadRecord> quads)
    {
        NSDictionary result=null;
        NSDictionary root=null;
        // start from the existing plist so that its other keys are kept
        try {
            // A missing or unreadable file is ignored and replaced by an empty dictionary below.
            root = (NSDictionary)PropertyListParser.parse(quadsPath);
        } catch (Exception ex) {
        }

        try {
            if ( root==null )
                root = new NSDictionary();
            // The old array is dropped first, so an empty list leaves no "Quads" key, which
            // readQuads reports as failure.
            root.remove("Quads");

            NSArray quadArr = new NSArray(quads.size());
            for (int i = 0; i < quads.size(); i++) {
                QuadRecord quad = quads.get(i);
                NSDictionary dq = new NSDictionary();
                dq.put("X1", new NSNumber(quad.x1));
                dq.put("Y1", new NSNumber(quad.y1));
                dq.put("X2", new NSNumber(quad.x2));
                dq.put("Y2", new NSNumber(quad.y2));
                // The third and fourth corners go under the underscore keys in swapped order:
                // x3/y3 as _X2/_Y2 and x4/y4 as _X1/_Y1.
                dq.put("_X2", new NSNumber(quad.x3));
                dq.put("_Y2", new NSNumber(quad.y3));
                dq.put("_X1", new NSNumber(quad.x4));
                dq.put("_Y1", new NSNumber(quad.y4));
                if (quad.processMode != null)
                    dq.put("Mode", new NSString(quad.processMode.toString() + (quad.withLens ? "+LENS" : "")));
                int minx = min(min(quad.x1, quad.x2), min(quad.x3, quad.x4));
                int miny = min(min(quad.y1, quad.y2), min(quad.y3, quad.y4));
                int maxx = max(max(quad.x1, quad.x2), max(quad.x3, quad.x4));
                int maxy = max(max(quad.y1, quad.y2), max(quad.y3, quad.y4));
                // Bound holds the axis-aligned bounding box as origin and size. Example: corners
                // (0,0), (100,0), (100,50), (0,50) give "{{0, 0}, {100, 50}}".
                dq.put("Bound", String.format("{{%d, %d}, {%d, %d}}", minx, miny, maxx - minx, maxy - miny));
                if (quad.rotation != null)
                    dq.put("Rotation", new NSNumber(quad.rotation.toString()));
                ColorAdjuster aj = quad.colorAdjuster;
                if (aj != null)
                    dq.put("ColorAdjust", aj.toNSDictionary());
                dq.put("Sharpy", Integer.valueOf(quad.sharpy));
                dq.put("SharpyLevel", Integer.valueOf((quad.sharpy == 0) ? 0 : quad.sharpyLevel));
                if (quad.info != null)
                    dq.put("Info", quad.info);
                quadArr.setValue(i, dq);
            }
            if (quadArr.count() > 0)
                root.put("Quads", quadArr);
            result = root;
        } catch (Exception ex) {
            Log.d("nell", ex.toString());
        }


        // result stays null when building the plist failed
        FileUtils.atomicWritePlist(result, quadsPath);
    }

    /**
     * Saves the image, the thumbnails and the quads file of a newly created shot,
     * and inserts it into the reorder list when present.
     *
     * @return the QuadRecord of the newly created shot
     */
    public static QuadRecord createQuad(File photosDir,
                                        String shotNamePrefix,
                                        String shotName,
                                        int index,
                                        Bitmap quadBitmap,
                                        NSDictionary info,
                                        PROCESS_MODE processMode)
            throws PropertyListFormatException, ParserConfigurationException, ParseException, IOException, SAXException {
        // Three sizes are scaled from the longest side: a 256 shot thumbnail, a 1000 category
        // thumbnail and, only above 1200, a 1024 zoom thumbnail. Example: 4000x3000 gives 256x192,
        // 1000x750 and 1024x768. Smaller images are scaled up.
        int w = quadBitmap.getWidth(), h = quadBitmap.getHeight();
        int maxThumbSize = 1000;
        int maxShotSize = 256;
        int bigMaxThumbSize = 1024;

        int shotMax = Math.max(h, w);

        float shotScale = maxShotSize / (float)shotMax;
        Bitmap shotThumb = Algo.createScaledBitmap(quadBitmap, (int) (w * shotScale), (int) (h * shotScale), true);
        float thumbScale = maxThumbSize / (float)shotMax;
        Bitmap catThumb = Algo.createScaledBitmap(quadBitmap, (int) (w * thumbScale), (int) (h * thumbScale), true);
        Bitmap zoomThumb = null;
        if (shotMax > 1200) {
            float bigShotScale = bigMaxThumbSize / (float)shotMax;
            zoomThumb = Algo.createScaledBitmap(quadBitmap, (int) (w * bigShotScale), (int) (h * bigShotScale), true);
        }

        // The quad covers the whole category thumbnail in its pixel coordinates, with corners
        // running clockwise from the top-left: (0,0), (w,0), (w,h), (0,h).
        w = catThumb.getWidth();
        int wf = catThumb.getWidth();
        h = catThumb.getHeight();
        int hf = catThumb.getHeight();

        QuadRecord quad = new QuadRecord();
        quad.x1=0;
        quad.y1=0;
        quad.x2=w;
        quad.y2=0;
        quad.x3=wf;
        quad.y3=h;
        quad.x4=0;
        quad.y4=hf;
        quad.processMode = processMode;

        File file = new File(photosDir, "reorder.txt");
        if (file.exists()) {
            // The reorder list gets shotName + "_0" right after the entry shotNamePrefix_index. If
            // that entry is absent, the file is left unchanged.
            NSArray reorder = (NSArray)PropertyListParser.parse(file);

            int archiveIndex = reorder.indexOfObject(shotNamePrefix+ "_" + index);
            if (archiveIndex >= 0) {
                NSArray updatedReorder = PlistUtils.insertAt(reorder, archiveIndex + 1, shotName + "_0");
                XMLPropertyListWriter.write(updatedReorder, file);
            }
        }

        File fileName = new File(photosDir, shotName + ".jpg");
        saveBitmap(fileName, quadBitmap);
        // writeExifDescription is given the saved file, so it runs after saveBitmap.
        MediaUtils.writeExifDescription(fileName, processMode);

       saveBitmap(new File(photosDir, shotName + "_thumb.jpg"), catThumb);
        // The full image is saved a second time under the base name plus getExtractedShotSuffix,
        // next to its thumbnail and the optional zoom thumbnail.
        saveBitmap(new File(photosDir, StringUtils.baseNameBuilder(shotName).append(quad.getExtractedShotSuffix()).append(".jpg").toString()), quadBitmap);
        saveBitmap(new File(photosDir, StringUtils.baseNameBuilder(shotName).append(quad.getExtractedShotSuffix()).append("_thumb.jpg").toString()), shotThumb);
        if (zoomThumb != null) {
            saveBitmap(new File(photosDir, StringUtils.baseNameBuilder(shotName).append(quad.getExtractedShotSuffix()).append("_thumb2.jpg").toString()), zoomThumb);
        }


        // Only title, date (when Year is positive), place and audio fields are copied from info;
        // everything else is dropped.
        NSDictionary temp = new NSDictionary();

        String title = MetadataUtils.getTitle(info);
        if ((title != null) && (!title.isEmpty()))
            temp.put("Title", info.get("Title"));
        if (MetadataUtils.getInt(info, "Year") > 0) {
            temp.put("Day", info.get("Day"));
            temp.put("Month", info.get("Month"));
            temp.put("Year", info.get("Year"));
        }

        String place = MetadataUtils.getPlaceName(info);
        if ((place != null) && (!place.isEmpty()))
            temp.put("Place", info.get("Place"));

        if (MetadataUtils.hasAudio(info)) {
            File audioDir = MetadataUtils.getMetadataDir();
            File audioFile = new File(audioDir, String.valueOf(info.get("AudioFile")));
            // The audio is copied to a time-stamped name such as "audio_<millis>.m4a", so the new
            // shot owns a separate file.
            String newAudioBasename = "audio_"+System.currentTimeMillis() + ".m4a";
            FileUtils.copyFile(audioFile, new File(audioDir, newAudioBasename));
            temp.put("AudioFile", newAudioBasename);
            temp.put("AudioLength", info.get("AudioLength"));
            temp.put("AudioTimestamp", info.get("AudioTimestamp"));
        }
        quad.info = temp;

        ArrayList<QuadRecord> records = new ArrayList<QuadRecord>();
        records.add(quad);
        // writeQuads reads corners, settings and info but no paths, so imageFile can be assigned
        // afterwards.
        QuadRecord.writeQuads(new File(photosDir, shotName + "_quads.txt"), records);

        // The caches are reset so that paths are derived from the saved main image,
        // photosDir/shotName.jpg.
        quad.index = 0;
        quad.imageFile = fileName;
        quad.basePath = null;
        quad.cacheKey = null;
        quad.shotPath = null;

        return quad;
    }

    /**
     * Saves a bitmap to a jpeg file.
     */
    public static void saveBitmap(File file, Bitmap bitmap)
            throws IOException {
        FileOutputStream catThumbOS = new FileOutputStream(file);
        try {
            // Writes JPEG at quality 85 and overwrites an existing file. The stream is closed in
            // finally even if compression throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, catThumbOS);
            catThumbOS.flush();
        } finally {
            catThumbOS.close();
        }
    }


    @Override
    public final QuadRecord clone() {
        try {
            // Object.clone copies fields shallowly, so info, colorAdjuster and the cached paths
            // are shared with the original; any exception yields null.
            QuadRecord r = (QuadRecord) super.clone();
            return r;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the colorAdjuster defined on the shot or the default of its process mode
     * (COLORIZE when no mode is set).
     */
    public final ColorAdjuster colorAdjusterOrDefault() {
        if (this.colorAdjuster != null)
            return this.colorAdjuster;

        final PROCESS_MODE mode;
        if (processMode != null) {
            mode = processMode;
        } else {
            mode = PROCESS_MODE.COLORIZE;
        }

        return mode.getColorAdjuster();
    }

    public final File getShotFile() {
        return new File(getShotPath());
    }

    public final String getShotName() {
        return new File(getShotPath()).getName();
    }

    /**
     * Computed once and cached, as the base path + getExtractedShotSuffix() + ".jpg".
     */
    public final String getShotPath() {
        if (shotPath == null)
            shotPath = getBasePath() + getExtractedShotSuffix() + ".jpg";
        return shotPath;
    }

    @Override
    public final boolean equals(Object obj) {
        // Records are equal when their shot paths match, which agrees with hashCode. Both compute
        // the path, so imageFile must be set unless the caches already are.
        return obj instanceof QuadRecord ? ((QuadRecord)obj).getShotPath().equals(this.getShotPath()) : this == obj;
    }

    public final String getThumb2Path() {
        return getBasePath() + getExtractedShotSuffix() + "_thumb2.jpg";
    }

    public final String getThumbPath() {
        return getBasePath() + getExtractedShotSuffix() + "_thumb.jpg";
    }

    public final String getBasePath() {
        // Cached after the first call; until then imageFile must be non-null.
        if ( basePath==null )
            basePath = FileUtils.removeExtension(imageFile.getAbsolutePath());
        return basePath;
    }

    public final int hashCode() {
        return getShotPath().hashCode();
    }

    public final int getRotation() {
        if ( rotation==null )
            return 0;
        return rotation;
    }

    public NSDictionary getInfo() {
        // The created dictionary is stored in info, so edits to the returned object are written by
        // later writeQuads calls.
        if (info == null) {
            info = new NSDictionary();
        }
        return info;
    }

    public final File getQuadsFile() {
        return new File(getQuadsPath());
    }

    public final String getQuadsPath() {
        return getBasePath() + "_quads.txt";
    }

    public final ArrayList<QuadRecord> loadQuads() {
        ArrayList<QuadRecord> quads = new ArrayList<QuadRecord>();
        boolean success = readQuads(new File(getQuadsPath()), quads);
        // An empty result, whether from a failed read or an empty array, is logged with the shot
        // name and the read outcome.
        if (quads.isEmpty()) {
            FirebaseCrashlytics.getInstance().log("Empty quads for " + getShotName() + " success=" + success);
        }
        return quads;
    }

    // image base name followed by the quad index
    public final String getQuadKey() {
        // Built from imageFile alone, so the basePath cache has no effect here.
        return FileUtils.removeExtension(imageFile.getName()) + "_"+index;
    }

    public final String getThumbFilePath() {
        // Unlike getThumbPath, no shot suffix is inserted, which matches the shotName +
        // "_thumb.jpg" file saved by createQuad.
        return getBasePath() + "_thumb.jpg";
    }

    public final boolean isNegative() {
        if (processMode == null) {
            // shots without a mode default to COLORIZE
            return PROCESS_MODE.COLORIZE == PROCESS_MODE.NEGATIVE;
        }
        return processMode == PROCESS_MODE.NEGATIVE;
    }

    public final void saveQuads() {
        // The other quads come from disk, not memory. index must lie within the file's array, or
        // set throws IndexOutOfBoundsException.
        ArrayList<QuadRecord> quads = loadQuads();
        quads.set(index, this);
        writeQuads(new File(getQuadsPath()), quads);
    }

    public final void setSharpy(int SharpyLevel) {
        // A non-zero value leaves sharpyLevel untouched; zero also clears it.
        sharpy=SharpyLevel;
        if (SharpyLevel == 0)
            sharpyLevel=0;
    }
}
