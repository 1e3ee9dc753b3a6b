/*
 * Wraps one album directory: the ordered photo quads cut from its shots, the directory itself, a
 * flag saying repair is needed, and a property-list dictionary read from metadata.txt.
 * parseDirectory lists the directory, orders the quads with getPhotosForAlbum (reorder.txt first,
 * then shot order), and sets the flag when a shot lacks a _quads.txt file or a quad lacks its
 * extracted images. fixAlbum repairs a directory in stages: it runs detection on shots without
 * quads files, deletes files no shot or quad owns, then downloads missing shots and re-crops
 * missing extracted photos. When detection produces new quads, fixAlbum calls itself again so they
 * get cropped from a fresh listing. The static metadata helpers read the Title, Year/Month/Day,
 * AudioLength, Friends and CoverPhoto keys.
 */
package com.dordanor.Content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Core.Algo;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.Core.FileUtils;
import com.dordanor.Core.QuadsCNN;
import com.dordanor.Core.TurboJpeg;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains actual photo data for an album in the library.
 */
public class Album {

    /**
     * Count of shots finished by the detection workers. runDetectionForShots resets it to 0, and
     * each worker increments it under a lock on Album.class. Because it is static, every detection
     * run uses the same counter.
     */
    static int _detectionProgress = 0;

    private static final short MIN_YEAR = 0;
    /**
     * Matches whole names such as "photo12_quads.txt" or "Photo12_quads.txt" and captures
     * "photo12", so listQuadFiles can look for the matching .jpg.
     */
    private static final Pattern PATTERN_QUAD = Pattern.compile("([Pp]hoto\\d+)_quads.txt$");
	/**
	 * When one name with ".jpg" removed is a prefix of the other, the longer name sorts after it,
	 * so "a.jpg" comes before "a_b.jpg". All other pairs are compared lexicographically.
	 */
	private static final Comparator<String> mDefaultPhotoComparator = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			if (lhs.startsWith(rhs.replace(".jpg", ""))) {
				return 1;
			} else if (rhs.startsWith(lhs.replace(".jpg", ""))) {
				return -1;
			} else {
				return lhs.compareTo(rhs);
			}
		}
	};

	/**
	 * Ordered quads as produced by getPhotosForAlbum; the list is kept as passed in.
	 */
	private final List<AnnotatedQuad> mQuads;
	private final File mFile;
	private final boolean mNeedsFixing;
	/**
	 * Replaced as a whole by reloadMetadata and resaveMetadata rather than edited in place, except
	 * by setTitle.
	 */
	private NSDictionary mDetails;

    /**
     * Detection reports the fraction of shots done and cropping reports the fraction of quads
     * done. Workers poll shouldCancel between units of work, so a cancel stops new work but does
     * not interrupt a shot already being processed.
     */
    public static interface ProgressListener {
	    enum ProgressStage { DETECTION, CROPPING,SAVING }
        void onProgress(ProgressStage stage, float progress);
        boolean shouldCancel();
    }

    /**
     * Metadata is loaded from the directory at once, so mDetails is set before any accessor runs.
     */
    public Album(List<AnnotatedQuad> quads, File file, boolean needsFixing) {
		mQuads = quads;
		mFile = file;
		mNeedsFixing = needsFixing;
        reloadMetadata();
	}
	
	public File getFile() {
		return mFile;
	}
	
	public List<AnnotatedQuad> getQuads() {
		return mQuads;
	}
	
	public NSDictionary metadata() {
		return mDetails;
	}
	
	public boolean getNeedsFixing() {
		return mNeedsFixing;
	}

    /**
     * True only when a Title key exists and its string is non-empty. A Title value that is not a
     * string makes the cast throw.
     */
    public boolean hasTitle() {
        if (mDetails.containsKey("Title"))
            return ((String)mDetails.get("Title").toJavaObject()).length() > 0;
        return false;
    }

    public String getTitle() {
        return getTitle(mDetails);
    }

    /**
     * A null or empty title removes the key, so hasTitle turns false. The change stays in memory
     * until resaveMetadata writes it.
     */
    public void setTitle(String title) {
        if (title == null || title.length() == 0)
            mDetails.remove("Title");
        else
            mDetails.put("Title", title);
    }

    public boolean hasAudio() {
        return hasAudio(mDetails);
    }

	public File metadataFile() {
		return new File (getFile(), "metadata.txt");
    }

    /**
     * A missing or unreadable metadata.txt yields an empty dictionary here rather than an
     * exception.
     */
    public void reloadMetadata() {
        mDetails = loadMetadata(getFile().getAbsolutePath());
    }

    public boolean resaveMetadata() {
        return resaveMetadata(mDetails);
    }

    /**
     * A null argument becomes an empty dictionary. A non-empty dictionary is written atomically;
     * an empty one deletes metadata.txt, so a missing file means no metadata. The return value is
     * whatever the FileUtils call reports.
     */
    public boolean resaveMetadata(NSDictionary additionalDetails) {
        mDetails = additionalDetails != null ? additionalDetails : new NSDictionary();
        if (mDetails != null && mDetails.size() > 0)
            return FileUtils.atomicWritePlist(mDetails, metadataFile());
        else
            return FileUtils.deleteFile(metadataFile(), true);
    }

    /**
     * Returns 0 for a null dictionary or a missing key. A value that is not an NSNumber makes the
     * cast throw.
     */
    private static int getInt(NSDictionary details, String key) {
		if (details == null) {
			return 0;
		}
		if (details.containsKey(key)) {
			return ((NSNumber)details.get(key)).intValue();
		} else {
			return 0;
		}
	}
	
	/**
	 * 0 means no year; AlbumComparator treats any value of 0 or less as an undated album.
	 */
	public int fromYear() {
		return getInt(mDetails, "Year");
	}
	
	public int fromMonth() {
		return getInt(mDetails, "Month");
	}
	
	public int fromDay() {
		return getInt(mDetails, "Day");
	}
	
	/**
	 * Packs the date into one int: year from bit 16 up, month in bits 8–15, day in bits 0–7, with
	 * zero fields left out. For example, year 7, month 3, day 14 gives 458752 + 768 + 14 = 459534.
	 * A year-only value is smaller than any dated month in that year, so it sorts after them when
	 * the newest come first. Month and day must fit in 8 bits.
	 */
	public static int sortIntForDate(int year, int month, int day) {
		int id = 0;
		if (year > 0) {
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
	
	/// Sort helper with albums sorted by date property MOST RECENT FIRST
	public static class AlbumComparator implements Comparator<Album> {

        /**
         * Math.signum reduces the id difference to -1, 0 or 1, so the size of the difference never
         * reaches the caller. Callers pass (beta, alpha) to put larger ids first.
         */
        private int compareById(Album alpha, Album beta) {
            return (int)Math.signum(Library.getAlbumNumericId(alpha.getFile()) - Library.getAlbumNumericId(beta.getFile()));
        }

		@Override
		public int compare(Album alpha, Album beta) {
			if (alpha.fromYear() <= 0 && beta.fromYear() <= 0) {
                // no dates - compare alpha<->beta by photo ids: photos with bigger ids first (beta comes first)
                return compareById(beta, alpha);
            }
            if (alpha.fromYear() <= 0 && beta.fromYear() > 0) {
				// no valid date for alpha means considered the "oldest", and comes last
				return 1;
			} else if (alpha.fromYear() > 0 && beta.fromYear() <= 0) {
				// no valid date for beta means it should be sorted last
				return -1;
			} else {				
				// The packed values let one subtraction compare year, month and day together.
				int alphaSortValue = sortIntForDate(alpha.fromYear(), alpha.fromMonth(), alpha.fromDay());
				int betaSortValue = sortIntForDate(beta.fromYear(), beta.fromMonth(), beta.fromDay());
				// sort by "newer" second
				int result = betaSortValue - alphaSortValue;
                if (result == 0) {
                    // if alpha and beta has the same date, compare by photo ids: photos with bigger ids first (beta comes first)
                    result = compareById(beta, alpha);
                }
                return result;
			}
		}
	}

    /**
	 * validated + ordered
	 * @param filePaths - all files of the album (*_quads.txt, *_potential_quads.txt, *.jpg, ...)
	 * @return List of AnnotatedQuad objects.
	 */
	public static List<AnnotatedQuad> getPhotosForAlbum(List<String> filePaths) {
		// Builds the ordered quad list in three steps. It loads every shot's _quads.txt in shot-id
		// order, takes out the quads named in reorder.txt in that file's order, and then places
		// the rest by shot.
		List<String> shots = getShotsForAlbum(filePaths, true);
		List<AnnotatedQuad> orderedQuads = new ArrayList<AnnotatedQuad>();
		List<AnnotatedQuad> quads = new ArrayList<AnnotatedQuad>();
		NSArray photosOrder = null;
		// reorder.txt is looked for in the parent folder of the first path. A parse error, or a
		// root that is not an array, leaves photosOrder null, and then only shot order is used.
		if(filePaths.size() > 0){
			try
			{				
				File parentFolder = new File(filePaths.get(0)).getParentFile();
				File orderFile = new File(parentFolder,"reorder.txt");
				if(orderFile.exists())				
				{					
					photosOrder = (NSArray) PropertyListParser.parse(orderFile);							
				}		
			}
			catch(Exception e){
				photosOrder = null;
			}
		}
				
		// quadsFromFile appends to the shared quads list. A shot whose quads file fails to load is
		// logged and contributes nothing.
		for(int p = 0; p < shots.size();p++){			
			String currentShot = shots.get(p);
			String currentQuad = currentShot.replaceAll(".jpg", "_quads.txt");
			try {
				AnnotatedQuad.quadsFromFile(new File(currentQuad),quads,null);		
			}
			catch (Exception e) {			
				Log.d("omer", e.toString());
			}
		}
		
		// first, insert all photos in the order, according to the extracted order
		if(photosOrder != null)
		{
			// Each entry has the form "<shot name>_<inner index>". Entries that do not split into
			// exactly two parts, that have a bad number, or that match no quad are skipped. A
			// matched quad is removed from quads, so it is placed at most once.
			for(int i= 0; i < photosOrder.count();i++)
			{
				try
				{
					String currentID = photosOrder.objectAtIndex(i).toString();
					String[] values = currentID.split("_");
					if(values.length == 2)
					{
						File parentFolder = new File(filePaths.get(0)).getParentFile();
						File photo = new File(parentFolder,values[0] + ".jpg");						
						int index = Integer.parseInt(values[1]);

						for(int j=0; j < quads.size(); j++)
						{
							AnnotatedQuad currentQuad = quads.get(j);
							if(currentQuad.getShotFile().compareTo(photo) == 0 && currentQuad.getInnerPhotoIndex()  == index)
							{
								orderedQuads.add(currentQuad);

								quads.remove(j);
								break;
							}
						}
					}
				}
				catch(Exception e){
				}
			}
		}

		// add photos that had no order using the shots order
		while (quads.size() > 0) {
			AnnotatedQuad quad = quads.get(0);
			quads.remove(0);
			String shot = quad.getShotFile().getAbsolutePath();
			
			// Check to insert the quad in the quad lists
			boolean found = false;			
			for(int j=0; j < orderedQuads.size(); j++)
			{
				String currentShot = orderedQuads.get(j).getShotFile().getAbsolutePath();
				if(shot.compareTo(currentShot) == 0) // match!
				{
					orderedQuads.add(j, quad);
					found = true;
					break;
				}
			}
			
			if(!found)
			{
				orderedQuads.add(quad);
			}
		}

		return orderedQuads;
	}

    /**
     * Collects shot paths from two sources: non-potential _quads.txt files, mapped to .jpg, and
     * non-inner .jpg files with "_thumb" removed. Each shot is kept once, in order of first
     * appearance.
     */
    public static List<String> getShotsForAlbum(List<String> filePaths, boolean sorted) {
        List<String> shots = new ArrayList<String>();
        // shots already added - faster to search than List!
        Set<String> addedShots = new HashSet<String>();
        for (String file : filePaths) {
            if (file.contains("_quads.txt") && !file.contains("potential")) {
                String shot = file.replaceAll("_quads.txt", ".jpg");
                if (!addedShots.contains(shot)) {
                    shots.add(shot);
                    addedShots.add(shot);
                }
            }
            if (file.endsWith(".jpg") && !file.contains("inner")) {
                String shot = file.replaceAll("_thumb", "");
                if (!addedShots.contains(shot)) {
                    shots.add(shot);
                    addedShots.add(shot);
                }
            }
        }

        // Each key is the photo id zero-padded to 20 characters followed by the path, so string
        // comparison orders shots by id. Id 7 gives "00000000000000000007" plus the path, and
        // substring(20) strips the prefix after sorting.
        if (sorted) {
            long startTime = System.currentTimeMillis();
            // prefix every shot with its zero padded photo id, so sorting orders shots by id
            String[] sortKeys = new String[shots.size()];
            for (int i = 0; i < shots.size(); i++) {
                String shot = shots.get(i);
                sortKeys[i] = String.format("%020.0f%s", Double.valueOf(Library.getPhotoId(shot)), shot);
            }
            Arrays.sort(sortKeys, mDefaultPhotoComparator);
            for (int i = 0; i < shots.size(); i++) {
                shots.set(i, sortKeys[i].substring(20));
            }
            Log.d("omer", String.format("ALBUM TIME sort shots: %d", System.currentTimeMillis() - startTime));
        }
        return shots;
    }

    public File findCoverPhoto() {
        // Uses the thumbnail paths of at most the first five quads, made relative to the album
        // directory by removing its path. The first quad that throws stops the collection.
        int amountOfPicturesToCheckForSize = Math.min(5, mQuads.size());
        ArrayList<String> thumbPaths = new ArrayList<String>();
        for (int i = 0; i < amountOfPicturesToCheckForSize; i++) {
            try {
                String quadThumbPath = mQuads.get(i).getExtractedThumbPath().replace(mFile.getAbsolutePath(), "");
                thumbPaths.add(quadThumbPath);
            } catch (Exception e) {
                break;
            }
        }

        // When no cover is found the static helper returns "", which gives a File with an empty
        // path.
        String coverPhotoPath = findCoverPhoto(mFile, mDetails, thumbPaths);
        File result = new File(coverPhotoPath);
		return result;
    }

	/**
	 * The id is the directory name.
	 */
	public String getId(){
		return getFile().getName();
	}
	
	//*****************************************************
	//** Methods for fixings albums
	// run detection for shots that don't have quads yet
	public static void runDetectionForShots(Context context, List<String> shots, final boolean negative, final boolean extractOnlyFirstPhoto,
								 final ProgressListener listener) {

        // The detection network of the kind of material: negatives, one photo per shot, or photos.
        final AlgoUtils.PROCESS_MODE processMode = negative ? AlgoUtils.PROCESS_MODE.NEGATIVE
                : extractOnlyFirstPhoto ? AlgoUtils.PROCESS_MODE.COLORIZE : AlgoUtils.PROCESS_MODE.PHOTOS;
        // The network for the chosen mode is loaded before any worker is submitted.
        QuadsCNN.loadNetworkIfNeeded(context, processMode.getAlgoPath(), null);

		// The pool has min(2, available processors) threads.
		int processors = Runtime.getRuntime().availableProcessors();
		// use at most 2 threads
		processors = Math.min(2,processors);
		ExecutorService executor = Executors.newFixedThreadPool(processors);

        _detectionProgress = 0;
        final float autoTint = ResourcesCompat.getFloat(context.getResources(), com.dordanor.base.R.dimen.defaultAutoTintLevel);
		// Used as the denominator of the progress fraction. With 4 shots, the third shot to finish
		// reports 0.75.
		int shotsCount = shots.size();

		for (int i = 0; i < shots.size(); i++) {
			final File shot = new File(shots.get(i));
            // Each task checks for cancellation first, then runs detection, which writes its
            // results to disk. It logs CNNTime divided by 1000, then takes the next progress count
            // under the class lock so that no two tasks report the same count.
            executor.submit(new Runnable() {
                @Override
                public void run() {
					// bail before doing anything?
					if (listener != null && listener.shouldCancel())
						return;

                    // detect shot and save results to disk
					AlgoUtils.ProcessingInfo processingInfo = new AlgoUtils.ProcessingInfo(processMode);
					Algo.processPhoto(shot, processingInfo);
					EventLogger.logEvent("CNN_TIME", processingInfo.CNNTime / 1000.0);

                    final int progress;
                    synchronized (Album.class) {
                        progress = ++_detectionProgress;
                    }
                    Application.get().runBakumIfNeeded(shot);

                    // update progress
					if (listener != null && !listener.shouldCancel())
						listener.onProgress(ProgressListener.ProgressStage.DETECTION, (float)progress / (float) shotsCount);
                }
            });
		}
		// shutdown accepts no new tasks. The loop waits until every submitted task has finished
		// and ignores interruptions, so the method returns only when all workers are done.
		// Cancellation only makes tasks that have not started return at once.
		executor.shutdown();
		while(!executor.isTerminated()) {
			try {
				executor.awaitTermination(1, TimeUnit.MINUTES);
			} catch (InterruptedException e) {}
		}
    }

	/**
	 * Locks the same list that the download callbacks modify, so the size is read consistently.
	 */
	private static boolean hasPendingDownloads(List<String> shotsToDownload) {
		synchronized (shotsToDownload) {
			return shotsToDownload.size() > 0;
		}
	}

	/**
	 * Runs in two phases: first it fetches shots missing on disk, then it crops every given quad.
	 * Each missing shot path is queued and requested only once, even when several quads share it.
	 */
	public static void cropMissingExtractedPhotos(List<AnnotatedQuad> allPhotos, boolean negative, boolean extractOnlyFirstPhoto, ProgressListener listener) {
	    // download shots required to regenerate thumbnails before doing actual work
        final ArrayList<String> shotsToDownload = new ArrayList<String>();
		for (int i = 0; i < allPhotos.size(); i++) {
			String photoPath = allPhotos.get(i).getShotFile().getAbsolutePath();
			boolean needsDownload;
			synchronized (shotsToDownload) {
				needsDownload = !new File(photoPath).exists() && !shotsToDownload.contains(photoPath);
				if (needsDownload)
					shotsToDownload.add(photoPath);
			}
			if (needsDownload) {
				CloudUploader.getInstance().downloadFile(photoPath, null, false, new CloudUploader.FileDownloadCallback() {
					@Override
					public void afterDownload(String localFilePath, boolean downloaded) {
						synchronized (shotsToDownload) {
							// Removal uses the path the callback reports, so the wait below ends
							// only if that path equals the queued one.
							shotsToDownload.remove(localFilePath);
						}
					}
				});
			}
		}

        long startTime = SystemClock.uptimeMillis();
        // Polls every 100 ms with no timeout. The only way out is every queued download calling
        // back.
        while (hasPendingDownloads(shotsToDownload)) {
			try {
				Thread.sleep(100); // 100 ms
			} catch (Exception e) {
			}
		}

		// crop images
		Bitmap sourceImage = null;
		int sourceOrientation = 0;
		String sourcePath = "";
		for (int i = 0; i < allPhotos.size(); i++) {
			AnnotatedQuad quad = allPhotos.get(i);
			String quadPath = quad.getShotFile().getAbsolutePath();

			// no need to reload the shot from disk if we are still on previous one
			if (sourceImage != null && quadPath.equals(sourcePath)) {
				// no new shot is needed
			} else {
				if (sourceImage != null) {
					sourceImage.recycle();
					sourceImage = null;
					Utils.gc();
				}
				sourcePath = quadPath;
				// A shot that is still missing after the downloads is skipped. The continue also
				// skips that quad's progress report.
				if (!new File(sourcePath).exists())
				    continue;
				sourceImage = TurboJpeg.decodeFile(sourcePath);
				// The orientation defaults to 0 when EXIF data is absent or unparseable.
				sourceOrientation = 0;
				try {
					ExifInterface metaData = new ExifInterface(sourcePath);
					String val = metaData.getAttribute(ExifInterface.TAG_ORIENTATION);
					sourceOrientation = Integer.parseInt(val);
				} catch (Exception e) {

				}
            }

			if (sourceImage !=null) {
				try {
				    // A crop failure is logged and only that quad is lost.
				    quad.cropAndSaveAllSizes(sourceImage, sourceOrientation, quad.getColorAdjuster(), quad.getIntRotation(), quad.getExtractedThumbPath(), false, negative);
				} catch (Exception e) {
                    Log.e("omer", String.format("error cropping: %s", e.toString()));
				}
			}

            // Reports (i + 1) / n after each quad and stops after the current quad when cancelled.
            if (listener != null) {
                listener.onProgress(ProgressListener.ProgressStage.CROPPING, (float)(i + 1) / (float)allPhotos.size());
                if (listener.shouldCancel())
                    break;
            }
		}

		// Frees the last shot bitmap, which the loop never recycles.
		if (sourceImage != null) {
			sourceImage.recycle();
			Utils.gc();
		}

        Log.v("omer", String.format("cropMissingExtractedPhotos took %.2f.", (float)(SystemClock.uptimeMillis() - startTime) / 1000.0f));
    }


	// Returns the quads whose extracted photos are missing, and deletes
	// files that don't belong to any shot or quad of the album
	public static List<AnnotatedQuad> checkForMissingAndRedundantExtractedPhotos(List<String> filePaths,List<AnnotatedQuad> quads) {

        // Any file not listed as a shot, shot file, or quad output is deleted, so calling this has
        // side effects on disk.
        long startTime = System.currentTimeMillis();

        List<AnnotatedQuad> result = new ArrayList<AnnotatedQuad>();
		List<String> shots = getShotsForAlbum(filePaths, false);
		
		// Will hold extracted files - faster to search than List!
        Set<String> extractedPhotos = new HashSet<String>();

		for(String file:filePaths)
		{
			// Check for metadata, reorder
			// Check inner shots
			// Check sound
			if(file.endsWith("metadata.txt") || file.endsWith("reorder.txt") || file.endsWith("faces.txt") || (file.endsWith(".jpg") && !file.contains("inner")) || file.endsWith(".uploaded") || file.endsWith(".deleted") || file.endsWith(".tmp") || file.endsWith(".m4a") || file.contains("soundtrack"))
				continue;

			extractedPhotos.add(file);
		}

		// Each shot owns its image, thumbnail, quads, _GT and potential-quads files, so these are
		// never deleted.
		for(String shot:shots)
		{
			extractedPhotos.remove(shot);
			extractedPhotos.remove(shot.replaceAll(".jpg", "_thumb.jpg"));
			extractedPhotos.remove(shot.replaceAll(".jpg", "_quads.txt"));
			extractedPhotos.remove(shot.replaceAll(".jpg", "_GT.txt"));
			extractedPhotos.remove(shot.replaceAll(".jpg", "_potential_quads.txt"));
		}
		
		// A quad whose shot is absent only needs its thumbnail. With the shot present, it needs
		// both the extracted photo and the thumbnail. In either case, every file the quad owns is
		// taken out of the deletion set.
		for(int i=0; i < quads.size(); i++)
		{
			AnnotatedQuad currentQuad = quads.get(i);
			String shotPath = currentQuad.getShotFile().getAbsolutePath();

			// Check if the shot or quads files don't exist
			if(!filePaths.contains(shotPath))
			{
				// maybe we don't have the shot by we have the thumbnail
				if(!filePaths.contains(currentQuad.getExtractedThumbPath()))
				{
					result.add(currentQuad);
				}
			}
			else
			{
				if(!filePaths.contains(currentQuad.getExtractedPath()) || !filePaths.contains(currentQuad.getExtractedThumbPath()))
				{
					result.add(currentQuad);
				}
			}
			
			List<String> quadFiles = Application.get().getQuadFileList(currentQuad.getExtractedPath());
			extractedPhotos.removeAll(quadFiles);
		}
		

		// Whatever remains, such as outputs of quads no longer listed in any quads file, is
		// deleted.
		for(String extractedPhotoFile:extractedPhotos)
			FileUtils.deleteFile(new File(extractedPhotoFile),true);

        Log.d("omer", String.format("ALBUM TIME delete redudandant files: %d", System.currentTimeMillis() - startTime));

		return result;
	}

	/**
	 * A shot is a .jpg path without "inner" or "thumb" whose _quads.txt is missing on disk. The
	 * disk check, not the given list, decides, so calling this again after detection shows which
	 * shots gained quads.
	 */
	static List<String> checkForShotsWithMissingDetections(List<String> allPhotos) {
		List<String> shots = new ArrayList<String>();
		
		// Loop over all the shots
		long startTime = System.currentTimeMillis();
		for(String filePath:allPhotos)
		{
			// If it's a shot (and not an extracted shot), we will try to fix it
			if(filePath.endsWith(".jpg") && !filePath.contains("inner") && !filePath.contains("thumb"))
			{
				String quads = filePath.replaceAll(".jpg", "_quads.txt");
                if (!new File(quads).exists()) {
                    // quads don't exists, go ahead and mark this shot for detection
                    shots.add(filePath);
                }
            }
		}
        Log.d("omer", String.format("ALBUM TIME checkForShotsWithMissingDetections: %d", System.currentTimeMillis() - startTime));
        return shots;
	}

	public static boolean hasTitle(NSDictionary details) {
		if (details.containsKey("Title"))
			return ((String)details.get("Title").toJavaObject()).length() > 0;

		return false;
	}

    /**
     * Falls back to the localized "Untitled album" when there is no non-empty title.
     */
    public static String getTitle(NSDictionary details) {
        if (hasTitle(details))
            return (String)details.get("Title").toJavaObject();
        else
            return StringsLocalizer.localize("Untitled album");
    }

    /**
     * Only a numeric AudioLength greater than 0 counts; any other value gives false.
     */
    public static boolean hasAudio(NSDictionary details) {
        if (!details.containsKey("AudioLength"))
            return false;

        try {
            return ((NSNumber)details.get("AudioLength")).intValue() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each Friends entry must be a dictionary with a string "name". The first bad entry stops the
     * loop, and the names read so far are returned.
     */
    public static List<String> getFriends(NSDictionary metadata) {
        List<String> friends = new ArrayList<String>();
        try {
            if (metadata.containsKey("Friends")) {
                NSArray array = ((NSArray) metadata.get("Friends"));
                for (int i=0; i < array.count(); i++) {
                    NSDictionary dict = (NSDictionary) array.objectAtIndex(i);
                    friends.add((String) dict.get("name").toJavaObject());
                }
            }
        } catch (Exception e) {
            Log.w("Album", "Unable to load friends from metadata: " + e.getMessage());
        }
        return friends;
    }

    public static Promise<Album> fixAlbum(final FragmentActivity activity, Album album, final boolean negative, final boolean justOne) {
		// An album that needs no repair resolves at once, without showing the loading screen.
		if (!album.getNeedsFixing()) {
			return Promise.successPromise(album);
		}
		return fixAlbum(activity, album.getFile(), negative, justOne);
    }

    /**
     * Shows a loading fragment, then runs the repair and a fresh parse off the calling thread. The
     * fragment is dismissed on success or error, and a cancel of the promise is forwarded to the
     * fragment's progress listener so the workers see shouldCancel.
     */
    public static Promise<Album> fixAlbum(final FragmentActivity activity, final File file, final boolean negative, final boolean justOne) {
        final LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.show(activity.getSupportFragmentManager(), "Loading");
        final LoadingFragment.ProgressListener progressListener = loadingFragment.getProgressListener();

        Promise<Album> promise = new Promise<Album>(17) {
            @Override
            protected Album execute() {
                Album.fixAlbum(activity, file, negative, justOne, progressListener);
                return Album.parseDirectory(file);
            }
        };

        return promise
                .runAsync()
                .onError(new Promise.ErrorCallback<Album>() {
                    @Override
                    public void onError(Throwable ex) {
						Log.e("AlbumUtils", String.valueOf(ex.getLocalizedMessage()));
						ex.printStackTrace();
                        loadingFragment.dismissAllowingStateLoss();
                    }
                })
                .onSuccess(new Promise.SuccessCallback<Album>() {
                    @Override
                    public void onSuccess(Album album) {
                        loadingFragment.dismissAllowingStateLoss();
					}
				})
				.onCanceled(new Promise.Callback<Album>() {
					@Override
					public void run() {
						progressListener.cancel();
					}
				});
    }

    public static void fixAlbum(Context context, File file, boolean negative, boolean justOne, ProgressListener listener) {
        List<String> albumFiles = new ArrayList<String>();
        try {
            // If the directory cannot be listed, the exception is caught and the list stays empty.
            for(File f : file.listFiles())
                albumFiles.add(f.getAbsolutePath());
        } catch (Exception e) {}

        // check album shots with missing quads, and run detection when needed
        List<String> shotsToDetect = Album.checkForShotsWithMissingDetections(albumFiles);
        // After detection that produced new quads the whole fix runs again from a fresh listing,
        // so the new quads get cropped before anything is validated.
        if (shotsToDetect.size() > 0) {
            Album.runDetectionForShots(context, shotsToDetect, negative, justOne, listener);
            if (listener != null && listener.shouldCancel())
                return;
            // Fewer shots still missing quads means detection produced new quads. The whole repair
            // then restarts from a fresh listing so those quads are cropped. The recursion stops
            // once detection adds no quads.
            if (Album.checkForShotsWithMissingDetections(shotsToDetect).size() < shotsToDetect.size()) {
                // rerun the whole function to crop new images
                fixAlbum(context, file, negative, justOne, listener);
                return;
            }
        }

		if (listener != null && listener.shouldCancel())
			return;

        // validate cropped and thumbnail images
        List<AnnotatedQuad> allPhotos = Album.getPhotosForAlbum(albumFiles);
        List<AnnotatedQuad> missingNNPhotos = Album.checkForMissingAndRedundantExtractedPhotos(albumFiles, allPhotos);
        Album.cropMissingExtractedPhotos(missingNNPhotos, negative, justOne, listener);

        // requery albums for files to see that we fixed everything
        albumFiles.clear();
        try {
            for(File f : file.listFiles())
                albumFiles.add(f.getAbsolutePath());
        } catch (Exception e) {}

        shotsToDetect = Album.checkForShotsWithMissingDetections(albumFiles);
        if (shotsToDetect.size() > 0 ) {
            Album.runDetectionForShots(context, shotsToDetect, negative, justOne, listener);
            if (listener != null && listener.shouldCancel())
                return;
            if (Album.checkForShotsWithMissingDetections(shotsToDetect).size() < shotsToDetect.size()) {
                // rerun the whole function to crop images for a final time
                fixAlbum(context, file, negative, justOne, listener);
            }
        }
    }

    //**** Static util functions
    public static Album parseDirectory(File dir) {
		List<String> filePaths = new ArrayList<String>();
        long startTime = System.currentTimeMillis();
        // A null listing leaves filePaths empty, and the album then has no quads.
        File[] files = dir.listFiles();
        Log.d("omer", String.format("ALBUM TIME listFiles: %d", System.currentTimeMillis() - startTime));

        if (files != null)
            for(File file : files)
                filePaths.add(file.getAbsolutePath());

        List<AnnotatedQuad> quads = Album.getPhotosForAlbum(filePaths);
        Log.d("omer", String.format("ALBUM TIME getPhotosForAlbum: %d", System.currentTimeMillis() - startTime));
        boolean needsFixing = false;
        List<String> shotsToDetect = Album.checkForShotsWithMissingDetections(filePaths);
        if (shotsToDetect.size() > 0)
            needsFixing = true; // (!) we found files that need detection and extraction. lets do batch fix and run again
        Log.d("omer", String.format("ALBUM TIME checkForShotsWithMissingDetections: %d", System.currentTimeMillis() - startTime));

        // A directory named "metadata" is never passed to the redundant-file check, which would
        // delete files in it.
        if (!dir.getName().equalsIgnoreCase("metadata")){
            List<AnnotatedQuad> invalidExtractions = Album.checkForMissingAndRedundantExtractedPhotos(filePaths, quads);
            if (invalidExtractions.size() > 0)
                needsFixing = true; // (!) we found quads with missing extracted photos. lets do batch fix and run again
        }

        Log.d("omer", String.format("ALBUM TIME parse album: %d needfix:%d", System.currentTimeMillis() - startTime, needsFixing ? 1 : 0));
        return new Album(quads, dir, needsFixing);
    }

    /**
     * Write failures are ignored, and nothing is returned to the caller.
     */
    public static void saveMetadata(String dir, NSDictionary metadata) {
        try {
            FileUtils.atomicWritePlist(metadata, new File(dir, "metadata.txt"));
        } catch (Exception e) {	}
    }

    public static NSDictionary loadMetadata(String dir) {
        NSDictionary details = new NSDictionary();
        try {
            details = (NSDictionary)PropertyListParser.parse(new File(dir, "metadata.txt"));
        } catch (Exception e) {}
        return details;
    }

    /**
     * Returns bare file names, not paths, of inner thumbnails. A directory that cannot be listed
     * gives an empty list, and any exception gives null.
     */
    public static ArrayList<String> listThumbnails(File thumbDir) {
        try {
            String[] fileNames = thumbDir.list();
            if (fileNames == null) {
                fileNames = new String[]{};
            }

            ArrayList<String> files = new ArrayList<String>();
            for (String name : fileNames) {
                if (name.endsWith("_thumb.jpg") && name.contains("inner")) {
                    files.add(name);
                }
            }
            return files;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param thumbPaths Array of paths to thumbnails. relative to thumbDir
     *             will consult the "CoverPhoto" field of "details" (if present), otherwise the widest of the first thumbnails in "thumbPaths".
     */
    public static String findCoverPhoto(File thumbDir, NSDictionary details, ArrayList<String> thumbPaths) {
        // see if user selected a custom cover photo and use it if so
        if (details != null) {
            NSString cover = (NSString)details.get("CoverPhoto");
            if (cover != null) {
                try {
                    String[] components = cover.toString().split("_");
                    List<AnnotatedQuad> photos = new ArrayList<AnnotatedQuad>();
                    if (AnnotatedQuad.quadsFromFile(new File(thumbDir, components[0] + "_quads.txt"), photos, null)) {
                        String fileName = photos.get(Integer.parseInt(components[1])).getExtractedPath();
                        String thumbName = photos.get(Integer.parseInt(components[1])).getExtractedThumbPath();

                        // still available
                        if (FileUtils.pathExists(fileName) || FileUtils.pathExists(thumbName))
                            return fileName;
                    }
                } catch (Exception e) {
                    // deleted or invalid
                }
            }
        }

        // inJustDecodeBounds reads only the image size, so no pixels are decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        float maxRatio = 0.0f;
        String maxRatioFile = "";
        File mostSquare = null;
        int amountOfPicturesToCheckForSize = 5;
        int picturesChecked = 0;
        for (String file : thumbPaths) {
            if (file.endsWith("_thumb.jpg") && file.contains("_inner_")){
                File f = new File(thumbDir, file);
                if (f.exists()) {
                    BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                    float ratio = (float)options.outWidth / options.outHeight;

                    picturesChecked++;
                    if (ratio > maxRatio) {
                        maxRatio = ratio;
                        mostSquare = f;
                        maxRatioFile = mostSquare.getAbsolutePath();
                    }
                    // check at most amountOfPicturesToCheckForSize pictures
                    if (picturesChecked >= amountOfPicturesToCheckForSize)
                        break;
                }
            }
        }

        // An empty string means no stored cover and no usable thumbnail.
        return maxRatioFile;
    }

    /**
     * Returns null for a null directory or a failed listing. Only photoN_quads.txt files whose
     * photoN.jpg exists are kept.
     */
    static File[] listQuadFiles(File thumbDir) {
		if (thumbDir == null)
			return null;
		return thumbDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				String fileName = pathname.getName();
				// [Pp]hoto\\d+_quads.txt$
				Matcher m = PATTERN_QUAD.matcher(fileName);
				if (m.matches()) {
					String path = pathname.getParent();
					File jpgFile = new File(path, m.group(1) + ".jpg");
					return jpgFile.exists();
				}
				return false;
			}

		});
	}

    /**
     * Writes the quads' reorder ids as an XML property-list array to reorder.txt, which
     * getPhotosForAlbum reads back as "<shot>_<index>" entries. A null list returns false without
     * touching the file.
     */
    public boolean saveReorder(List<AnnotatedQuad> reorderQuads)
    {
        if(reorderQuads == null)
            return false;

        File orderFile = new File(mFile.getAbsolutePath(),"/reorder.txt");
        int quadsSize = reorderQuads.size();
        NSArray array = new NSArray(quadsSize);
        for (int i = 0; i < quadsSize; i++)
        {
            AnnotatedQuad quad = reorderQuads.get(i);
            NSString nsString = new NSString(quad.getReorderId());
            array.setValue(i, nsString);
        }

        boolean success = true;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            PropertyListParser.saveAsXML(array, baos);
            success = FileUtils.atomicWriteFile(baos.toByteArray(), orderFile);
        }
        catch (Exception ex)
        {
            success = false;
        }
        finally {
            try {
                baos.close();
            } catch (Exception ex) {
            }
        }

        return success;
    }
}
