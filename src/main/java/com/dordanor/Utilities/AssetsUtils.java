/*
 * Static helpers that read app assets and resources: JSON text (optionally formatted with
 * arguments or regex substitutions), bitmaps, drawables and raw ids by name, subtitle lookups, and
 * the on-demand "colorize_network" asset pack. The colorization path starts at
 * loadColorizationAsset, which asks fetchColorizationAsset for the pack location. When the pack is
 * absent, an asynchronous state query may request a download through
 * fetchColorizationAssetFromPlay, and those outcomes reach only the event log. Most loaders log
 * and return null or an empty string on failure instead of throwing. The resource-id helpers use
 * the application context from Application.get().
 */
package com.dordanor.Utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.dordanor.Application;
import unnamed.EventLogger;
import com.dordanor.Core.ColorizeCNN;
import com.dordanor.Core.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetsUtils {

    /**
     * Key names used when reading content JSON objects; it holds constants only and cannot be
     * instantiated.
     */
    public static class JsonKeys {
        public static final String ICON = "Icon";
        public static final String TEXT = "Text";
        public static final String TEXT_ARG = "TextArg";
        public static final String TAG = "Tag";

        public static final String TITLE = "Title";
        public static final String HEIGHT = "Height";
        public static final String COLLAPSED = "Collapsed";
        public static final String VIDEO = "Video";
        public static final String IMAGE = "Image";
        public static final String TIPS = "Tips";
        public static final String TIP = "Tip";
        public static final String COLOR = "Color";
        public static final String SCROLL = "Scroll";
        public static final String PADDING = "Padding";
        public static final String CAPTIONS = "Captions";
        public static final String STYLE = "Style";

        private JsonKeys() {

        }
    }

    /**
     * Default separator for joining JSON array entries: an HTML line break.
     */
    private static final String STRING_BR = "<br>";

    private static final String LOG_TAG = "AssetUtils";

    private AssetsUtils() {

    }

    /**
     * Joins array entries with STRING_BR, each entry first passed through
     * StringsLocalizer.localize.
     */
    public static String extractStringArrFromJson(JSONObject object, String key) {
        return extractStringArrFromJson(object, key, STRING_BR);
    }

    /**
     * Returns the value under key as text: a plain string is returned as is, without localizing,
     * while an array has each entry localized and joined by delimiter. A missing key or any other
     * value type yields an empty string and a warning log.
     */
    public static String extractStringArrFromJson(JSONObject object, String key, String delimiter) {
        String res = "";
        boolean decoded = false;
        try {
            Object o = object.get(key);
            if (o instanceof String) {
                res = (String) o;
                decoded = true;
            } else if (o instanceof JSONArray) {
                JSONArray a = (JSONArray) o;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < a.length(); i++) {
                    sb.append(StringsLocalizer.localize(a.optString(i))).append(delimiter);
                }
                // Drop the trailing delimiter, if anything was appended
                if (sb.length() >= delimiter.length()) {
                    // With entries "a" and "b" and "<br>", sb holds "a<br>b<br>" and the last four
                    // characters are removed; an empty array leaves sb empty, so the guard skips
                    // the delete.
                    sb.delete(sb.length()-delimiter.length(), sb.length());
                }
                res = sb.toString();
                decoded = true;
            }
        } catch (JSONException e) {
            // Nothing to do, will default to empty string below
        }

        if (!decoded) {
            Log.w(LOG_TAG, "Unable to extract String for key '" + key + "' from json " + object.toString());
        }

        return res;
    }

    /**
     * Fetch Colorization Assets from Google's Asset Delivery
     *
     * @return AssetPack Location if the pack is already available, otherwise null
     */
    public static AssetPackLocation fetchColorizationAsset() {

        // getPackLocation answers synchronously and is non-null only when the pack is already on
        // the device.
        final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(Application.get().getContext());
        // One-element array that the anonymous listener could reach, but the listener never writes
        // to it.
        final AssetPackLocation[] msd = new AssetPackLocation[1];
        msd[0] = assetPackManager.getPackLocation("colorize_network");

        if (msd[0] != null) {
            EventLogger.logEvent("COLORIZE_NETWORK_FOUND");
        } else {

            // Query the current download state of this Asset Pack from the Play Store.
            assetPackManager.getPackStates(Collections.singletonList("colorize_network"))
                            .addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                                @Override
                                public void onComplete(Task<AssetPackStates> task) {
                                    Log.d("SHAY", "getPackStates completed " + task);
                                    try {

                                        // getResult throws RuntimeExecutionException when the
                                        // state query failed; the catch below only logs it.
                                        AssetPackStates ps = task.getResult();

                                        // Null when the response has no entry for this pack, in
                                        // which case nothing is fetched.
                                        AssetPackState mataStatusArray = ps.packStates().get("colorize_network");
                                        if (mataStatusArray != null) {

                                            int status = mataStatusArray.status();
                                            EventLogger.logEvent("COLORIZE_NETWORK_STATUS", "Status", status);
                                            Log.d("SHAY", "Asset pack state " + mataStatusArray.name() + " / " + mataStatusArray.status() + " / " + mataStatusArray);

                                            // Only fetch when the pack is not installed (8), unknown (0) or failed (5);
                                            // otherwise just return with the asset pack still null.
                                            if (status != 8 && status != 0) {

                                                if (status != 5) {
                                                    return;
                                                }
                                            }

                                            // Otherwise continue the asset download.
                                            fetchColorizationAssetFromPlay(assetPackManager);

                                            return;
                                        }

                                    } catch (RuntimeExecutionException e) {
                                        e.printStackTrace();
                                        EventLogger.logEvent("COLORIZE_NETWORK_ERROR", "Error", e.getMessage());
                                        Log.d("SHAY", e.getMessage());
                                    }
                                }
                            });
        }

        // Returned before the listener runs, so a download requested above can only be seen by a
        // later call.
        return msd[0];
    }

    /**
     * Asks the asset pack manager to download the pack and reports only through events: completion
     * logs the status, failure logs the error message, and success logs the status again. Nothing
     * is returned and no caller is notified, so a later fetchColorizationAsset call is what finds
     * the delivered pack.
     */
    private static void fetchColorizationAssetFromPlay(final AssetPackManager packManager) {

        EventLogger.logEvent("COLORIZE_NETWORK_FETCH");
        Log.i("ColorizeNetwork", "Fetching colorization assets ");

        packManager.fetch(Collections.singletonList("colorize_network"))
                   .addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                               @Override
                               public void onComplete(Task<AssetPackStates> task) {
                                   Log.d("SHAY", "fetch.getPackStates completed " + task);
                                   try {

                                       // On a failed task getResult throws here, and the failure
                                       // listener below also fires, so the same error is logged by
                                       // both.
                                       AssetPackStates ps = task.getResult();
                                       AssetPackState mataStatusArray = ps.packStates().get("colorize_network");
                                       if (mataStatusArray != null) {

                                           int status = mataStatusArray.status();
                                           EventLogger.logEvent("COLORIZE_NETWORK_FETCH_COMPLETED", "Status", status);
                                       }

                                   } catch (RuntimeExecutionException e) {
                                       e.printStackTrace();
                                       EventLogger.logEvent("COLORIZE_NETWORK_ERROR", "Error", e.getMessage());
                                       Log.w("SHAY", "fetch exception : " + e.getMessage());
                                   }
                               }
                           })
                   .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                            // Asset pack download request failed
                            EventLogger.logEvent("COLORIZE_NETWORK_FAILURE", "Error", e.getMessage());
                            Log.d("SHAY", "Fetch failed : " + e.getMessage());

                        }
                    })
                   .addOnSuccessListener(new OnSuccessListener<AssetPackStates>() {
                       @Override
                       public void onSuccess(AssetPackStates assetPackStates) {
                           // Report the state of the requested asset pack
                           try {
                               AssetPackState mataStatusArray = assetPackStates.packStates().get("colorize_network");
                               if (mataStatusArray != null) {
                                   EventLogger.logEvent("COLORIZE_NETWORK_SUCCESS", "Status", mataStatusArray.status());
                               }

                           } catch (RuntimeExecutionException e) {
                               EventLogger.logEvent("COLORIZE_NETWORK_ERROR", "Error", e.getMessage());
                           }
                           Log.d("SHAY", "Fetch succeeded " + assetPackStates.packStates());

                       }});

    }
    
    /**
     * Returns image plus any siblings numbered _2 to _9 found in assets. For example "a_1.jpg"
     * gives "a_1.jpg", "a_2.jpg" and so on, stopping at the first index whose open fails, because
     * the IOException leaves the loop. Names not ending in "_1.jpg" come back alone and unchecked.
     */
    public static String[] getAllSubsequentImages(Context context, String image) {
        List<String> assets = new ArrayList<>();
        assets.add(image);
        // Try finding all files that are called name_1.jpg, name_2.jpg and so on
        if (image.endsWith("_1.jpg")) {
            try {
                AssetManager mgr = context.getResources().getAssets();
                for (int i = 2; i < 10; i++) {
                    // replace swaps every "_1.jpg" in the name; the default locale decides which
                    // digit characters %d produces.
                    String assetImage = image.replace("_1.jpg", String.format(Locale.getDefault(), "_%d.jpg", i));
                    // Opening the stream only probes that the asset exists; it is closed right
                    // after.
                    InputStream in = mgr.open(assetImage);
                    assets.add(assetImage);
                    in.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }
        return assets.toArray(new String[0]);
    }

    /**
     * Resolves a drawable id from a file name with ".png" removed, so "icon.png" becomes "icon";
     * getIdentifier returns 0 when no such drawable exists.
     */
    public static int getDrawableIdFromName(String drawable) {

        String drawableName = drawable.replace(".png", "");

        Resources resources = Application.get().getContext().getResources();

        return resources.getIdentifier(drawableName, "drawable", Application.get().getContext().getPackageName());
    }

    /**
     * Same lookup for the raw resource type, after FileUtils.removeExtension strips the extension;
     * 0 means not found.
     */
    public static int getRawIdFromName(String drawable) {

        drawable = FileUtils.removeExtension(drawable);

        Resources resources = Application.get().getContext().getResources();

        return resources.getIdentifier(drawable, "raw", Application.get().getContext().getPackageName());
    }



    /**
     * Returns the index of the first cue whose [Start, End) range holds position. For example,
     * Start 1000 and End 2500 match positions 1000 to 2499 but not 2500. Entries that are not
     * objects or lack either bound are skipped, and -1 means no match, a null array or a negative
     * position.
     */
    public static int getSubtitleForPosition(JSONArray subtitlesArray, int position) {

        if (subtitlesArray == null || position < 0) {
            return -1;
        }

        for (int i = 0; i < subtitlesArray.length(); i++) {

            JSONObject ct = subtitlesArray.optJSONObject(i);

            if (ct == null) {
                continue;
            }

            int start = ct.optInt("Start", -1);
            int end = ct.optInt("End", -1);

            if (start >= 0 && end >= 0 && start <= position && end > position) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Names ending in ".png" resolve as drawable resources and come back untinted, or null if
     * absent. Other names come from IconFactory, are tinted unless tint is 0, and get bounds equal
     * to their intrinsic size so they draw at natural size where callers set no bounds.
     */
    public static Drawable getTintedDrawableOrAsset(String name, int tint) {
        if (name.endsWith(".png")) {
            int drawable = getDrawableIdFromName(name.replace(".png", ""));
            return drawable == 0 ? null : ContextCompat.getDrawable(Application.get().getContext(), drawable);
        } else {
            Drawable drawable = IconFactory.getIconDrawable(name);
            if (tint != 0) {
                drawable.setTint(tint);
            }
            int h = drawable.getIntrinsicHeight();
            int w = drawable.getIntrinsicWidth();
            drawable.setBounds(0, 0, w, h);
            return drawable;
        }
    }

    /**
     * Load from assets to ImageView
     * @param context current context, must not be null
     * @param imageView the target ImageView
     * @param pathToAsset the path to the asset, must not be null
     */
    public static void loadAssetToImageView(Context context, ImageView imageView, String pathToAsset) {
        try {
            InputStream source = context.getAssets().open(pathToAsset);
            // A null decode result is still passed on, which clears the ImageView.
            Drawable drawable = Drawable.createFromStream(source, null);
            imageView.setImageDrawable(drawable);
            source.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch the colorization asset (or request its delivery) and, if it is available,
     * load the CNN data into native code.
     *
     * @return TRUE if the solution will be processed Natively
     */
    public static boolean loadColorizationAsset() {
        Log.d("SHAY", "loadColorizationAsset starting");
        // Fetch the Asset or, at least, the delivery for it
        AssetPackLocation location = AssetsUtils.fetchColorizationAsset();
        // Without a delivered asset there is nothing to load
        ColorizeCNN.RESULT loadRes = ColorizeCNN.RESULT.FILE_NOT_FOUND;
        // Only a pack already on the device is loaded; when fetchColorizationAsset returns null,
        // its download request may still be pending and this call reports Server.
        if (location != null) {
            loadRes = ColorizeCNN.loadNetworkIfNeeded(Application.get().getContext(), location.assetsPath());
        }
        // And now return if we can actually do anything natively or not
        boolean useNative = (loadRes == ColorizeCNN.RESULT.SUCCESS);
        // Report the status
        EventLogger.logEvent("COLORIZE_SEND_TO_SERVER", "Location", useNative ? "Local" : "Server");
        EventLogger.logEvent("COLORIZE_LOCAL_NETWORK", "Result", loadRes.toString());

        return useNative;
    }

    public static Bitmap loadImageFromAssets(Context context, String fileName) {
        return loadImageFromAssets(context, fileName, null);
    }

    /**
     * Absolute paths are decoded from the file system first, with the given options. Any other
     * path, or a failed decode, falls back to assets, where a name lacking ".png" or ".jpg" gets
     * ".jpg" appended, so "bg" opens "bg.jpg". The options apply only to the file path, and null
     * is returned when neither source decodes.
     */
    public static Bitmap loadImageFromAssets(Context context, String fileName, BitmapFactory.Options options) {
        Bitmap bmp = null;

        try {
            if (new File(fileName).isAbsolute()) {
                bmp = BitmapFactory.decodeFile(fileName, options);
            }
        } catch (Exception e) {
            bmp = null;
        }

        if (bmp == null) {
            try {
                String file = fileName;
                if (!file.endsWith(".png") && !file.endsWith(".jpg")) {
                    file += ".jpg";
                }
                InputStream ims = context.getResources().getAssets().open(file);
                bmp = BitmapFactory.decodeStream(ims);
                ims.close();
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    return null;
                }
            }
        }
        return bmp;
    }

    /**
     * Loads without format arguments, then treats each map key as a regular expression and each
     * value as a replacement string, applied in map iteration order, so characters such as "." in
     * keys or "$" in values act specially.
     */
    public static String loadJsonFromAssets(Context context, String fileName, Map<String, String> map) {
        String json = loadJsonFromAssets(context, fileName);
        if (json == null) {
            return null;
        }

        for (Map.Entry<String, String> e : map.entrySet()) {
            json = json.replaceAll(e.getKey(), e.getValue());
        }

        return json;
    }

    /**
     * Reads a whole asset as UTF-8 text, appending ".json" when missing. With arguments the text
     * becomes a String.format pattern, so a literal percent sign in the file must be written as
     * %%.
     */
    public static String loadJsonFromAssets(Context context, String fileName, Object ... args) {

        if (!fileName.endsWith(".json")) {
            fileName = fileName + ".json";
        }

        String json;
        try {
            InputStream is = context.getAssets().open(fileName);

            // available() is taken as the full asset length and a single read fills the buffer; a
            // short read is only logged.
            int size = is.available();

            byte[] buffer = new byte[size];

            int bytesRead = is.read(buffer);

            if (size != bytesRead) {
                Log.d("AssetsUtils", "Asset bytes read " + bytesRead + " out of " + size);
            }

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (args != null && args.length > 0) {
            return String.format(json, args);
        }

        return json;
    }

}
