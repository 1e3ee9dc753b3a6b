/*
 * Decodes bitmaps from local files or http(s) URLs on a background pool and keeps them in a
 * weighted cache keyed by the first path of each request. When load is called, it returns a cached
 * reference if the entry is finished, its files' stat snapshot is unchanged and the reference is
 * still valid. Otherwise it registers a pending entry and schedules a job; the job's callback
 * fills the entry, sets its weight and notifies the caller. The cache holds one increment on each
 * finished BitmapRef and releases it through the cleanup handler when the entry leaves the cache.
 * The static helpers do the decoding and also work without an instance.
 */
package com.dordanor.Utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import com.dordanor.Core.FileUtils;
import com.dordanor.Core.TurboJpeg;
import unnamed.UiUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class LocalBitmapLoader
{
	/**
	 * Pool jobs are keyed by the same first-path string as the cache entries.
	 */
	private BoundedThreadPool<String>			mThreadPool = new BoundedThreadPool<String>();
	/**
	 * An entry weighs 0 while it is loading and four units per pixel once decoded; the limit is
	 * set in the constructor or by setCacheSize.
	 */
	private WeightedCache<String, Entry>		mCachedBitmaps = new WeightedCache<String, Entry>();

	/**
	 * Passed to the decoders as maxSize. Each job copies it when it is scheduled, and 0 means
	 * decode at full size.
	 */
	private int									mShortAxis = 0;
	/**
	 * Pixel-area limit that loadBitmapFromPaths receives as maxArea when a job runs; 0 turns
	 * resizing off.
	 */
	private long								mMaxSize = 0;

	private String								mWorkerName = null;
	/**
	 * Stays null until setTaskLimit is called, so recycleAllBitmaps only reapplies a limit that
	 * was actually set.
	 */
	private Integer								mTaskLimit = null;

	public interface OnBitmapLoaded
	{
		void									onBitmapLoaded(String path, BitmapRef ref);
	}

	/**
	 * One cache value per key. The load callback sets finished and fileState together, so
	 * fileState is only read once finished is true.
	 */
	private static class Entry
	{
		BitmapRef								bitmapRef = null;
		FileStateSet							fileState;

		boolean									finished = false;
		boolean									cancelled = false;
	}

	/**
	 * Snapshot of file metadata, used to tell whether the source of a cached bitmap has changed.
	 */
	static abstract class AbstractFileState
	{
		public abstract boolean					hasChanged();
		public abstract boolean					saveState();
	}

	/**
	 * Holds the Os.stat result for one path, and the constructor takes the first snapshot. A path
	 * that cannot be stat'ed stores null.
	 */
	static class FileState extends AbstractFileState
	{
		private StructStat						mStat;
		private String							mPath;

		public FileState(File file)
		{
			this(file.getAbsolutePath());
		}
		public FileState(String path)
		{
			mPath = path;
			saveState();
		}

		/**
		 * Two nulls count as equal and one null as different; otherwise every listed stat field
		 * must match, including access time.
		 */
		public static boolean					structStatEqual(final StructStat a, final StructStat b)
		{
			if (a == b)
			{
				return true;
			}

			if ((a == null && b != null) || (a != null && b == null))
			{
				return false;
			}

			final boolean equals =
				(a.st_dev == b.st_dev) &&
				(a.st_ino == b.st_ino) &&
				(a.st_mode == b.st_mode) &&
				(a.st_nlink == b.st_nlink) &&
				(a.st_uid == b.st_uid) &&
				(a.st_gid == b.st_gid) &&
				(a.st_rdev == b.st_rdev) &&
				(a.st_size == b.st_size) &&
				(a.st_atime == b.st_atime) &&
				(a.st_mtime == b.st_mtime) &&
				(a.st_ctime == b.st_ctime) &&
				(a.st_blksize == b.st_blksize) &&
				(a.st_blocks == b.st_blocks);

			return equals;
		}

		@Override
		public boolean							hasChanged()
		{
			// Compares a fresh stat with the stored one and then keeps the fresh one, so each call
			// reports change since the previous call. A file that disappears reports true once,
			// then false for as long as it stays missing.
			StructStat stat = null;
			try
			{
				stat = Os.stat(mPath);
			}
			catch (ErrnoException e)
			{
			}

			final boolean equal = structStatEqual(stat, mStat);
			mStat = stat;

			return !equal;
		}

		@Override
		public boolean							saveState()
		{
			// On a failed stat this returns false and keeps the old snapshot.
			try
			{
				mStat = Os.stat(mPath);
				return true;
			}
			catch (ErrnoException e)
			{
			}
			return false;
		}
	}

	/**
	 * Combines the file states of all paths in one request.
	 */
	static class FileStateSet extends AbstractFileState
	{
		private FileState[]						mFileStates;
		
		public FileStateSet(File[] file)
		{
			mFileStates = new FileState[file.length];

			for (int k = 0; k < file.length; k++)
			{
				mFileStates[k] = new FileState(file[k]);
			}
		}
		public FileStateSet(String[] path)
		{
			mFileStates = new FileState[path.length];

			for (int k = 0; k < path.length; k++)
			{
				mFileStates[k] = new FileState(path[k]);
			}
		}

		@Override
		public boolean							hasChanged()
		{
			// Stops at the first changed file, so the files after it keep their older snapshot
			// until a later call reaches them.
			for (FileState fileState : mFileStates)
			{
				if (fileState.hasChanged())
				{
					return true;
				}
			}

			return false;
		}

		@Override
		public boolean							saveState()
		{
			boolean result = false;
			for (FileState fileState : mFileStates)
			{
				// The call comes before `||`, so every file is saved; the result is true if at
				// least one stat succeeded.
				result = fileState.saveState() || result;
			}

			return result;
		}
	}

	//---------------------------------------------------------------------------
	//--- Statics
	//---------------------------------------------------------------------------

	public static Bitmap loadBitmapFromNetwork(String path, int maxSize)
	{
		// With a positive maxSize the URL goes to UiUtils.loadScaledBitmap with its flag true;
		// otherwise the stream is decoded at full size. Any exception gives null.
		if (path == null)
		{
			return null;
		}

		try
		{
			if (maxSize > 0)
			{
				return UiUtils.loadScaledBitmap(maxSize, path, true);
			}
			try (final InputStream stream = new URL(path).openStream())
			{
				return BitmapFactory.decodeStream(stream);
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
	public static Bitmap loadBitmapFromPath(String path, int maxSize)
	{
		if (path == null)
		{
			return null;
		}

		try
		{
			// Without a size limit, an exact "jpg" or "jpeg" extension decodes through TurboJpeg
			// and anything else through BitmapFactory. With a limit, the path must exist and
			// UiUtils.loadScaledBitmap is called with its flag false; a missing file or any
			// exception gives null.
			if (maxSize <= 0)
			{
				final String extension = FileUtils.getExtension(path);
				return (extension.equals("jpg") || extension.equals("jpeg")) ? TurboJpeg.decodeFile(path) : BitmapFactory.decodeFile(path);
			}
			else if (FileUtils.pathExists(path))
			{
				return UiUtils.loadScaledBitmap(maxSize, path, false);
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
	public static Bitmap loadBitmapFromPaths(File[] files, int maxSize)
	{
		// maxArea 0 turns off area resizing.
		return loadBitmapFromPaths(files, maxSize, 0f);
	}
	public static Bitmap loadBitmapFromPaths(File[] files, int maxSize, float maxArea)
	{
		if (files == null || files.length <= 0)
		{
			return null;
		}

		// Converts the files to absolute paths and delegates to the String[] overload.
		final String[] paths = new String[files.length];
		for (int i = 0; i < files.length; ++i)
		{
			paths[i] = files[i].getAbsolutePath();
		}
		return loadBitmapFromPaths(paths, maxSize, maxArea);
	}
	public static Bitmap loadBitmapFromPaths(String[] paths, int maxSize, float maxArea)
	{
		if (paths == null || paths.length == 0)
		{
			return null;
		}

		for (String path : paths)
		{
			final boolean isNetwork = (path.toLowerCase().startsWith("https://") || path.toLowerCase().startsWith("http://"));
			final Bitmap bitmap = isNetwork ? loadBitmapFromNetwork(path, maxSize) : loadBitmapFromPath(path, maxSize);
			if (bitmap != null)
			{
				return maxArea > 0 ? resizeBitmap(bitmap, maxArea) : bitmap;
			}
		}

		return null;
	}

	private static Bitmap resizeBitmap(Bitmap bitmap, float maxArea)
	{
		// Returns the bitmap unchanged when its pixel area is within maxArea. Otherwise it
		// multiplies both width and height by maxArea / area, creates a filtered copy and recycles
		// the source, so callers must not keep the argument. For example, 200x100 with maxArea
		// 10000 gives ratio 0.5 and a 100x50 result.
		final float area = bitmap.getHeight() * bitmap.getWidth();
		if (area <= maxArea)
		{
			return bitmap;
		}

		final float ratio = maxArea / area;
		final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * ratio), (int)(bitmap.getHeight() * ratio), true);
		bitmap.recycle();
		return scaledBitmap;
	}

	//---------------------------------------------------------------------------
	//--- Public
	//---------------------------------------------------------------------------

	public LocalBitmapLoader()
	{
		this(null);
	}
	public LocalBitmapLoader(String name)
	{
		// The default cache limit is 15 << 20 = 15728640 weight units. The cleanup handler drops
		// the cache's increment on a leaving entry's BitmapRef; pending entries without a
		// reference are skipped.
		mCachedBitmaps.setMaxWeight(15 << 20);
		mCachedBitmaps.setCleanupHandler(new WeightedCache.CleanupHandler<String, LocalBitmapLoader.Entry>()
		{
			@Override
			public void cleanup(String key, LocalBitmapLoader.Entry value, Number weight)
			{
				if (value.bitmapRef != null)
				{
					value.bitmapRef.decrement();
				}
			}
		});

		// Gives "LocalBitmapLoader", or "LocalBitmapLoader: name" when a name is passed.
		mWorkerName = "LocalBitmapLoader" + (name != null ? ": " + name : "");
		mThreadPool.setWorkerName(mWorkerName);
	}

	public void								clearCache()
	{
		mCachedBitmaps.clear();
	}
	/**
	 * contains reports any entry, including one still loading, whereas get returns only finished
	 * ones.
	 */
	public boolean							contains(File file)
	{
		if (file == null)
		{
			return false;
		}

		return mCachedBitmaps.contains(file.getAbsolutePath());
	}
	public boolean							contains(String path)
	{
		if (path == null)
		{
			return false;
		}

		return mCachedBitmaps.contains(path);
	}
	public BitmapRef						get(File file)
	{
		if (file == null)
		{
			return null;
		}

		return get(file.getAbsolutePath());
	}
	public BitmapRef						get(String path)
	{
		if (path == null)
		{
			return null;
		}

		// Returns null while the entry is still loading, even if the entry keeps an older
		// reference.
		final Entry entry = mCachedBitmaps.get(path);
		return entry != null && entry.finished ? entry.bitmapRef : null;
	}
	public BitmapRef						get(File[] files)
	{
		// The array overloads look up only the first path, which is the same key load uses.
		return files != null && files.length > 0 ? get(files[0]) : null;
	}
	public BitmapRef						get(String[] paths)
	{
		return paths != null && paths.length > 0 ? get(paths[0]) : null;
	}
	public int								getShortAxisSize()
	{
		return mShortAxis;
	}
	public void								invalidate(File file)
	{
		invalidate(file.getAbsolutePath());
	}
	public void								invalidate(String path)
	{
		// Removes the entry, so the next load for this key decodes again.
		mCachedBitmaps.delete(path);
	}
	public void								invalidateDirectory(String directory)
	{
		// Matches cached keys by plain string prefix.
		for (String path : mCachedBitmaps.allKeys())
		{
			if (path.startsWith(directory))
			{
				invalidate(path);
			}
		}
	}
	public BitmapRef						load(File file, OnBitmapLoaded callback)
	{
		return load(file.getAbsolutePath(), callback);
	}
	public BitmapRef						load(String path, OnBitmapLoaded callback)
	{
		// Wraps the single path in a one-element array so all overloads share one code path.
		return load(new String[] {path}, callback);
	}
	public BitmapRef						load(File[] files, OnBitmapLoaded callback)
	{
		if (files == null || files.length <= 0)
		{
			return null;
		}

		final String[] paths = new String[files.length];
		for (int i = 0; i < files.length; ++i)
		{
			paths[i] = files[i].getAbsolutePath();
		}

		return load(paths, callback);
	}
	public BitmapRef						load(final String[] paths, final OnBitmapLoaded callback)
	{
		if (paths == null || paths.length <= 0)
		{
			return null;
		}

		// Only the first path names the cache entry; the other paths serve as decoding fallbacks.
		final String key = paths[0];

		Entry entry = mCachedBitmaps.get(key);
		// The finished check comes first, so the fileState of a new entry, which is still null, is
		// never read. Note that hasChanged also refreshes the stored snapshot.
		if (entry != null && entry.finished && !entry.fileState.hasChanged() && entry.bitmapRef != null && entry.bitmapRef.isValid())
		{
			return entry.bitmapRef;
		}

		// Copied now, so a later setShortAxisSize does not affect this job, while mMaxSize is read
		// only when the job runs.
		final int size = mShortAxis;

		// An existing entry is reused, so its older reference stays reachable until the callback
		// replaces it; adding with weight 0 marks the entry as pending.
		final Entry finalEntry = entry != null ? entry : new Entry();
		mCachedBitmaps.add(key, finalEntry, 0);

		//
		// Schedule
		//

		mThreadPool.schedule
		(
			key,
			new BoundedThreadPool.Job()
			{
				@Override
				public Object run()
				{
					return loadBitmapFromPaths(paths, size, mMaxSize);
				}

			},
			new BoundedThreadPool.Callback()
			{
				@Override
				public void onTicketMarked(BoundedThreadPool.Ticket ticket)
				{
					if (finalEntry.cancelled)
					{
						return;
					}

					final Bitmap bitmap = (Bitmap)ticket.getResult();
					// A 100x50 bitmap weighs 4*100*50 = 20000. A failed decode weighs 0 and still
					// produces a finished entry whose BitmapRef wraps null.
					final int weight = bitmap == null ? 0 : 4 * bitmap.getWidth() * bitmap.getHeight();

					finalEntry.bitmapRef = new BitmapRef(bitmap);
					finalEntry.finished = true;
					finalEntry.fileState = new FileStateSet(paths);

					// This extra increment is held while updateValue runs and the callback uses
					// the reference, and it is released right afterwards.
					finalEntry.bitmapRef.increment();

					mCachedBitmaps.updateValue(key, finalEntry, weight);

					if (callback != null)
					{
						callback.onBitmapLoaded(key, finalEntry.bitmapRef);
					}

					finalEntry.bitmapRef.decrement();
				}
			}
		);

		// Returns the previous reference of an existing entry, which may be stale or null, or null
		// for a new key; the fresh bitmap arrives only through the callback.
		return entry != null ? entry.bitmapRef : null;
	}
	public void								recycleAllBitmaps()
	{
		// Stops the pool, recycles every cached bitmap, clears the references and empties the
		// cache. It then builds a new pool and reapplies the saved worker name and any task limit
		// to it.
		mThreadPool.terminate();

		for (Entry entry : mCachedBitmaps.allValues())
		{
			if (entry.bitmapRef != null)
			{
				final Bitmap bitmap = entry.bitmapRef.get();
				if (bitmap != null && !bitmap.isRecycled())
				{
					bitmap.recycle();
					entry.bitmapRef.set(null);
				}
			}
			entry.bitmapRef = null;
		}

		mCachedBitmaps.clear();
		mThreadPool = new BoundedThreadPool<String>();
		mThreadPool.setWorkerName(mWorkerName);
		if (mTaskLimit != null)
		{
			mThreadPool.setTaskLimit(mTaskLimit);
		}
	}
	public void								setCacheSize(long size)
	{
		mCachedBitmaps.setMaxWeight(size);
	}
	public void								setDefaultMaxSize()
	{
		// The default is 24 << 20 = 25165824 pixels. Devices whose totalMem / 2^20 is under 2 <<
		// 10 = 2048 MB get 5 << 20 = 5242880 instead; for example, 1536 MB of total memory selects
		// the lower limit.
		final long heapLimit = 24 << 20;

		mMaxSize = heapLimit;

		final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		final ActivityManager activityManager = (ActivityManager)unnamed.BaseApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);

		final double regularDeviceThresholdInMB = 2 << 10;
		if (memoryInfo.totalMem / (1 << 20) < regularDeviceThresholdInMB)
		{
			mMaxSize = 5 << 20;
		}
	}
	public void								setMaxSize(long size)
	{
		mMaxSize = size;
	}
	public void								setShortAxisSize(int size)
	{
		// Affects only loads scheduled after this call.
		mShortAxis = size;
	}
	public void								setTaskLimit(int limit)
	{
		// Also stored, so the pool rebuilt by recycleAllBitmaps keeps the limit.
		mTaskLimit = limit;
		mThreadPool.setTaskLimit(limit);
	}
}
