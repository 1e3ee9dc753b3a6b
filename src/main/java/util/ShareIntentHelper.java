/*
 * Copies an existing video file into the shared media store under Movies/Colorize and reports
 * whether it worked. The entry is inserted as pending, the file's bytes are streamed into it
 * through the application's content resolver, and then the pending flag is cleared so the gallery
 * lists it. On any exception the entry that was already inserted is removed again.
 */
package util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import unnamed.BaseApplication;

/**
 * Puts a video into the device's gallery (Movies/Colorize through the media store).
 */
public final class ShareIntentHelper {
    private ShareIntentHelper() {
    }

    /** False when there is no file or it could not be copied. */
    public static boolean saveToGallery(File video) {
        if (video == null || !video.exists()) {
            return false;
        }
        ContentResolver resolver = BaseApplication.instance.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, video.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Colorize");
        // A pending entry stays hidden from other apps while its bytes are written. It is cleared
        // only after the copy has finished.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            // The stream is closed by try-with-resources before the pending flag is cleared, so
            // the video is complete when it becomes visible.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                Files.copy(video.toPath(), out);
            }
            // The values are cleared so that the update changes only the pending flag and not the
            // name, type or path.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            return true;
        } catch (Exception e) {
            Log.w("ShareIntentHelper", "saveToGallery: " + e.getMessage());
            // The uri is still null when insert itself threw. Only an entry that was actually
            // created is deleted, which keeps an empty or half-written item out of the gallery.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        }
    }
}
