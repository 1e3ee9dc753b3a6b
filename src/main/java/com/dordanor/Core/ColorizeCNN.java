/*
 * Checks that the device and a colorize network file meet minimum sizes, then loads the file into
 * native code so that colorize can run on a Bitmap. loadNetworkIfNeeded tests total device memory
 * first, then whether the file exists, then its size, and returns the first failure as a RESULT.
 * The network is marked as copied in native code only after all three checks pass.
 */
package com.dordanor.Core;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public final class ColorizeCNN {
    public enum RESULT {
        SUCCESS,
        LOAD_FAILURE,
        INSUFFICIENT_MEMORY,
        FILE_NOT_FOUND,
        NETWORK_TOO_SMALL
    }

    public static final String ASSET_PACK_NAME = "colorize_network";
    public static final String ASSET_FILE_NAME = "colorize_small.bin";
    /**
     * 100,000,000 bytes; a smaller file is reported as NETWORK_TOO_SMALL and never reaches
     * loadNetwork.
     */
    public static final long MIN_NETWORK_SIZE = 100000000;
    /**
     * 512 MiB, that is 536,870,912 bytes, compared against ActivityManager's total memory, not
     * free memory.
     */
    public static final long MIN_MEM = 512l * 1024 * 1024;

    public static native boolean loadNetwork(String path);

    private static native void setNetworkCopied(boolean value);

    public static native void unloadNetwork();

    public static long getDeviceMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    public static boolean isMemorySupported(Context context) {
        return getDeviceMemory(context) >= MIN_MEM;
    }

    public static RESULT loadNetworkIfNeeded(Context context, String networkDirPath) {
        if (!isMemorySupported(context)) {
            return RESULT.INSUFFICIENT_MEMORY;
        }

        File networkPath = new File(networkDirPath, ASSET_FILE_NAME);
        // File.length() is 0 for a missing file, so a missing network is reported as
        // FILE_NOT_FOUND before the size is checked.
        if (!networkPath.exists()) {
            return RESULT.FILE_NOT_FOUND;
        }
        if (networkPath.length() < MIN_NETWORK_SIZE) {
            return RESULT.NETWORK_TOO_SMALL;
        }
        setNetworkCopied(true);

        if (loadNetwork(networkPath.getAbsolutePath())) {
            return RESULT.SUCCESS;
        }

        return RESULT.LOAD_FAILURE;
    }


    public static native int colorize(Bitmap bitmap);

}
