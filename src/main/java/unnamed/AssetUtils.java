package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.util.AtomicFile;

import com.dordanor.Core.ColorizeCNN;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for asset management operations.
 * 
 * This class provides static utility methods for handling application assets,
 * specifically focused on:
 * 
 * - Fetching asset packs
 * - Colorization model loading
 * - Asset file operations (copy, load, cache)
 * - JSON asset loading and parsing
 * - Drawable and bitmap loading from assets
 * - Text extraction from JSON objects
 */
public abstract class AssetUtils {

    /**
     * Fetches an asset pack through the given repository.
     * 
     * @param repo The model repository for asset packs
     * @param packName The name of the asset pack to fetch
     */
    public static void fetchAsset(AssetPackManager repo, String packName) {
        // Fetch the pack using the provided repository
        Log.w("ZED", "Fetching assets ".concat(packName));
        // The request list always holds exactly one pack name; the listeners below are attached to
        // the returned task after the fetch has been requested.
        Task fetchTask = repo.fetch(Collections.singletonList(packName));

        // Add logging listener for fetch events
        fetchTask.addOnCompleteListener(new AssetPackCallback(packName, 0));
        // The success and failure listeners that take a scheduler are called on FetchTaskImpl, so
        // fetchPacks must return that type or this cast throws ClassCastException.
        Task taskImpl = fetchTask;
        
        // Add success callback
        taskImpl.addOnSuccessListener(
          TaskExecutors.MAIN_THREAD, new AssetPackCallback(packName, 1));
        
        //Add error callback
        taskImpl.addOnFailureListener(
          TaskExecutors.MAIN_THREAD, new AssetPackCallback(packName, 2));
    }

    /**
     * Fetches the colorization network asset pack.
     * 
     * @param repo The model repository for colorization assets
     */
    public static void fetchColorizeAssets(AssetPackManager repo) {
        // The event is logged on every call, before the fetch is requested.
        EventLogger.logEvent("COLORIZE_NETWORK_FETCH");
        Log.i("ColorizeNetwork", "Fetching colorization assets ");

        // Fetch the colorization pack
        Task fetchTask = repo.fetch(Collections.singletonList("colorize_network"));

        // Add logging listener for fetch events
        fetchTask.addOnCompleteListener(new AssetPackCallback("colorize_network", 5));
        Task taskImpl = fetchTask;
        
        // Add success callback
        taskImpl.addOnSuccessListener(
          TaskExecutors.MAIN_THREAD, new AssetPackCallback("colorize_network", 6));
        
        //Add error callback
        taskImpl.addOnFailureListener(
          TaskExecutors.MAIN_THREAD, new AssetPackCallback("colorize_network", 7));
    }

    /**
     * Copies an asset file to a target location atomically.
     * 
     * The data is written to a temporary file first and renamed onto the
     * target only after the copy completed.
     * 
     * @param targetFile The target file to write to
     * @param assetName The name of the asset to copy
     * @return True if the copy was successful or the target already exists, false otherwise
     */
    public static boolean copyAssetAtomically(File targetFile, String assetName)  {
        // Check if target file already exists
        if (targetFile.exists()) {
            // An existing target is never overwritten, so a changed asset is not copied again
            // while the old file stays in place.
            Log.i("AssetsUtils", "copyAssetAtomically aborted, target file exists " + targetFile.getAbsolutePath());
            return true;
        }

        // Create atomic file for safe writing
        AtomicFile atomicFile = new AtomicFile(targetFile);
        // Bytes go to "<target>.new" first; the target name only appears after the rename at the
        // end, so readers never see a half-written file.
        FileOutputStream fileOutputStream = null;
        try {
            // Start atomic write operation
            fileOutputStream = atomicFile.startWrite();
            
            // Open input stream from asset
            try (InputStream assetInputStream = BaseApplication.instance.getAssets().open(assetName)) {
                // Copy data in chunks of 8KB
                byte[] buf = new byte[8192];
                int bytesRead;
                // read returns -1 only at the end of the stream; earlier chunks can be shorter
                // than 8192 bytes, so only bytesRead bytes are written.
                while ((bytesRead = assetInputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, bytesRead);
                }
                // Flush the output stream
                fileOutputStream.flush();
            }
        } catch (IOException e) {
            // An IOException discards the temporary file and returns false; any other Throwable
            // gets the same cleanup and is rethrown.
            Log.e("AssetsUtils", "Unable to copy asset " + assetName + " to file " + targetFile.getAbsolutePath(), e);
            // Abort the atomic write
            if (fileOutputStream != null) {
                atomicFile.failWrite(fileOutputStream);
            }
            return false;
        } catch (Throwable e) {
            // Abort the atomic write
            if (fileOutputStream != null) {
                atomicFile.failWrite(fileOutputStream);
            }
            throw e;
        }

        // Sync file to disk and close streams
        try {
            // Data is synced before the rename so that the renamed file is on disk; a sync failure
            // is only logged and the rename still happens.
            fileOutputStream.getFD().sync();
        } catch (IOException e) {
            Log.e("AtomicFile", "Failed to sync file output stream");
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            Log.e("AtomicFile", "Failed to close file output stream", e);
        }

        // Finish the atomic write operation
        atomicFile.finishWrite(fileOutputStream);

        return true;
    }

    /**
     * Extracts text content from a JSON object.
     * 
     * This method handles both string values and arrays of strings,
     * converting them to a single string with HTML line breaks.
     * 
     * @param root The JSON object containing the "Text" key
     * @return The extracted text content, or empty string if not found
     */
    public static String extractText(JSONObject root) {
        try {
            // A missing "Text" key throws JSONException; that case and non-string, non-array
            // values are logged and give "".
            Object textObj = root.get("Text");
            if (textObj instanceof String) {
                return (String) textObj;
            }
            if (textObj instanceof JSONArray) {
                JSONArray textArr = (JSONArray) textObj;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < textArr.length(); ++i) {
                    // Array items are HTML-escaped and joined, e.g. ["a","b"] gives "a<br>b". A
                    // plain string value is returned unescaped.
                    builder.append(Strings.escapeHtml(textArr.optString(i))).append("<br>");
                }
                // Remove the trailing line break
                if (builder.length() > 0) {
                    // Four characters is the length of "<br>". An empty array leaves the builder
                    // empty and returns "" without a warning.
                    builder.delete(builder.length() - 4, builder.length());
                }
                return builder.toString();
            }
        } catch (JSONException ignored) {}
        Log.w("AssetUtils", "Unable to extract String for key 'Text' from json " + root);
        return "";
    }

    /**
     * Retrieves the colorization network information.
     * 
     * This method checks if the colorization network is available locally,
     * and if not, requests it.
     * 
     * @return NetworkInfo2 object or null if not available
     */
    public static AssetPackLocation getColorizeNetwork() {
        // A new repository is created on every call.
        AssetPackManager modelRepo = AssetPackManagerFactory.getInstance(BaseApplication.instance);
        AssetPackLocation info = modelRepo.getPackLocation("colorize_network");
        if (info != null) {
            EventLogger.logEvent("COLORIZE_NETWORK_FOUND");
            return info;
        }

        // The request is asynchronous, so this call still returns null and a later call can find
        // the network.
        List<String> networks = Collections.singletonList("colorize_network");
        modelRepo.fetch(networks);
        return info;
    }

    /**
     * Gets a cached asset file, copying it from assets if necessary.
     * 
     * This method is used for assets that need to be written to the cache directory
     * for use by native code or other components that require file paths.
     * 
     * @param assetName The name of the asset to cache
     * @return The cached file, or null if operation failed
     */
    public static File getCachedAssetFile(String assetName) {
        File cacheDir = BaseApplication.instance.getCacheDir();

        // Remove .xz extension from the cached file name if present
        String fileName = assetName;
        if (assetName.endsWith(".xz")) {
            // The cache name drops the ".xz" suffix, e.g. "model.bin.xz" becomes "model.bin". Only
            // the name changes here; the bytes are copied unchanged.
            fileName = StringUtils.removeSuffix(assetName, 3, 0);
        }

        // Copy asset to cache directory
        File cacheFile = new File(cacheDir, fileName);
        // A file already in the cache is reused as is. Returns null only when the copy fails with
        // an IOException.
        if (copyAssetAtomically(cacheFile, assetName))  {
            return cacheFile;
        }
        return null;
    }

    /**
     * Retrieves the quad networks information.
     * 
     * This method checks if the quad networks are available locally,
     * and if not, requests them.
     * 
     * @return NetworkInfo2 object or null if not available
     */
    public static AssetPackLocation getQuadNetworks() {
        AssetPackManager modelRepo = AssetPackManagerFactory.getInstance(BaseApplication.instance);
        AssetPackLocation info = modelRepo.getPackLocation("quad_networks");
        // The download is requested only when no local info exists, and in that case this call
        // returns null.
        if (info == null) {
            List<String> networks = Collections.singletonList("quad_networks");
            modelRepo.fetch(networks);
        }

        return info;
    }

    /**
     * Gets the drawable resource ID for an asset name.
     * 
     * This method converts an asset name (with .png extension) to a drawable
     * resource ID that can be used with getResources().getDrawable().
     * 
     * @param assetName The name of the asset with .png extension
     * @return The drawable resource ID, or 0 if not found
     */
    public static int getDrawableResourceId(String assetName) {
        // Every ".png" in the name is removed, not only a suffix, e.g. "icon.png" becomes "icon".
        // getIdentifier returns 0 when no drawable matches.
        assetName = assetName.replace(".png", "");
        return BaseApplication.instance.getResources().getIdentifier(assetName,"drawable",BaseApplication.instance.getPackageName());
    }

    /**
     * Loads the colorization network if it is available locally.
     * 
     * @return True if the network was loaded successfully, false otherwise
     */
    public static boolean loadColorizationAsset() {
        Log.d("ZED", "loadColorizationAsset starting");
        // This result stays when no local network info exists, because a download has only just
        // been requested.
        ColorizeCNN.RESULT result = ColorizeCNN.RESULT.FILE_NOT_FOUND;
        AssetPackLocation info = AssetUtils.getColorizeNetwork();
        boolean success;
        if (info != null)
            result = ColorizeCNN.loadNetworkIfNeeded(BaseApplication.instance, info.assetsPath());


        success = result == ColorizeCNN.RESULT.SUCCESS;
        // "Local" is reported only for SUCCESS; every other result counts as "Server".
        EventLogger.logEvent("COLORIZE_SEND_TO_SERVER", "Location", success ? "Local" : "Server");
        EventLogger.logEvent("COLORIZE_LOCAL_NETWORK", "Result", result.toString());
        return success;
    }

    /**
     * Loads a drawable from an asset.
     * 
     * This method loads a drawable directly from the application's assets directory.
     * 
     * @param app The application context
     * @param assetName The name of the asset to load
     * @return The loaded drawable, or null if loading failed
     */
    public static Drawable loadDrawable(BaseApplication app, String assetName) {
        // The stream is closed on every path. A missing or unreadable asset gives null.
        try (InputStream stream = app.getAssets().open(assetName)) {
            return Drawable.createFromStream(stream, null);
        } catch (IOException e) {
            Log.w("AssetsUtils", "Unable to load drawable from asset : " + assetName, e);
            return null;
        }
    }

    /**
     * Loads a bitmap from a file path or asset.
     * 
     * This method attempts to load a bitmap from an absolute file path first,
     * and falls back to loading from assets if that fails.
     * 
     * @param app The application context
     * @param path The file path or asset name
     * @param options BitmapFactory options
     * @return The loaded bitmap, or null if loading failed
     */
    public static Bitmap loadBitmap(Context app, String path, BitmapFactory.Options options) {
        Bitmap bitmap = null;

        try {
            // Try to load from file path
            if ((new File(path).isAbsolute())) {
                bitmap = BitmapFactory.decodeFile(path, options);
            }
        } catch (Exception ignored) {}

        if (bitmap == null) { // The path was not a file or the file corrupted, try assets
            if (!(path.endsWith(".png") ||
                    path.endsWith(".jpg") ||
                    path.endsWith(".webp")))  {
                // Names without a known image extension get ".jpg", e.g. "bg" becomes "bg.jpg" and
                // "x.jpeg" becomes "x.jpeg.jpg".
                path += ".jpg";
            }

            try (InputStream stream = app.getResources().getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (Exception ignored) {
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Loads a JSON asset and applies string replacements.
     * 
     * This method loads a JSON asset and performs string replacements
     * on the content before returning it.
     * 
     * @param app The application context
     * @param assetName The name of the JSON asset to load
     * @param replacements Map of strings to replace in the JSON content
     * @return The processed JSON string, or null if loading failed
     */
    public static String loadJsonWithReplacements(Context app, String assetName, HashMap replacements) {
        final String json = loadJson(app, assetName);
        if (json == null)
            return null;

        String result = json;
        // Replacements run in HashMap order, each on the previous result, so overlapping keys can
        // give order-dependent output. Keys and values must be CharSequence or the cast throws.
        for (Map.Entry entry : (Set<Map.Entry>) replacements.entrySet()) {
            result = result.replace((CharSequence) entry.getKey(), (CharSequence) entry.getValue());
        }
        return result;
    }

    /**
     * Loads a JSON asset and optionally formats it with arguments.
     * 
     * This method loads a JSON asset from the assets directory,
     * handles the .json extension automatically, and optionally
     * formats the content with provided arguments.
     * 
     * @param app The application context
     * @param assetName The name of the JSON asset to load
     * @param args Optional arguments for String.format
     * @return The loaded JSON string, or null if loading failed
     */
    public static String loadJson(Context app, String assetName, Object... args) {
        // The extension is optional, e.g. "config" and "config.json" load the same asset.
        if (!assetName.endsWith(".json")) {
            assetName += ".json";
        }

        String json;
        try {
            InputStream stream = app.getAssets().open(assetName);

            // Read all bytes from the stream
            int size = stream.available();
            // available() is taken as the whole asset size. A shorter single read is only logged,
            // and the unread end of the buffer stays zero bytes.
            byte[] buffer = new byte[size];

            int nBytesRead = stream.read(buffer);
            if (size != nBytesRead) {
                Log.d("AssetsUtils", "Asset bytes read " + nBytesRead + " out of " + size);
            }

            // Close the stream
            stream.close();

            // Convert bytes to string
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        // Format the json with the arguments (if any)
        return (args.length > 0) ? String.format(json, args) : json;
    }
}
