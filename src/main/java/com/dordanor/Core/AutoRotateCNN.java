package com.dordanor.Core;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Semaphore;

public final class AutoRotateCNN {
    /** Minimum max heap size, in bytes. */
    public static final long MIN_MEM = 128 * 1024 * 1024;

    /** For copy operations, to avoid mess. */
    private final static Semaphore gCopyLock = new Semaphore(1);

    /**
     * Copies the network data file from the assets to a file.
     * @return the absolute path of the resulting file.
     */
    public static String copyNetworkFileIfNeeded(Context ctx) {
        // Serializes asset copies so concurrent callers do not write the same file. The native
        // side is told whether a path was produced.
        gCopyLock.acquireUninterruptibly();

        String absolutePath = FileUtils.pathForAsset("RotationDensenet.bin", ctx);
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
        // Devices below MIN_MEM never load the network and return false.
        if (!isSupported()) {
            return false;
        }

        boolean loaded = false;
        String modelFileAbsPath = copyNetworkFileIfNeeded(ctx);

        if (modelFileAbsPath != null) {
            loaded = loadNetwork(modelFileAbsPath);
        }
        return loaded;
    }

    private static native void setNetworkCopied(boolean newState);

    public static boolean isSupported() {
        // The value is in bytes despite its name. It is compared with 128 * 1024 * 1024 =
        // 134217728.
        final long maxMemoryInMB = Runtime.getRuntime().maxMemory();
        boolean isSupported = (maxMemoryInMB >= MIN_MEM);
        return isSupported;
    }

    public static native boolean loadNetwork(String networkDumpPath);

    public static native void unloadNetwork();

    /**
     * @param thumb the thumbnail to use for device processing
     * @param is_rgb 1 for negatives, 0 otherwise.
     * @return the detected rotation.
     */
    public static native int detectOrientation(Bitmap thumb, int is_rgb);
}
