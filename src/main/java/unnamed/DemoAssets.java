/*
 * Three demo variants that build asset paths for the demo media by joining one fixed folder to
 * fixed file names, and that load the faces for the sharpy demo. Every path getter goes through
 * getAssetsFolder, which returns "Demo/" for all three constants, so the variants resolve to the
 * same files. getSharpyDemoFaces reads the cached sharpy quad file, takes face rectangles from its
 * first record, and pairs each rectangle with a numbered before image and after image from the
 * same folder.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.dordanor.Utilities.MetadataUtils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DemoAssets {
    NEGATIVE,
    SLIDE,
    DEFAULT;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private static final String VIDEO_FILENAME = "DemoPhone.mp4";
    private static final String HOWTO_VIDEO_FILENAME = "howto_video.mp4";
    private static final String HOWTO_SUBTITLES_FILENAME = "howto_subtitles.json";
    private static final String SNAPSHOT_FILENAME = "Snapshot.jpg";
    private static final String QUADS_FILENAME = "demo_quads.txt";
    private static final String SHARPY_QUADS_FILENAME = "sharpy_quads.txt";
    private static final String SHARPY_PHOTO = "sharpy_photo.jpg";
    private static final String ASSET_BASE_FOLDER = "Demo/";
    public static final ProcessModeMapper Companion = new ProcessModeMapper();

    /**
     * Returns "Demo/" for every constant. For NEGATIVE and SLIDE it first dereferences
     * BaseApplication.instance, so it throws NullPointerException if that instance is still null.
     */
    final String getAssetsFolder() {
        BaseApplication app;
        if (DemoAssets.DEFAULT != this) {
            app = BaseApplication.instance;
            app.getClass();
        }

        return ASSET_BASE_FOLDER;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getHowtoSubtitlesName() {
        return StringUtils.concat(this.getAssetsFolder(), HOWTO_SUBTITLES_FILENAME);
    }

    public final String getHowtoVideoName() {
        return StringUtils.concat(this.getAssetsFolder(), HOWTO_VIDEO_FILENAME);
    }

    public final String getQuadFile() {
        return StringUtils.concat(this.getAssetsFolder(), QUADS_FILENAME);
    }

    public final List<DemoFace> getSharpyDemoFaces() {
        List<DemoFace> faces = new ArrayList<>();

        // If the cached asset file can't be had, this is null and the method returns an empty
        // list.
        File quadFile = AssetUtils.getCachedAssetFile(this.getSharpyQuadFile());

        if (quadFile != null) {
            ArrayList records = new ArrayList();
            QuadRecord.readQuads(quadFile, records);
            // Only the first quad record is used. If readQuads added no records, get(0) throws
            // IndexOutOfBoundsException.
            Object first = records.get(0);
            first.getClass();

            ArrayList items = MetadataUtils.getFaces((QuadRecord) first, false);

            // A null face list gives a count of 0, so the loop is skipped and the result is empty.
            int count;
            if (items != null) {
                count = items.size();
            } else {
                count = 0;
            }

            for (int index = 0; index < count; ++index) {
                Rect logRect = null;
                FaceItem item;
                if (items != null) {
                    item = (FaceItem) items.get(index);
                } else {
                    item = null;
                }

                // The bounds string is parsed once for the face rectangle, and parsed again below
                // only for the log line.
                Rect faceRect = item != null ? MetadataUtils.getRectFromStr(item.bounds) : null;
                RectF bounds = new RectF(faceRect);
                if (item != null)
                    logRect = MetadataUtils.getRectFromStr(item.bounds);

                Log.w("JORDAN", "DemoResources.getSharpyDemoFaces " + index + ": " + logRect);
                BaseApplication app = BaseApplication.instance;
                app.getClass();

                // face images are numbered from 1
                Drawable before = AssetUtils.loadDrawable(app, this.getAssetsFolder() + "face" + (index + 1) + "_before.jpg");
                app = BaseApplication.instance;
                app.getClass();
                // Index 0 loads "Demo/face1_before.jpg" and "Demo/face1_after.jpg", index 1 loads
                // the face2 pair, and so on.
                Drawable after = AssetUtils.loadDrawable(app, this.getAssetsFolder() + "face" + (index + 1) + "_after.jpg");
                // Faces are added in the order of the metadata's face list, so list position i
                // matches images numbered i + 1.
                faces.add(new DemoFace(bounds, before, after));
            }
        }

        return faces;
    }

    public final String getSharpyPhoto() {
        return StringUtils.concat(this.getAssetsFolder(), SHARPY_PHOTO);
    }

    public final String getSharpyQuadFile() {
        return StringUtils.concat(this.getAssetsFolder(), SHARPY_QUADS_FILENAME);
    }

    public final String getVideoName() {
        return StringUtils.concat(this.getAssetsFolder(), VIDEO_FILENAME);
    }

    public final String getVideoSnapShot() {
        return StringUtils.concat(this.getAssetsFolder(), SNAPSHOT_FILENAME);
    }
}
