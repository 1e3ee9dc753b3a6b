/*
 * Manages the on-device photo library. The root directory is picked and prepared once, when the
 * class loads. The code lists album directories named with the album_ prefix, sorts and merges
 * them, and moves selected quad crops between albums. The single default instance also caches one
 * UserPrefs object per name. moveQuads works on the files that share a shot's base name (the shot,
 * its _quads.txt plist, thumbnails and _inner_ crops): it copies local ones directly, asks a
 * CloudUploader to copy the rest remotely, then rewrites both quads files. NSObjectToJSON converts
 * parsed plist trees into org.json values.
 */
package com.dordanor.Content;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import com.dd.plist.Base64;
import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.PropertyListParser;
import com.dd.plist.UID;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.SdkUtils;
import com.dordanor.Utilities.iOSTime;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Library {

    /**
     * Folder named after the app at the root of shared external storage; it is used when the
     * app-specific external files dir is unavailable, or when moving this folder into that dir
     * fails.
     */
    private static final File EXTERNAL_LIB_DIR_LEGACY;

    private static final String ALBUM_PREFIX = "album_";
    private static final String PHOTO_PREFIX = "Photo";
    private static final String METADATA_ALBUM = "metadata";

    private static Library sDefaultLibrary;

    private final String mPath;
    private final Map<String, UserPrefs> mPrefs = new HashMap<String, UserPrefs>();

    /**
     * Set by listAlbums to the number of albums it last returned, and reset to zero whenever the
     * directory listing fails.
     */
    private int mCachedAlbumCount = 0;

    static {
        // Must be assigned before the default Library is built, because the constructor reads it.
        EXTERNAL_LIB_DIR_LEGACY = new File(Environment.getExternalStorageDirectory(),
                Application.get().getAppName(false));
        sDefaultLibrary = new Library(null);
    }

    /**
     * A null context falls back to the application context. The storage state and preferred dir
     * are logged, but a logging failure never stops construction.
     */
    private Library(Context context) {
        Context myContext = context == null ? Application.get().getContext() : context;
        File newFilesDir  = myContext.getExternalFilesDir(null);
        try {
            String ExternalState = Environment.getExternalStorageState();
            String FilesDirPath = (newFilesDir != null) ? newFilesDir.getAbsolutePath() : "Null";
            EventLogger.logEvent("LEGACY_FILES_DIR",
                    "ExternalState",ExternalState,
                    "PrefferedDir",
                    FilesDirPath);
        } catch (Exception ignored) {
            Log.w("Library","Unable to log files dir event");
        }
        File dir;
        if (newFilesDir != null) {
            // This is the preferred library dir
            dir = new File(newFilesDir,Application.get().getUnLocalizedName());

            // Move the legacy dir into the preferred location; keep using it if the move failed
            File oldDir = EXTERNAL_LIB_DIR_LEGACY;
            oldDir.renameTo(dir);
            // renameTo fails without throwing, for example when the target already exists, and the
            // legacy dir then stays the library root. When no legacy dir exists this check is
            // false and the preferred dir is used.
            if (oldDir.exists()) {
                dir = oldDir;
            }
        } else {
            dir = EXTERNAL_LIB_DIR_LEGACY;
        }

        // The result of mkdirs is ignored, so the path is kept even if the directory could not be
        // created.
        dir.mkdirs();
        // Create ".nomedia" file to prevent media from being crawled so that it is not visible in galleries.
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (Exception ignored) {}
        mPath = dir.getAbsolutePath();
    }

    /**
     * Recursively maps plist values to org.json types. Arrays and sets become JSONArray,
     * dictionaries become JSONObject, binary data and UIDs become Base64 strings, and dates become
     * the double from iOSTime.dateToDouble; anything else becomes its toJavaObject value.
     * Dictionary and set entries whose conversion throws are dropped rather than failing the whole
     * tree.
     */
    public static Object NSObjectToJSON(NSObject nso) {
        if (nso instanceof NSArray) {
            NSArray array = (NSArray)nso;
            JSONArray jArray = new JSONArray();
            for (NSObject value : array.getArray()) {
                jArray.put(NSObjectToJSON(value));
            }
            return jArray;
        } else if (nso instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary)nso;
            JSONObject jDict = new JSONObject();
            for (String key : dict.keySet()) {
                try {
                    Object jObj = NSObjectToJSON(dict.get(key));
                    jDict.put(key, jObj);
                } catch (Exception e) {}
            }
            return jDict;
        } else if (nso instanceof NSSet) {
            NSSet set = (NSSet)nso;
            JSONArray jArray = new JSONArray();
            for (Iterator<NSObject> i = set.objectIterator(); i.hasNext(); ) {
                try {
                    Object jObj = NSObjectToJSON(i.next());
                    jArray.put(jObj);
                } catch (Exception e) {}
            }
            return jArray;
        } else if (nso instanceof NSData) {
            NSData data = (NSData)nso;
            return Base64.encodeBytes(data.bytes());
        } else if (nso instanceof NSDate) {
            NSDate date = (NSDate)nso;
            return iOSTime.dateToDouble(date.getDate());
        } else if (nso instanceof UID) {
            UID uid = (UID)nso;
            return Base64.encodeBytes(uid.getBytes());
        } else {
            return nso.toJavaObject();
        }
    }

    public static void deletePhotos(List<AnnotatedQuad> shots) {
        SdkUtils.deletePhotos(shots);
    }

    public static UserPrefs getABTestsPrefs() {
        return getDefaultUserPrefs("ABTests");
    }

    /**
     * For a directory named album_1700000000000 this returns 1700000000000; any name without the
     * prefix gives null.
     */
    public static String getAlbumId(File albumDir) {
        String name = albumDir.getName();
        if (!name.startsWith(ALBUM_PREFIX)) {
            return null;
        }
        return name.substring(ALBUM_PREFIX.length());
    }

    /**
     * A null id or a non-numeric suffix makes parseLong throw, which is caught and yields 0.
     * Values above the constant are shifted down by it, so album_978307200500 gives 500 while
     * album_42 stays 42.
     */
    public static long getAlbumNumericId(File albumDir) {
        try {
            long id = Long.parseLong(getAlbumId(albumDir));
            if (id > 978307200000L) {
                id -= 978307200000L;
            }
            return id;
        } catch (Exception ex) {
        }
        return 0;
    }

    public static Library getDefault() {
        return sDefaultLibrary;
    }

    public static UserPrefs getDefaultUserPrefs() {
        return getDefaultUserPrefs(null);
    }

    /**
     * A null name selects the unnamed default prefs, since getUserPrefs accepts null as a key.
     */
    public static UserPrefs getDefaultUserPrefs(String name) {
        return getDefault().getUserPrefs(name);
    }

    public static double getPhotoId(String photoFile) {
        return SdkUtils.getPhotoId(photoFile);
    }

    public static File newPhotoFile(File albumDir) {
        return new File(albumDir, newPhotoId() + ".jpg");
    }

    /**
     * Photo followed by the current millisecond timestamp; Library.moveQuads builds new names in
     * the same Photo-plus-number form.
     */
    public static String newPhotoId() {
        return PHOTO_PREFIX + iOSTime.getTimestampMillis();
    }

    /**
     * Sums the sizes of the top-level entries in every non-deleted album of the default library,
     * not of this instance. Any exception ends the scan early and returns the partial total.
     */
    public long calcCloudOnlyStorageSaving() {
        long total = 0;
        try {
            File[] albums = Library.getDefault().listAlbums(false);
            if (albums != null) {
                for (int i = 0; i < albums.length; i++) {
                    File album = albums[i];
                    File[] photos = album.listFiles();
                    if (photos != null) {
                        for (int k = 0; k < photos.length; k++) {
                            File photo = photos[k];
                            total += photo.length();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return total;
    }

    public File getPath() {
        return new File(mPath);
    }

    /**
     * Stored as an enum ordinal under AlbumsSort, defaulting to SORT_YEAR; the stored value must
     * be a valid index into SortMethod.values().
     */
    public UserPrefs.SortMethod getSortMethod() {
        int ordinal = getDefaultUserPrefs().getInt("AlbumsSort",
                UserPrefs.SortMethod.SORT_YEAR.ordinal());
        return UserPrefs.SortMethod.values()[ordinal];
    }

    public UserPrefs getUserPrefs() {
        return getUserPrefs(null);
    }

    /**
     * Lazy cache keyed by name, with null as a valid key, synchronized on this Library. Every
     * caller asking for the same name therefore shares one UserPrefs instance.
     */
    public UserPrefs getUserPrefs(String name) {
        synchronized (this) {
            UserPrefs prefs = mPrefs.get(name);
            if (prefs == null) {
                prefs = new UserPrefs(this, name);
                mPrefs.put(name, prefs);
            }
            return prefs;
        }
    }

    /**
     * Trailing slashes are stripped first, so a/b/c/ yields c; a path without any slash is
     * returned unchanged.
     */
    String lastPathComponent(String path) {
        if (!path.contains("/")) {
            return path;
        }

        // Remove trailing /
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /*
        Returns album dirs that are not marked as deleted.
     */
    public File[] listAlbumFiles() {
        // listFiles returns null when the directory cannot be read; the cached album count is
        // reset in that case and callers must handle the null.
        File[] albumFiles = getPath().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (!filename.startsWith(ALBUM_PREFIX)) {
                    return false;
                }

                // Any name containing .deleted anywhere is excluded, not only as a suffix.
                if( filename.contains(".deleted"))
                    return false;

                return true;
            }
        });
        if (albumFiles == null) {
            mCachedAlbumCount = 0;
        }
        return albumFiles;
    }

    /**
     * Album objects are built only so sortAlbums can compare titles and dates; the sorted result
     * is mapped back to directories. A failed listing yields an empty array rather than null.
     */
    public File[] listAlbums(boolean sorted) {
        File[] albumFiles = listAlbumFiles();
        if (albumFiles == null) {
            mCachedAlbumCount = 0;
            return new File[0];
        }
        List<Album> albums = new ArrayList<Album>(albumFiles.length);
        for (File file : albumFiles) {
            albums.add(new Album(null, file, false));
        }
        if (sorted) {
            sortAlbums(albums, getSortMethod());
        }
        File[] files = new File[albums.size()];
        for (int i = 0; i < albums.size(); ++i) {
            files[i] = albums.get(i).getFile();
        }
        mCachedAlbumCount = files.length;
        return files;
    }

    /*
    Returns album dirs that are not marked as deleted, and the metadata album.
     */
    public File[] listAlbumsWithMetadataAlbum() {
        File[] albumFiles = getPath().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // This check runs before the album prefix check, so any entry whose name begins
                // with metadata is accepted.
                if (filename.startsWith(METADATA_ALBUM)) {
                    return true;
                }

                if (!filename.startsWith(ALBUM_PREFIX)) {
                    return false;
                }

                if( filename.contains(".deleted") )
                    return false;

                return true;
            }
        });
        if (albumFiles == null) {
            return new File[0];
        }
        return albumFiles;
    }

    /*
    Returns deleted albums
     */
    public File[] listDeletedAlbums() {
        // Unlike the other listings, a failed read returns null here rather than an empty array.
        File[] albumFiles = getPath().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.startsWith(ALBUM_PREFIX) && filename.contains(".deleted")) {
                    return true;
                }
                return false;
            }
        });
        return albumFiles;
    }

    /**
     * Runs in two passes. The first deletes albums for which Album.listThumbnails is empty. The
     * second re-lists the albums, moves every file of the remaining ones into the first by rename,
     * and deletes each source album afterwards.
     */
    public void mergeToOneAlbum() {
        // Delete albums without thumbnails
        File[] albums = listAlbums(false);


        for (File albumDir : albums) {
            List<String> potentialFiles = Album.listThumbnails(albumDir);
            if (potentialFiles.size() == 0) {
                FileUtils.deleteFile(albumDir,true);
            }
        }

        albums = listAlbums(false);

        // merge
        if (albums.length > 1) {

            // The target is the first entry of the unsorted listing, in whatever order the file
            // system returns.
            File targetAlbum = albums[0];

            for (int i = 1; i < albums.length; ++i) {
                File album = albums[i];
                File[] photos = album.listFiles();
                if (photos != null) {
                    for (File photo : photos) {
                        photo.renameTo(new File(targetAlbum.getAbsolutePath(), photo.getName()));
                    }
                }
                // Delete empty album
                FileUtils.deleteFile(album, true);
            }
        }
    }

    /**
     * Moves the selected crops into destAlbum under fresh Photo names. Shots are grouped by source
     * album and shot base name. For each group the matching quads go to a new quads file in the
     * destination, and the rest stay in the source. Returns false on a parse or local copy
     * failure, by which time earlier groups may already be moved. Throws when needed files are
     * neither local nor found remotely.
     */
    public boolean moveQuads(List<AnnotatedQuad> shots, final String destAlbum, final CloudUploader cloudUploader) {
        ArrayList<Pair<String, String>> gts = new ArrayList<>() ; //:String source dir path ,String image name>
        HashMap<String, ArrayList<String>> s3DirsMap = new HashMap<>();
        for (int i = 0; i < shots.size(); i++) {
            String shotName = shots.get(i).getShotFile().getPath();
            String shotSimpleName = shots.get(i).getShotFile().getName().replace(".jpg", "");

            String extractedImagePath = shots.get(i).getExtractedPath();
            String sourceAlbumPath = shots.get(i).getShotFile().getParent();
            File sourceAlbumFile = new File(extractedImagePath);
            // Missing local files are collected per source album, so their remote presence can be
            // checked with one call per album.
            if (!sourceAlbumFile.exists()) {
                //Need to get it from S3
                if (!s3DirsMap.containsKey(sourceAlbumPath))
                    s3DirsMap.put(sourceAlbumPath, new ArrayList<String>());

                ArrayList<String> currentExtractedImagesOnS3 = s3DirsMap.get(sourceAlbumPath);
                currentExtractedImagesOnS3.add(lastPathComponent(extractedImagePath));
            }

            File sourceAlbumShotFile = new File(shotName);
            if (!sourceAlbumShotFile.exists()) {
                //Need to get it from S3
                if (!s3DirsMap.containsKey(sourceAlbumPath))
                    s3DirsMap.put(sourceAlbumPath, new ArrayList<String>());

                ArrayList<String> currentPhotosOnS3 = s3DirsMap.get(sourceAlbumPath);
                String lastPathName = lastPathComponent(shotName);
                if (!currentPhotosOnS3.contains(lastPathName))//Need to verify that we didn't get the same shot from two different elements
                    currentPhotosOnS3.add(lastPathName);
            }

            // Pair equality compares both members, so several crops from one shot share a single
            // group.
            Pair<String, String> newGt = new Pair<>(sourceAlbumPath, shotSimpleName);
            if (!gts.contains(newGt))
                gts.add(newGt);
        }

        // Base for the new names: group i gets Photo(time + i). For example, time 700000000123
        // gives Photo700000000123, then Photo700000000124, and so on.
        long time = (long) (iOSTime.getTimestampDouble() * 1000);
        //Verify that the originals exists in s3
        if (s3DirsMap.size() > 0) {
            for (String s3Dir : s3DirsMap.keySet()) {
                ArrayList<String> existingFiles = cloudUploader.filesExistsOnS3(s3DirsMap.get(s3Dir), lastPathComponent(s3Dir));
                // Fewer existing files than requested means at least one is unreachable, and the
                // move aborts before anything is copied.
                if (existingFiles.size() < s3DirsMap.get(s3Dir).size()) {
                    throw new RuntimeException("Device offline");
                }
            }
        }
        for (int i = 0; i < gts.size(); i++) {
            String folder = gts.get(i).second;
            String sourcePath = gts.get(i).first;
            String newName = String.format(Locale.ENGLISH, "Photo%d", i + time);

            File file;
            NSDictionary rootDict = null;
            try {
                // Parse the quads file and create an NSDictionary from it
                file = new File(sourcePath, String.format("%s_quads.txt", folder));
                rootDict = (NSDictionary) PropertyListParser.parse(file);
            } catch (Exception e) {
                // Earlier groups are already copied and rewritten at this point; only this group
                // and later ones are skipped.
                return false;
            }

            // Extract the array of Quads from the root dictionary
            NSArray quads = (NSArray) rootDict.get("Quads");
            // Make two identical copies of the Quads array.
            // One keeps the quads that move to the new folder, the other keeps the quads
            // that stay in the source folder.
            NSArray allQuads = new NSArray(quads.count());
            NSArray quadsToDelete = new NSArray(quads.count());
            for (int k = 0; k < quads.count(); k++) {
                allQuads.setValue(k, quads.objectAtIndex(k));
                quadsToDelete.setValue(k, quads.objectAtIndex(k));
            }

            // Base files copied for every group; %s is later replaced by the old or the new name.
            ArrayList<String> patterns = new ArrayList<>();
            patterns.add("%s.jpg");
            patterns.add("%s_quads.txt");
            patterns.add("%s_potential_quads.txt");
            patterns.add("%s_GT.txt");
            patterns.add("%s_thumb.jpg");

            // Walking backwards keeps the indices of unvisited quads valid while entries are
            // removed at index k. Both arrays start in the same order, so k refers to the same
            // quad in each.
            for (int k = allQuads.count() - 1; k >= 0; k--) {
                // Extract the Quad from the array and build an inner crop filename as would
                // be generated by the backend
                NSDictionary quad = (NSDictionary) allQuads.objectAtIndex(k);
                // The leading %s stays a placeholder for the shot name. For folder Photo123 and a
                // quad with X1=10, Y1=20, X2=300, Y2=20, _X1=10, _Y1=400, _X2=300, _Y2=400, the
                // crop name becomes Photo123_inner_10-20-300-20-10-400-300-400, the same layout
                // LocalQuad parses.
                String fnPtrn = String.format("%s_inner_%s-%s-%s-%s-%s-%s-%s-%s", "%s",
                        quad.get("X1").toString(),
                        quad.get("Y1").toString(),
                        quad.get("X2").toString(),
                        quad.get("Y2").toString(),
                        quad.get("_X1").toString(),
                        quad.get("_Y1").toString(),
                        quad.get("_X2").toString(),
                        quad.get("_Y2").toString());

                boolean toRemove = true;
                for (int j = 0; j < shots.size(); j++) {
                    String photoId = shots.get(j).getShotFile().getName().replace(".jpg", "");
                    String quadString = lastPathComponent(shots.get(j).getExtractedPath());
                    quadString = quadString.replace(".jpg", "");
                    String chopFn = String.format(fnPtrn, folder);

                    // A quad moves only if some selected shot has this group's base name and its
                    // extracted file name without .jpg equals the crop name, both compared
                    // ignoring case.
                    if (photoId.equalsIgnoreCase(folder) && quadString.equalsIgnoreCase(chopFn)) {
                        // This file must be moved
                        toRemove = false;
                        break;
                    }
                }
                // If it's not found, remove it from the list of quads to move
                if (toRemove) {
                    allQuads.remove(k);
                } else {
                    // Otherwise, remove it from the list of quads to keep (delete)
                    quadsToDelete.remove(k);

                    patterns.add(fnPtrn + ".jpg");
                    patterns.add(fnPtrn + "_thumb.jpg");
                    // For old processed files
                    patterns.add(fnPtrn + "_thumb2.jpg");
                }
            }

            // Remote copies run on four threads, while local copies happen inline. On a local copy
            // failure the pool is shut down, which lets already queued tasks finish, and false is
            // returned.
            ExecutorService thrExc = Executors.newFixedThreadPool(4);
            for (String k : patterns) {
                // Generate all the new paths and old paths for every file that needs to be copied
                String newFn = String.format(k, newName);
                File newFile = new File(destAlbum, newFn);
                String oldFn = String.format(k, folder);
                File oldFile = new File(sourcePath, oldFn);

                if (oldFile.exists()) {
                    // If on the local storage, copy file
                    if (!FileUtils.copyFile(oldFile, newFile)) {
                        thrExc.shutdown();
                        return false;
                    }
                } else {
                    // Remote keys are the parent directory name plus the file name, for example
                    // album_1700000000000/Photo123.jpg.
                    String oldS3Key = oldFile.getParentFile().getName() + "/" + oldFile.getName();
                    String newS3Key = newFile.getParentFile().getName() + "/" + newFile.getName();

                    // If on S3, copy S3 file
                    thrExc.execute(new Runnable() {
                        @Override
                        public void run() {
                            cloudUploader.copyFile(oldS3Key, newS3Key);
                        }
                    });
                }
            }

            try {
                thrExc.shutdown();
                // Waits up to three minutes for the queued remote copies before the quads files
                // are rewritten.
                thrExc.awaitTermination(3 * 60, TimeUnit.SECONDS);

                // Create the new quads file in the new directory
                rootDict.put("Quads", allQuads);
                String fileName = String.format("%s_quads.txt", newName);
                file = new File(destAlbum, fileName);
                // The destination file must be saved before Quads is replaced below, because the
                // same dictionary object is reused for the source file.
                PropertyListParser.saveAsXML(rootDict, file);
                // Keep the remaining quads in the source and mark it as moved when none are left
                rootDict.put("Quads", quadsToDelete);
                if (quadsToDelete.count() == 0) {
                    rootDict.put("Moved", new NSNumber(true));
                }

                fileName = String.format("%s_quads.txt", folder);
                file = new File(sourcePath, fileName);
                PropertyListParser.saveAsXML(rootDict, file);
            } catch (Exception e) {
                return false;
            }

            // With no quads left, the shot image and its thumbnail are deleted; the source quads
            // file remains, marked Moved.
            if (quadsToDelete.count() == 0) {
                // Delete the original shot and its thumbnail
                String quadFileName = folder + ".jpg";
                File quadFile = new File(sourcePath, quadFileName);
                FileUtils.deleteFile(quadFile, true);

                String thumbName = folder + "_thumb.jpg";
                File thumbFile = new File(sourcePath, thumbName);
                FileUtils.deleteFile(thumbFile, true);
            }
        }
        return true;
    }

    /**
     * Uses the same timestamp scheme as newPhotoId, so getAlbumId on the result returns the
     * timestamp digits.
     */
    public File newAlbumFile() {
        return new File(mPath, ALBUM_PREFIX + iOSTime.getTimestampMillis());
    }

    /**
     * Sorts in place. SORT_NAME orders titles ignoring case. SORT_YEAR puts the most recent start
     * date first, comparing year, then month, then day. Any other method leaves the comparator
     * null, and every tie falls back to getId() in reverse natural order.
     */
    public void sortAlbums(List<Album> albums, UserPrefs.SortMethod sort) {
        Comparator<Album> comparator = null;
        switch (sort) {
            case SORT_NAME:
                comparator =
                        new Comparator<Album>() {
                            @Override
                            public int compare(Album album1, Album album2) {
                                return album1.getTitle()
                                        .compareToIgnoreCase(album2.getTitle());
                            }
                        };
                break;
            case SORT_YEAR:
                comparator =
                        new Comparator<Album>() {
                            @Override
                            public int compare(Album album1, Album album2) {
                                // Subtracting from album2 gives descending order: for years 2021
                                // (album1) and 2019 (album2) the result is -2, which places 2021
                                // first.
                                int diff = album2.fromYear() - album1.fromYear();
                                if (diff == 0) {
                                    diff = album2.fromMonth() - album1.fromMonth();
                                }
                                if (diff == 0) {
                                    diff = album2.fromDay() - album1.fromDay();
                                }
                                return diff;
                            }
                        };
                break;
        }
        final Comparator<Album> finalComparator = comparator;
        Collections.sort(albums, new Comparator<Album>() {
            @Override
            public int compare(Album album1, Album album2) {
                int diff = 0;
                if (finalComparator != null) {
                    diff = finalComparator.compare(album1, album2);
                }
                if (diff == 0) {
                    diff = album2.getId().compareTo(album1.getId());
                }
                return diff;
            }
        });
    }
}
