/*
 * Wraps a native image routine and the neural network file it runs on. copyNetworkFileIfNeeded
 * asks FileUtils for a path to the bundled asset and reports to native code whether one was found.
 * loadNetworkIfNeeded hands that path to the native loader.
 */
package com.dordanor.Core;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Semaphore;

public class Sharpy {
    static public final String ASSET_FILE_NAME = "sharpynet_small.bin";

    /**
     * One permit, so concurrent callers resolve the asset path and report the result to native
     * code one at a time.
     */
    private final static Semaphore gCopyLock = new Semaphore(1);

    private static native void setNetworkCopied(boolean copied);

    public native static int runSharpy(Bitmap inBmp, int[] dataBuffer, int[] maskBuffer, int tuningStrength);
    public native static boolean loadNetwork(String netPath);

    public static String copyNetworkFileIfNeeded(Context context) {
        gCopyLock.acquireUninterruptibly();

        String fullPath = FileUtils.pathForAsset(ASSET_FILE_NAME, context);
        boolean success = (fullPath != null);

        setNetworkCopied(success);

        gCopyLock.release();

        return success ? fullPath : null;
    }

    public static boolean loadNetworkIfNeeded(Context context) {
        String fullPath = copyNetworkFileIfNeeded(context);
        if (fullPath != null && loadNetwork(fullPath)) {
            return true;
        }

        return false;
    }
}
