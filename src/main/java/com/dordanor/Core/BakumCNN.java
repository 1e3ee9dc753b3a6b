package com.dordanor.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * Wrapper around a native network that classifies a photo as film, photo or slide.
 */
public final class BakumCNN {
    private static final String TAG = "BakumCNN";

    /** For copy operations, to avoid mess. */
    private final static Semaphore gCopyLock = new Semaphore(1);

    public static final String ASSET_FILE_NAME = "bakumnet.bin";

    public final static String LOCAL_PREFS_WRONG_MEDIA_TIP_COUNT = "wrongMediaTipCount";
    public final static String LOCAL_PREFS_BLOCK_MEDIA_CHECK = "blockMediaCheck";

    public static final class Types {
        public static final int TYPE_FILM = 1;
        public static final int TYPE_PHOTO = 2;
        public static final int TYPE_SLIDE = 3;
    }
    /**
     * Listed in the same order as Types, whose values start at 1, so TYPE_SLIDE (3) pairs with
     * index 2.
     */
    public static final String BAKUM_TYPES[] = new String[] {
            "film",
            "photo",
            "slide",
    };


    /**
     * Copies the network data file from the assets to a file.
     * @return the absolute path of the resulting file.
     */
    public static String copyNetworkFileIfNeeded(Context ctx) {
        // Same copy lock pattern as AutoRotateCNN, with its own semaphore, so the two assets can
        // copy at the same time.
        gCopyLock.acquireUninterruptibly();

        String absolutePath = FileUtils.pathForAsset(ASSET_FILE_NAME, ctx);
        setNetworkCopied(absolutePath != null);

        gCopyLock.release();

        return absolutePath;
    }

    /**
     * Loads the network data from a file, copying it from the asset first if needed.
     * @param ctx the Context to use.
     * @return true if the network has been loaded.
     */
    public static boolean loadNetworkIfNeeded(Context ctx) {
        // Unlike AutoRotateCNN, there is no heap-size check before loading.
        boolean loaded = false;
        String modelFileAbsPath = copyNetworkFileIfNeeded(ctx);

        if (modelFileAbsPath != null) {
            loaded = loadNetwork(modelFileAbsPath);
        }

        return loaded;
    }

    /** Simple facade */
    public static int runBakumAlgo(String path, float outputCalculatedFactor[]) {
        // Times are in milliseconds. The photo is decoded at full size before classification.
        long timeStart = System.currentTimeMillis();
        final Bitmap photoBitmap = Algo.loadBitmap(path);
        if (photoBitmap == null) {
            Log.w(TAG, "Unable to load photo from " + path);
            // 0 matches none of Types, and outputCalculatedFactor is left untouched in this case.
            return 0;
        }
        int result = BakumCNN.runBakum(photoBitmap, outputCalculatedFactor);

        Log.d(TAG, "runBakumAlgo: result is " + result);
        Log.d(TAG, "runBakumAlgo: Output values : " + Arrays.toString(outputCalculatedFactor));
        Log.d(TAG, "runBakumAlgo: total time is " + (System.currentTimeMillis() - timeStart));
        return result;
    }

    private static native void setNetworkCopied(boolean newState);

    public static native boolean loadNetwork(String networkDumpPath);

    /**
     * @param photo the photo to use for device processing
     * @param outputCalculatedFactor result array output
     * @return the detected media type (see {@link Types}).
     */
    public static native int runBakum(Bitmap photo, float outputCalculatedFactor[]);
}
