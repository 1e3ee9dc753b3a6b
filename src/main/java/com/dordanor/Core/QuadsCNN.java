/*
 * Loads a detection network by file name and hands it to native code. The path comes either from
 * FileUtils.pathForAsset or from a file in a given directory. The same file name is passed to
 * loadNetwork, unloadNetwork and detectQuads.
 */
package com.dordanor.Core;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.Semaphore;

public final class QuadsCNN
{
	/**
	 * A single permit makes asset path resolution run on one thread at a time.
	 */
	private static final Semaphore gCopyLock = new Semaphore(1);

	private static String copyNetworkFileIfNeeded(Context context, String fileName)
	{
		String path;
		gCopyLock.acquireUninterruptibly();
		path = FileUtils.pathForAsset(fileName, context);
		gCopyLock.release();
		return path;
	}

	/**
	 * Returns false when no path was found, and otherwise returns the native load result.
	 */
	public static boolean loadNetworkIfNeeded(Context context, String fileName, String copyToPath)
	{
		String path = null;

		if (copyToPath == null)
			path = copyNetworkFileIfNeeded(context, fileName);
		else
			path = new File(copyToPath, fileName).getAbsolutePath();

		if (path != null)
			return loadNetwork(fileName, path);
		else
			return false;
    }

    public static native boolean loadNetwork(String fileName, String fullPath);
    public static native void unloadNetwork(String fileName);
    public static native Quad[] detectQuads(String fileName, Bitmap image, int rotate, int colorAdjuster);
}
