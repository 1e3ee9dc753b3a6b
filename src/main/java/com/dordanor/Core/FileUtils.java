/*
 * Gathers file helpers for extension handling, deletion through a hidden .tmp folder, atomic
 * writes and moves, asset and URL copies, and plist saving. Byte reads and atomic writes happen in
 * native code: loadString and atomicCopyFile read through loadFile, and storeString,
 * atomicCopyFile and atomicWritePlist write through atomicWriteFile. deleteFile moves files into a
 * .tmp folder beside them, and garbageCollect later deletes anything inside such folders older
 * than an hour. pathForAsset stages each asset copy in a temporary file and then renames it into
 * the cache.
 */
package com.dordanor.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import unnamed.StringUtils;

public final class FileUtils {
    public static final char EXTENSION_CHAR = '.';

    private static final String TEMP_DIR_NAME = ".tmp";
    /**
     * 3,600,000 ms, one hour; garbageCollect deletes entries inside .tmp folders last modified
     * longer ago than this.
     */
    private static final long TEMP_FILE_TIMEOUT_MILLIS = 1000 * 60 * 60;

    public native static byte[] loadFile(String path);

    public native static long atomicWrite(byte[] data, String path);

    public native static boolean pathExists(String path);

    /**
     * Renames the file to a random UUID inside a .tmp folder in the same directory and then
     * deletes it there, so the original name is freed even if that delete fails. The result is
     * whether the rename worked; on failure the original stays and no marker is made. Errors while
     * creating the name.deleted marker are ignored.
     */
    public static boolean deleteFile(File file, boolean deleteToCache) {
        File tmpFolder = new File(file.getParentFile(), TEMP_DIR_NAME);
        tmpFolder.mkdirs();
        File tmpFile = new File(tmpFolder, UUID.randomUUID().toString());
        boolean renamed = file.renameTo(tmpFile);
        deleteRecursive(tmpFile);
        if (renamed && deleteToCache) {
            // create a file marking this deleted for the cache manager to use
            File marker = new File(file.getAbsolutePath() + ".deleted");
            try {
                marker.createNewFile();
            } catch (Exception e) {

            }
        }
        return renamed;
    }

    /**
     * Deletes children before their directory, because File.delete removes only empty directories;
     * failed deletes are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    public static interface FileIterator {
        boolean process(File file);
    }

    /**
     * Walks depth-first and calls process on each child before descending into it; the root itself
     * is never passed. Returning false ends only the current directory's loop, and an enclosing
     * scan call carries on with its next sibling.
     */
    public static void scan(File file, FileIterator fileIterator) {
        if (file.exists()) {

            for (File child : file.listFiles()) {

                boolean shouldContinue = fileIterator.process(child);
                if (!shouldContinue)
                    return;

                if (child.isDirectory())
                    scan(child, fileIterator);
            }
        }
    }

    /**
     * Matches paths containing /.tmp/, so only entries inside a .tmp folder qualify, not the
     * folder itself. A stale directory there is visited before its contents, so its delete fails
     * while it still holds entries, and that failure is only logged.
     */
    public static void garbageCollect(File projectPath) {

        final String tmpIndicator = File.separator + TEMP_DIR_NAME + File.separator;

        scan(projectPath, new FileIterator() {
            @Override
            public boolean process(File file) {

                if (file.getAbsolutePath().contains(tmpIndicator)) {
                    if ((System.currentTimeMillis() - file.lastModified()) > TEMP_FILE_TIMEOUT_MILLIS) {
                        if (!file.delete()) {
                            Log.d("jordan", "failed to delete:" + file.getAbsolutePath());
                        }
                    }
                }
                return true;
            }
        });
    }

    public static String removeExtension(String filePath) {
        return removeExtension(filePath, EXTENSION_CHAR);
    }

    /**
     * Cuts at the last extentionChar anywhere in the string, directory part included. photo.jpg
     * gives photo, archive.tar.gz gives archive.tar, and a string without that char comes back
     * unchanged.
     */
    public static String removeExtension(String filePath, char extentionChar) {
        int extentsionIndex = filePath.lastIndexOf(extentionChar);
        if (extentsionIndex >= 0) {
            return filePath.substring(0, extentsionIndex);
        }
        return filePath;
    }

    /** The file a write goes to before it is renamed over file: "name.tmp" beside it (as SaveImageTask does). */
    public static File tempForFile(File file) {
        return new File(file.getParentFile(), file.getName() + ".tmp");
    }

    /**
     * Strips the extension from the name part only, so a dot in a directory is kept:
     * /data/v1.2/img.jpg becomes /data/v1.2/img before a non-null ext is combined with it by
     * StringUtils.concat. A null file gives null.
     */
    public static File fileWithExtention(File file, String ext) {
        if (file == null) {
            return null;
        }

        String absPath = file.getAbsolutePath();
        int nameStart = absPath.lastIndexOf(File.separatorChar) + 1;
        String path = absPath.substring(0, nameStart) + removeExtension(absPath.substring(nameStart));
        if (ext != null) {
            path = StringUtils.concat(path, ext);
        }

        return new File(path);
    }

    public static String getExtension(String filePath) {
        return getExtension(filePath, EXTENSION_CHAR);
    }

    /**
     * Returns the extension of a filepath, as saparated by the last given 'extentionChar'
     *
     * @param filePath
     * @param extentionChar
     * @return null if no extension char was found.
     */
    public static String getExtension(String filePath, char extentionChar) {
        // a.tar.gz gives gz, and name. gives an empty string.
        int extentsionIndex = filePath.lastIndexOf(extentionChar);
        if (extentsionIndex >= 0) {

            return filePath.substring(extentsionIndex + 1);
        }
        return null;
    }

    public static byte[] loadFile(File file) {
        return loadFile(file.getAbsolutePath());
    }

    /**
     * Returns null when loadFile does; otherwise decodes the bytes as UTF-8, falling back to the
     * platform default only if that call throws.
     */
    public static String loadString(String path) {

        byte[] data = loadFile(path);

        if (null == data) {
            return null;
        }

        String content;
        try {
            content = new String(data, "UTF-8");
        } catch (Exception e) {
            content = new String(data);
        }

        return content;
    }

    public static String loadString(File file) {
        return loadString(file.getAbsolutePath());
    }

    public static boolean storeString(String string, String path) {
        return storeString(string, new File(path));
    }

    /**
     * Any exception, a null string included, becomes false.
     */
    public static boolean storeString(String string, File file) {
        try {
            byte[] data = string.getBytes("UTF-8");
            return atomicWriteFile(data, file);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes a JPEG at quality 85 straight to the target with no temporary file. The stream is
     * closed even when compress throws, and exceptions reach the caller.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) throws Exception {

        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * A file with no parent, such as a bare relative name, gives false. Success means the native
     * call reports exactly data.length bytes written; any other count gives false.
     */
    public static boolean atomicWriteFile(byte[] data, File file) {
        File parent = file.getParentFile();
        if (parent == null)
            return false;
        parent.mkdirs();

        return atomicWrite(data, file.getAbsolutePath()) == data.length;
    }

    /**
     * Tries File.renameTo first, then Files.move with ATOMIC_MOVE. Only when the filesystem
     * rejects an atomic move does it copy through atomicCopyFile and delete src. Any other
     * IOException returns false without copying. On the copy path the result is that of
     * src.delete, so a failed delete reports false even though dst was written.
     */
    public static boolean atomicMoveFile(File src, File dst) {

        File parentDir = dst.getParentFile();
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        if (src.renameTo(dst)) {
            // Rename succeeded!
            return true;
        }

        Log.w("FileUtils", "FileUtils.atomicMoveFile rename not supported");
        try {
            Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (AtomicMoveNotSupportedException e) {
            // fall back on copying the data and deleting the source
            Log.w("FileUtils", "FileUtils.atomicMoveFile failed : Not supported");
        } catch (IOException e) {
            Log.e("FileUtils", "atomicMoveFile failed: " + e.getMessage());
            return false;
        }
        boolean ret = atomicCopyFile(src, dst);
        if (ret) {
            return src.delete();
        }
        return false;
    }

    /**
     * Reads the whole source into memory; null arguments, a missing source or a failed read give
     * false.
     */
    public static boolean atomicCopyFile(File src, File dst) {
        if (src == null || dst == null)
            return false;

        if (!src.exists())
            return false;

        byte[] data = loadFile(src);

        if (data == null)
            return false;

        return atomicWriteFile(data, dst);
    }

    /**
     * Streams in 1 KB chunks straight into dst, so a failure midway can leave a partial file; any
     * exception is logged and gives false.
     */
    public static boolean copyFile(File src, File dst) {

        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

        } catch (Exception e) {
            Log.w("FileUtils", "Error copying file " + e.getMessage());
            return false;
        }
        return true;

    }

    /**
     * True when the path already exists or mkdirs creates it.
     */
    public static boolean createFolderIfNeeded(File targetDir) {
        if (!targetDir.exists()) {
            if (!targetDir.mkdirs()) {
                Log.e("PhotoUtils", "Error creating targetDir " + targetDir.getAbsolutePath());
                return false;
            }
        }
        return true;
    }

    /**
     * Connects before touching dest, so an unreachable URL changes nothing on disk. A missing dest
     * is created with its parent folders, and the FileOutputStream truncates any existing content.
     * An IOException midway returns false and may leave a partial file.
     */
    public static boolean saveFileFromUrl(String urlString, File dest) {
        try {
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            connection.connect();
            if (dest.exists() == false) {
                dest.getParentFile().mkdirs();
                dest.createNewFile();
            }
            try (FileOutputStream outStream = new FileOutputStream(dest);
                 InputStream is = connection.getInputStream()) {

            byte[] buffer = new byte[1024];
            int len1 = 0;
            while ((len1 = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len1);
            }
            outStream.close();
            is.close();
            }
        } catch (IOException e) {
            Log.w("FileUtils", "Unable to download file from " + urlString + " Error : " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Serializes to XML plist bytes in memory so the file is written by a single atomicWriteFile
     * call; any exception is logged and gives false.
     */
    public static boolean atomicWritePlist(NSObject dictionary, File destination) {

        ByteArrayOutputStream stream = null;
        boolean ret = false;
        try {

            stream = new ByteArrayOutputStream();
            PropertyListParser.saveAsXML(dictionary, stream);
            ret = atomicWriteFile(stream.toByteArray(), destination);

        } catch (Exception e) {
            Log.e("FileUtils", "Unable to save plist to " + destination.getAbsolutePath() + " Error: " + e.getLocalizedMessage());
        } finally {

            try {
                stream.close();
            } catch (Exception e) {

            }
        }

        return ret;
    }

    /**
     * Returns an existing cached copy at once without checking its content. Otherwise the asset
     * bytes are copied unchanged to cacheFileName plus .tmp and then renamed, so the cache name
     * appears only after a full copy. A leftover temp file from an interrupted copy is deleted
     * before the retry. Any exception gives null. ColorAdjuster.copyNetworkFileIfNeeded calls this
     * under a semaphore.
     */
    public static String pathForAsset(String fileName, Context context) {

        File cacheFile;
        File tmpFile;
        File cacheDir = context.getCacheDir();

        String cacheFileName = fileName;
        if (fileName.endsWith(".xz")) {
            cacheFileName = StringUtils.dropLast(fileName, 3, 0);
        }
        tmpFile = new File(cacheDir, cacheFileName + TEMP_DIR_NAME);
        cacheFile = new File(cacheDir, cacheFileName);
        if (!cacheFile.exists()) {
            try {
                OutputStream outputStream;
                InputStream inputStream;

                cacheDir.mkdirs();
                cacheFile.getParentFile().mkdirs();
                tmpFile.delete();
                try (InputStream assetIn = context.getAssets().open(fileName);
                     OutputStream tmpOut = new FileOutputStream(tmpFile)) {
                inputStream = assetIn;
                outputStream = tmpOut;
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.close();
                inputStream.close();
                }
                tmpFile.renameTo(cacheFile);
                return cacheFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return cacheFile.getAbsolutePath();
    }

    /**
     * Reads the entire asset into memory; any exception gives null.
     */
    public static byte[] loadBinaryAsset(String fileName, Context context) {

        InputStream stream;
        try {
            stream = context.getAssets().open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = stream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            stream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as loadBinaryAsset, except that ByteArrayOutputStream.toString decodes with the
     * platform default charset, which is UTF-8 on Android.
     */
    public static String loadStringAsset(String fileName, Context context) {

        InputStream stream;
        try {
            stream = context.getAssets().open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = stream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            stream.close();
            return outputStream.toString();
        } catch (Exception e) {
            return null;
        }
    }

}
