/*
 * Drives an album folder from raw photos to cropped images. processAlbum finds photos without crop
 * data and runs detection on them through startDetection's thread pool. It then collects every
 * crop record, downloads source images that cannot be read locally, and crops each record from its
 * decoded source. Detection state lives in static fields shared by all callers, and each
 * startDetection call cancels the queued tasks of any pool still running before it builds a new
 * one. The other static helpers read the album's property list, "metadata.txt", and derive a
 * title, friends, a cover photo and date sort keys from it.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;
import com.dordanor.Core.TurboJpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class AlbumProcessor {
  /**
   * Read once, during construction, by readMetadata; it is an empty dictionary when the file is
   * missing or fails to parse.
   */
  public final NSDictionary metadata;
  public final File albumDir;
	public final List files;

	/**
	 * Matches names ending in "Photo<digits>_quads.txt" or "photo<digits>_quads.txt" and captures
	 * the "Photo<digits>" part as group 1.
	 */
	static final private Pattern QUAD_DESCRIPTION_EXTENSION = Pattern.compile("([Pp]hoto\\d+)_quads.txt$");
	/**
	 * Replaced by each startDetection call; shared by every caller because it is static.
	 */
	public static ExecutorService detectionExecutor;
	/**
	 * Reset on each startDetection call; each task receives its own copy of the value taken at
	 * submission.
	 */
	public static long detectionStartMillis = 0;
	public static int detectionCount = 0;

	public final boolean recursive;

	/**
	 * Does disk work: the metadata file is read and parsed before the constructor returns.
	 */
	public AlbumProcessor(ArrayList files, File albumDir, boolean recursive) {
		this.files = files;
		this.albumDir = albumDir;
		this.recursive = recursive;
		metadata = readMetadata(albumDir.getAbsolutePath());
	}

	/**
	 * Runs detection on files that have no crop data yet, then, if it found new crop data and was
	 * not cancelled, re-enters itself so the listing is rebuilt before cropping. The return keeps this call from cropping a stale list.
	 */
	public static void processAlbum(File albumDir, ProgressCallback progressCallback) {
		// This listing is also reused further down to collect crop records, so it must be taken
		// before detection adds new files.
		List fileArray = FileDeleter.listFiles(albumDir, false);
		ArrayList files = FileDeleter.findUncropped(albumDir, fileArray);

		if (files.size() > 0) {
			// if processing uncropped images, presumably needs detection
			startDetection(files, progressCallback);
			if (progressCallback != null && progressCallback.isCancelled()) {
				return;
			}
			// Rechecking the same list shows whether detection produced crop data for at least one
			// file. Each re-entry therefore needs progress, and when nothing changed the code
			// falls through to cropping instead of recursing forever.
			if (FileDeleter.findUncropped(albumDir, files).size() < files.size()) {
				processAlbum(albumDir, progressCallback);
				return;
			}
		}

		if (progressCallback != null && progressCallback.isCancelled()) {
			return;
		}

		// list all cropped photos
    final ArrayList quads =
        FileDeleter.collectPhotos(
            albumDir,
            fileArray,
            FileDeleter.listCropped(albumDir, fileArray));

		// request every unreadable source image once
		ArrayList croppedUnreadable = new ArrayList();
		// The list is shared with every CropCallback and locked on each access, because the wait
		// below polls its size until it is empty.
		for(int i = 0; i < quads.size(); i++) {
			QuadRecord quad = (QuadRecord) quads.get(i);
			String photoFile = quad.imageFile.getAbsolutePath();
			final String uiimagePathname = photoFile;

			boolean request;
			synchronized (croppedUnreadable) {
				// The contains check means several records cut from one source image request a
				// single download; for example, three records from one scan give one request.
				request = !JsonBuilder.isReadable(uiimagePathname) && !croppedUnreadable.contains(uiimagePathname);
				if (request) {
					croppedUnreadable.add(uiimagePathname);
				}
			}
			if (request) {
				CloudUploader.instance.download(photoFile, new CropCallback(croppedUnreadable));
			}
		}

		long startMs = SystemClock.uptimeMillis();

		// wait until every requested image is available
		while (pendingCount(croppedUnreadable) > 0) {
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
      }
		}

		// crop and save all missing cropped images

		String previousUncropped = "";
		Bitmap uncroppedBitmap = null;
		int uncroppedOrientation = 0;
		// The decoded bitmap is kept only while consecutive records share a source path, so a
		// source decodes once per run of records that collectPhotos lists together.
		for (int i = 0; i < quads.size(); i++) {
			QuadRecord quad = (QuadRecord) quads.get(i);
			String uncropped = quad.imageFile.getAbsolutePath();

			// load the uncropped bitmap unless it is already loaded
			if (uncroppedBitmap == null || !uncropped.equals(previousUncropped)) {
				// The previous bitmap is recycled before the next decode, so at most one full-size
				// source is held in memory at a time.
				if (uncroppedBitmap != null) {
					uncroppedBitmap.recycle();
					System.gc();
				}
				// An unreadable source skips this record, including its progress report, and
				// previousUncropped keeps the last path.
				if (!JsonBuilder.isReadable(uncropped)) {
					continue;
				}
				uncroppedBitmap = TurboJpeg.decodeFile(uncropped);
				uncroppedOrientation = 0;
				try {
					// A missing Orientation tag makes parseInt fail, and the orientation stays 0.
					uncroppedOrientation = Integer.parseInt(new ExifInterface(uncropped).getAttribute("Orientation"));
				} catch (Exception ex) {
					// ignore
				}
			}

			// crop and save
			try {
				if (uncroppedBitmap != null) {
					quad.cropAndSaveAllSizes(uncroppedBitmap, uncroppedOrientation, quad.colorAdjusterOrDefault(), quad.getRotation(), quad.getThumbPath(), false, quad.isNegative());
				}
			} catch (Exception ex) {
				// A failure on one record is logged, and the loop goes on to the next record.
				Log.e("avery", "error cropping: " + ex.toString());
			}

			if (progressCallback != null) {
				// Progress is the fraction of records done; for example, the third of four records
				// reports 0.75.
				progressCallback.report(SaveState.CROPPING, (i + 1.0f) / (float)quads.size());
				if (progressCallback.isCancelled()) {
					break;
				}
			}
			previousUncropped = uncropped;
		}

		if (uncroppedBitmap != null) {
			uncroppedBitmap.recycle();
			System.gc();
		}

		Log.v("avery", String.format("cropMissingExtractedPhotos took %.2f.", (SystemClock.uptimeMillis() - startMs) / 1000.0f));

		// A second pass picks up files that still lack crop data after cropping. As in the first
		// pass, the method re-enters itself only if detection produced new crop data.
		files = FileDeleter.findUncropped(albumDir, FileDeleter.listFiles(albumDir, false));
		if (files.size() > 0) {
			// if processing uncropped images, presumably needs detection
			startDetection(files, progressCallback);
			if (progressCallback != null && progressCallback.isCancelled()) {
				return;
			}
			if (FileDeleter.findUncropped(albumDir, files).size() < files.size()) {
				processAlbum(albumDir, progressCallback);
			}
		}
	}

	/**
	 * Locks the same list that the download callbacks are handed, so the size is read
	 * consistently.
	 */
	private static int pendingCount(List pending) {
		synchronized (pending) {
			return pending.size();
		}
	}

	/**
	 * Returns 0 when the dictionary is null or the key is absent. A present value must be an
	 * NSNumber, or the cast throws.
	 */
	public static int getIntValue(NSDictionary dict, String key) {
		if (dict != null && dict.containsKey(key)) {
			return ((NSNumber) dict.get(key)).intValue();
		} else {
			return 0;
		}
	}

	public static String getTitle(NSDictionary dict) {
		// dict must be non-null. A missing or empty "Title" falls back to the localized "Untitled
		// album".
		if (dict.containsKey("Title") && ((String) dict.get("Title").toJavaObject()).length() > 0) {
			return (String) dict.get("Title").toJavaObject();
		}
		return Strings.get("Untitled album");
	}

	public static List listAlbumFiles(File albumDir) {
		// File.list returns null when the path is not a readable directory; that case becomes an
		// empty list.
		String[] albumFiles = albumDir.list(new PhotoFileFilter(1));
    List result = null;
    if (albumFiles != null) {
      result = new ArrayList(Arrays.asList(albumFiles));
    }

		if (result == null) {
			result = new ArrayList();
		}
		return result;
	}

	/**
	 * Returns an empty dictionary when the file is missing. It also returns an empty dictionary
	 * when parsing throws (the exception is recorded with Crashlytics) or when the parser returns
	 * null (a METADATA_FAILED event is logged).
	 */
	public static NSDictionary readMetadata(String albumDir) {
		NSDictionary metadata = new NSDictionary();
		try {
			File metadataFile = new File(albumDir, "metadata.txt");
			if (metadataFile.exists()) {
				metadata = (NSDictionary) PropertyListParser.parse(metadataFile);
        if (metadata == null) {
          EventLogger.logEvent("METADATA_FAILED", "Album", new File(albumDir).getName());
          metadata = new NSDictionary();
        }
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return metadata;
	}

	/**
	 * Blocks the caller until every submitted detection task has finished.
	 */
	public static void startDetection(ArrayList files, final ProgressCallback progressCallback) {
		// start detection
		ExecutorService executorService = detectionExecutor;
		if (executorService != null && !executorService.isTerminated()) {
			// shutdownNow returns the tasks that never started, and their count is logged.
			List<Runnable> runnables = executorService.shutdownNow();
			// log how many were shut down
			EventLogger.logDebug("DETECTION_THREAD_CANCELED", "Value", runnables.size());
		}
		// Uses two threads, or one on a single-core device.
		detectionExecutor = Executors.newFixedThreadPool(Math.min(2, Runtime.getRuntime().availableProcessors()));
		detectionCount = 0;
		detectionStartMillis = System.currentTimeMillis();
		int totalNumberToDetect = files.size();
		long currentDetectionStart = detectionStartMillis;
		for (int i = 0; i < files.size(); i++) {
			File uncroppedFile = new File((String) files.get(i));
			// Every task gets the same start time and total, so they can report progress for the
			// whole batch.
			detectionExecutor.submit(new QuadsDetectionTask(progressCallback, uncroppedFile, currentDetectionStart, totalNumberToDetect));
		}
		// shutdown accepts no more tasks, and the loop then waits in one-minute slices until the
		// pool ends, ignoring interrupts.
		detectionExecutor.shutdown();
		while (!detectionExecutor.isTerminated()) {
			try {
				detectionExecutor.awaitTermination(1, TimeUnit.MINUTES);
			} catch (InterruptedException ignored) {
      }
		}
	}


	/**
	 * Packs a date into one sortable int: year in the high bits, then month, then day; missing
	 * parts (0) stay 0.
	 */
	public static int sortIntForDate(int year, int month, int day) {
		int id = 0;
		if (year > 0) {
			// Example: 2021, 3, 15 gives (2021 << 16) | (3 << 8) | 15 = 132449039. Sorting stays
			// correct only while month and day are below 256.
			id |= (year << 16);
		}
		if (month > 0) {
			id |= (month << 8);
		}
		if (day > 0) {
			id |= day;
		}
		return id;
	}

	/**
	 * The names in the metadata's "Friends" list; unreadable entries are logged and leave the list
	 * as far as it got.
	 */
	public static java.util.List<String> getFriends(NSDictionary metadata) {
		java.util.List<String> friends = new java.util.ArrayList<String>();
		try {
			if (metadata.containsKey("Friends")) {
				com.dd.plist.NSArray array = ((com.dd.plist.NSArray) metadata.get("Friends"));
				for (int i=0; i < array.count(); i++) {
					// Each entry must be a dictionary with a "name"; a malformed entry ends the
					// loop, and only the names read before it are kept.
					NSDictionary dict = (NSDictionary) array.objectAtIndex(i);
					friends.add((String) dict.get("name").toJavaObject());
				}
			}
		} catch (Exception e) {
			android.util.Log.w("Album", "Unable to load friends from metadata: " + e.getMessage());
		}
		return friends;
	}

	/**
	 * The album's cover: the photo named by "CoverPhoto" ("<shot>_<index>") while its image or
	 * thumbnail exists, otherwise the widest of the first five photo thumbnails of the folder; ""
	 * when there is none. (The album details screen shows it.)
	 */
	public static String findCoverPhoto(File albumDir, NSDictionary metadata) {
		if (metadata != null && metadata.get("CoverPhoto") != null) {
			try {
				String cover = metadata.get("CoverPhoto").toString();
				// Example: "Photo3_2" splits at the last underscore, so records are read from
				// "Photo3_quads.txt" and index 2 is picked.
				int split = cover.lastIndexOf('_');
				ArrayList<QuadRecord> photos = new ArrayList<QuadRecord>();
				if (QuadRecord.readQuads(new File(albumDir, cover.substring(0, split) + "_quads.txt"), photos)) {
					QuadRecord photo = photos.get(Integer.parseInt(cover.substring(split + 1)));
					if (new File(photo.getShotPath()).exists() || new File(photo.getThumbPath()).exists()) {
						return photo.getShotPath();
					}
				}
			} catch (Exception e) {
				// deleted or invalid: the automatic choice below
			}
		}
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		// Only the image bounds are decoded, so each check reads the header without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		float maxRatio = 0.0f;
		String maxRatioFile = "";
		int picturesChecked = 0;
		String[] names = albumDir.list();
		for (int i = 0; names != null && i < names.length && picturesChecked < 5; i++) {
			// Only thumbnails whose names contain "_inner_" count, taken in directory-listing
			// order, and at most five are measured.
			if (names[i].endsWith("_thumb.jpg") && names[i].contains("_inner_")) {
				File f = new File(albumDir, names[i]);
				android.graphics.BitmapFactory.decodeFile(f.getAbsolutePath(), options);
				float ratio = (float) options.outWidth / options.outHeight;
				picturesChecked++;
				if (ratio > maxRatio) {
					maxRatio = ratio;
					maxRatioFile = f.getAbsolutePath();
				}
			}
		}
		return maxRatioFile;
	}
}
