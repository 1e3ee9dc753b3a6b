/*
 * Shows a scrolling list of accessory cards read from a JSON file in the app's external files
 * folder, with a header row at adapter position 0 and one card for each parsed item after it.
 * onCreate loads and parses the file and shows an error layout instead when it cannot be read or
 * yields no items. Otherwise it starts a loader thread that queues each item's first image and
 * then all its other images for download into an external cache directory, using a pool of four
 * threads. A card shows its cached first image when bound. First images that finish downloading
 * later are pushed to bound cards found in mBoundViews, a list shared across threads under its own
 * lock. A handler loop picks a fully visible card every two seconds and fades in its next cached
 * image, and onDestroy stops both the loop and the pool.
 */
package com.dordanor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.EventLogger;
import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import unnamed.UiUtils;
import com.dordanor.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessoriesActivity extends AppCompatActivity
{
   /**
    * Subdirectory of the external cache directory that holds downloaded images, each stored under
    * the last path segment of its URL.
    */
   private final static String ACCESSORIES_CACHE_SUBDIR = "accessories";
   public final static String ACCESSORIES_FILENAME = "accessories.json";

   public final static String KEY_ACCESSORIES_LAST_UPDATE = "accessoriesJsonDate";

   /**
    * Worker count for the single pool that runs both first-image and remaining-image downloads.
    */
   private final static int DEFAULT_THREAD_POOL_SIZE = 4;

   private static final boolean CLEAN_CACHE_AT_START = false;

   /**
    * Image area height as a fraction of the root layout width, so a 1080-pixel-wide root gives
    * 432-pixel-high images.
    */
   private static final float HEIGHT_TO_WIDTH_IMAGE_RATIO = 0.4f;
   private static final boolean SHOW_ERROR = false;

   private static final String TAG = "gil";

   private static final String HEADER_TEXT = StringsLocalizer.localize("Scan like a pro with Dordanor recommended accessories");

   private static final String ERROR_MESSAGE = StringsLocalizer.localize("An error occurred when loading this page.. Try again later.");

   private static final String AMAZON_BTN_TEXT =
           StringsLocalizer.Localize("Get it on Amazon");

   /**
    * One parsed list item. The order of imagesUrl sets the rotation order, and its first entry is
    * the image shown on bind and downloaded first.
    */
   static class Accessory
   {
      String id;
      String title;
      String subtitle;
      ArrayList<String> imagesUrl;
      String affiliateUrl;
      public Accessory(String id, String title, String subtitle,
                       ArrayList<String> imagesUrl, String affiliateUrl) {
         this.id = id;
         this.title = title;
         this.subtitle = subtitle;
         this.imagesUrl = imagesUrl;
         this.affiliateUrl = affiliateUrl;
      }
   }

   private RecyclerView mRecyclerView;

   /**
    * View type codes: HEADER is used only for adapter position 0 and CARD for every other
    * position, so the card at position p shows mAccessoriesData entry p - 1.
    */
   private static final int HEADER = 1;
   private static final int CARD = 2;

   /**
    * Set in onCreate only after the data has loaded; it stays null on the error path.
    */
   File mCacheDir;

   /**
    * Items in the reverse of their JSON order; null when the file could not be loaded.
    */
   ArrayList<Accessory> mAccessoriesData;
   private ExecutorService mExecutorService;
   private LinearLayoutManager mLinearLayoutManager;

   /**
    * Milliseconds between rotation attempts, also used as the delay before the first attempt.
    */
   private static final int ANIMATION_START_INTERVAL = 2000;
   private static final int FADE_IN_DURATION = 1500;
   private String mLang;
   Handler mHandler;

   /**
    * Card holders that are currently bound. They are added in onBindViewHolder, removed in
    * onViewRecycled and scanned by download threads, and every access synchronizes on this list.
    */
   private ArrayList<AccessoriesListAdapter.ViewHolder> mBoundViews;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_accessories);

      // getSupportActionBar returns null when the theme has no action bar, hence the check before
      // hiding it.
      if (getSupportActionBar() != null) {
         getSupportActionBar().hide();
      }

      getWindow().setStatusBarColor(Color.WHITE);

      EventLogger.logEvent("AMAZON_SHOW_LIST");

      mRecyclerView = findViewById(R.id.accessories_list_rv);

      ImageView backBtn = findViewById(R.id.back_btn);
      backBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
           finish();
         }
      });
      backBtn.setBackground(UiUtils.createRippleDrawable(null, null, true));
      backBtn.setImageDrawable(UiUtils.getTintedDrawableByName(Color.BLACK, "navigation/back"));

      ImageView imageView = (ImageView) findViewById(R.id.oops_iv);
      imageView.setImageDrawable(UiUtils.getTintedDrawableByName(StyleGuide.COLOR.TEXT_SECONDARY, "main/oops"));

      mLang = StringsLocalizer.getLang();
      // The folder name is the part of the fixed name before its first space; the JSON file is
      // looked up inside that folder under the external files directory.
      String appName = "Colorize Android";
      appName = appName.substring(0, appName.indexOf(" "));
      File rootDir = new File(getExternalFilesDir(null), appName);

      File accessoriesFile = new File(rootDir, ACCESSORIES_FILENAME);
      String accessoriesStr = FileUtils.loadString(accessoriesFile);
      Log.d(TAG, "onCreate: " + accessoriesStr);
      // A null string from loadString is treated as a failed load.
      if (accessoriesStr != null) {
         mAccessoriesData = parseAccessoriesData(accessoriesStr);
         // A parse failure (null) and an empty item list both show the error page and return
         // before the cache directory, executor and adapter exist, which is why onDestroy checks
         // for null.
         if (mAccessoriesData == null || mAccessoriesData.size() == 0) {
            Log.d(TAG, "onCreate: error parsing json");
            showError();
            return;
         }
      }
      else {
         Log.d(TAG, "onCreate: error loading json file");
         showError();
         return;
      }

      mCacheDir = getDiskCacheDir(this);

      // The pool must exist before the loader thread starts, because that thread submits download
      // tasks to it.
      mExecutorService = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
      new loadImagesToCache().start();
      mBoundViews = new ArrayList<>();

      mLinearLayoutManager = new LinearLayoutManager(this);
      mRecyclerView.setLayoutManager(mLinearLayoutManager);
      AccessoriesListAdapter adapter = new AccessoriesListAdapter();
      mRecyclerView.setAdapter(adapter);

      // Rotation loop: every exit path reposts the same runnable, so it keeps running until
      // onDestroy removes the handler's callbacks.
      mHandler = new Handler();
      mHandler.postDelayed(new Runnable() {
         public void run() {
            ArrayList<AccessoriesListAdapter.ViewHolder> vholders = getCompletelyVisibleCards();
            // No fully visible card yet, for example before layout or while only the header fits;
            // try again on the next tick.
            if (vholders.size() == 0) {
               mHandler.postDelayed(this, ANIMATION_START_INTERVAL);
               return;
            }

            AccessoriesListAdapter.ViewHolder vh;
            if (vholders.size() == 1)
               vh = vholders.get(0);
            else {
               // choose a card at random
               Random rand = new Random();
               vh = vholders.get(rand.nextInt(vholders.size()));
            }

            int adapterPosition = vh.getAdapterPosition();
            // Subtract one for the header row, so adapter position 1 maps to item 0.
            Accessory accessory = mAccessoriesData.get(adapterPosition - 1);
            if (accessory.imagesUrl.size() == 0) {
               mHandler.postDelayed(this, ANIMATION_START_INTERVAL);
               return;
            }
            // The modulo wraps the index: with 3 images and curImageIndex 4, the next index is 5 %
            // 3 = 2. This keeps the lookup in range even though the end action increments without
            // wrapping.
            int nextIndex = (vh.curImageIndex + 1) % accessory.imagesUrl.size();
            String imgUrl = accessory.imagesUrl.get(nextIndex);
            String fName = getFileNameFromUrl(imgUrl);
            File cacheFile = new File(mCacheDir, fName);
            // If the next image has not been downloaded yet, this tick is skipped and the card
            // keeps its current picture.
            if (!cacheFile.exists()) {
               mHandler.postDelayed(this, ANIMATION_START_INTERVAL);
               return;
            }

            Bitmap replacementBitmap = BitmapFactory.decodeFile(cacheFile.getPath());

            // The replacement view sits over the current image and fades from transparent to
            // opaque. At the end the bitmap is copied into the current view and the overlay is
            // hidden, so the next fade starts from the new picture.
            ImageView v = vh.replacementImageView;
            v.setImageBitmap(replacementBitmap);
            v.setVisibility(View.VISIBLE);
            v.setAlpha(0f);
            v.invalidate();
            v.animate().alpha(1f).setDuration(FADE_IN_DURATION).withEndAction(new Runnable() {
               @Override
               public void run() {
                  vh.curImageView.setImageBitmap(replacementBitmap);
                  vh.replacementImageView.setVisibility(View.GONE);
                  vh.curImageIndex++;
               }
            }).start();

            // The next tick is posted as soon as the fade starts; the 1500 ms fade is shorter than
            // the 2000 ms interval.
            mHandler.postDelayed(this, ANIMATION_START_INTERVAL);
         }
      }, ANIMATION_START_INTERVAL);
   }

   @Override
   protected void onDestroy() {
      // Passing null drops every pending rotation runnable. shutdownNow interrupts running
      // downloads and makes later execute calls throw RejectedExecutionException, which urlToCache
      // and the loader thread catch.
      if (mHandler != null)
         mHandler.removeCallbacksAndMessages(null);
      if (mExecutorService != null)
         mExecutorService.shutdownNow();
      super.onDestroy();
   }

   /**
    * Collects the card holders from the first to the last completely visible position, leaving out
    * the header by its view type. It returns what it has gathered so far as soon as a position has
    * no holder.
    */
   final ArrayList<AccessoriesListAdapter.ViewHolder> getCompletelyVisibleCards() {
      ArrayList<AccessoriesListAdapter.ViewHolder> res = new ArrayList<>();
      int startIndex = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
      int lastIndex = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
      for (int i = startIndex; i <= lastIndex; i++) {
         AccessoriesListAdapter.ViewHolder vh = (AccessoriesListAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
         if (vh == null)
            return res;
         if (vh.getItemViewType() == CARD)
            res.add((vh));
      }
      return res;
   }

   /**
    * The item count is the data size plus one for the header row.
    */
   class AccessoriesListAdapter extends RecyclerView.Adapter<AccessoriesListAdapter.ViewHolder>
   {
      private AccessoriesListAdapter() {
      }

      class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
      {
         ImageView curImageView;
         ImageView replacementImageView;
         Label headTextView, descTextView, linkTextView;
         String affiliateUrl;
         /**
          * Index into imagesUrl of the image now shown. Binding resets it to 0, and the rotation
          * end action advances it without wrapping.
          */
         int curImageIndex;
         LinearLayout bottomCardLayout, layoutAroundFirstTextView;
         TextView listFirstTextView;
         /**
          * Set on bind and compared by the cache-read thread in onBindViewHolder, so a bitmap is
          * applied only if the holder still shows the same item; it is also sent with the click
          * event.
          */
         String accessoryId;

         public ViewHolder(View itemView) {
            super(itemView);
            curImageView = itemView.findViewById(R.id.accessory_item_iv);
            replacementImageView = itemView.findViewById(R.id.accessory_item_iv_rep);
            headTextView = itemView.findViewById(R.id.accessory_item_head_label);
            descTextView = itemView.findViewById(R.id.accessory_item_desc_label);
            linkTextView = itemView.findViewById(R.id.accessory_item_link_label);
            curImageIndex = 0;
            listFirstTextView = itemView.findViewById(R.id.accessories_first_tv);
            layoutAroundFirstTextView = itemView.findViewById(R.id.accessories_first_tv_layout);
            bottomCardLayout = itemView.findViewById(R.id.bottom_card_layout);
            accessoryId = "";
            // The whole row is clickable, but onClick acts only for cards, so taps on the header
            // do nothing.
            itemView.setOnClickListener(this);
         }

         @Override
         public void onClick(View v) {

            if (getItemViewType() == CARD) {
               // Opens the item's affiliate URL with ACTION_VIEW after logging the click with the
               // accessory id.
               Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
               intent.setData(Uri.parse(affiliateUrl));
               EventLogger.logEvent("AMAZON_CLICK_ITEM", "Item", accessoryId);
               v.getContext().startActivity(intent);
            }
         }
      }

      @Override
      public int getItemViewType(int position) {
         // The Header View is the first view / list element,
         // otherwise every elem in the list is Card View
         return (position == 0) ? HEADER : CARD;
      }

      @Override
      public int getItemCount() {
         return mAccessoriesData.size() + 1;
      }

      @Override
      public AccessoriesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View v;

         if (viewType == HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.accessory_header_item, parent, false);
         }
         else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.accessory_item, parent, false);
         ViewHolder vh = new ViewHolder(v);
         return vh;
      }

      @Override
      public void onViewRecycled(ViewHolder holder) {
         synchronized (mBoundViews) {
            mBoundViews.remove(holder);
         }
         super.onViewRecycled(holder);
      }

      @Override
      public void onBindViewHolder(final ViewHolder holder, int position) {

         Log.d(TAG, "onBindViewHolder: " + position);

         if (holder.getItemViewType() == CARD) {
            // calculate the height of the image area
            LinearLayout rootView = findViewById(R.id.accessories_root);
            // The image height follows the root width, for example a width of 1000 gives a height
            // of 400.
            int rootWidth = rootView.getWidth();
            int imageHeight = (int) (rootWidth * HEIGHT_TO_WIDTH_IMAGE_RATIO);
            synchronized (mBoundViews) {
               mBoundViews.add(holder);
            }
            final Accessory accessory = mAccessoriesData.get(position - 1);

            holder.headTextView.setText(accessory.title);
            holder.descTextView.setText(accessory.subtitle);
            holder.linkTextView.setText(AMAZON_BTN_TEXT);
            holder.affiliateUrl = accessory.affiliateUrl;
            // Cleared so that a reused holder does not keep the previous item's picture until the
            // new one loads.
            holder.curImageView.setImageDrawable(null);
            holder.curImageView.getLayoutParams().width = rootWidth;
            holder.curImageView.getLayoutParams().height = imageHeight;
            holder.replacementImageView.getLayoutParams().width = rootWidth;
            holder.replacementImageView.getLayoutParams().height = imageHeight;

            if (StyleGuide.isRtl()) {
               // if RTL, move the description text to the right
               holder.bottomCardLayout.setGravity(Gravity.RIGHT);
               holder.descTextView.setGravity(Gravity.RIGHT);
            }

            holder.accessoryId = accessory.id;
            // Rotation restarts from the first image for the newly bound item.
            holder.curImageIndex = 0;

            // if the first image is already in the cache, load it from there
            new Thread(){
               public void run(){
                  if (accessory.imagesUrl.size() == 0)
                     return;
                  String firstImgUrl = accessory.imagesUrl.get(0);
                  String fName = getFileNameFromUrl(firstImgUrl);
                  File cacheFile = new File(mCacheDir, fName);
                  if (!cacheFile.exists())
                     return;
                  Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
                  runOnUiThread(new Runnable(){
                     public void run(){
                        if (accessory.id.equals(holder.accessoryId))
                           holder.curImageView.setImageBitmap(bitmap);
                     }
                  });
               }
            }.start();

         }
         else if (holder.getItemViewType() == HEADER) {
            CharSequence htmlSequence = StyleGuide.formatText(HEADER_TEXT, "h3", 0);
            holder.listFirstTextView.setText(htmlSequence);
            if (StyleGuide.isRtl())
               holder.layoutAroundFirstTextView.setGravity(Gravity.RIGHT);
         }
      }
   }

   /**
    * Blocking download that returns the decoded bitmap, or null on any IOException or when the
    * data cannot be decoded; callers check for null. The connection is closed in finally on every
    * path.
    */
   private Bitmap getBitmapFromURL(String src) {
      HttpURLConnection connection = null;
      try {
         URL url = new URL(src);
         connection = (HttpURLConnection) url.openConnection();
         connection.setDoInput(true);
         connection.connect();
         try (InputStream input = connection.getInputStream()) {
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
         }
      } catch (IOException e) {
         Log.d(TAG, "getBitmapFromURL: failed");
         e.printStackTrace();
         return null;
      } finally {
         if (connection != null)
            connection.disconnect();
      }
   }

   /**
    * Returns the text after the last '/', so "a/b/c.png" gives "c.png". A string without a slash
    * is returned whole, because lastIndexOf gives -1. URLs that end in the same segment map to the
    * same cache file.
    */
   final String getFileNameFromUrl(String url) {

      int i = url.lastIndexOf('/');
      String fName = url.substring(i + 1);
      return fName;
   }

   /**
    * Hides the list and shows the error layout with a localized title and message.
    */
   private void showError() {
      mRecyclerView.setVisibility(View.GONE);
      LinearLayout el = findViewById(R.id.accessories_error_layout);
      el.setVisibility(View.VISIBLE);
      Label labelMessage = findViewById(R.id.accessories_error_text);
      labelMessage.setText(ERROR_MESSAGE);

      Label labelTitle = findViewById(R.id.accessories_error_title);
      labelTitle.setText(StringsLocalizer.localize("Oops!"));

   }
   
   /**
    * Builds the image cache directory under the external cache directory and creates it if needed.
    */
   private File getDiskCacheDir(Context context) {
      File root = context.getExternalCacheDir();

      String cachePath = root.getPath();

      File path = new File(cachePath, ACCESSORIES_CACHE_SUBDIR);

      path.mkdirs();
      return path;
   }

   /**
    * Skips the URL when its file is already cached; otherwise it queues the download and save on
    * the pool. Once the pool is shut down the task is rejected and quietly dropped.
    */
   private void urlToCache(String url) {
      String fileName = getFileNameFromUrl(url);
      File cacheFile = new File(mCacheDir, fileName);
      if (cacheFile.exists())
         return;
      try {
         mExecutorService.execute(new Runnable()
         {
            public void run() {
               Bitmap bm = getBitmapFromURL(url);
               if (bm == null)
                  return;
               saveBitmapToDisk(bm, cacheFile);
            }
         });
      } catch (RejectedExecutionException e) {
         return;
      }
   }

   /**
    * Writes the PNG to a temporary file in the same directory and then renames it. The final file
    * name therefore appears only once the file is fully written, so exists() checks elsewhere
    * never see a partial image. If the rename fails, the temporary file is deleted, and PNG
    * ignores the quality value of 100.
    */
   private void saveBitmapToDisk(Bitmap bitmap, File cacheFile) {

      try {
         File tmpFile = File.createTempFile("img", ".tmp", cacheFile.getParentFile());
         FileOutputStream out = new FileOutputStream(tmpFile);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
         out.flush();
         out.close();
         if (!tmpFile.renameTo(cacheFile))
            tmpFile.delete();
      } catch (IOException e) {
         Log.d(TAG, "saveBitmapToDisk: failed");
         e.printStackTrace();
      }
   }

   /**
    * Loader thread with two passes: it first queues the first image of every uncached item, then
    * the remaining images of every item.
    */
   class loadImagesToCache extends Thread {
      private loadImagesToCache() {
      }

      public void run(){
         // Creates the directory again in case it was removed after getDiskCacheDir.
         if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
         }

         Log.d(TAG, "run: ");

         // The idea is that all the images which are bound to cards at that point
         // are loaded by the RecyclerView's adapter, so if the image isn't on
         // the disk currently, we cache them first and only afterwards
         // proceed to cache the rest of the list
         for (int i= 0; i<mAccessoriesData.size(); i++)
         {
            // we'll always cache the first image for each item

            Accessory accessory = mAccessoriesData.get(i);
            // Items without images are skipped.
            if (accessory.imagesUrl.size() == 0)
               continue;
            String imageUrl = accessory.imagesUrl.get(0);
            String fileName = getFileNameFromUrl(imageUrl);
            File cacheFile = new File(mCacheDir, fileName);
            if (cacheFile.exists())
               continue;
            final int finalI = i;
            final File finalCacheFile = cacheFile;
            final String finalImageUrl = imageUrl;
            try {
               mExecutorService.execute(new Runnable() {
                  public void run() {
                     downloadImage(finalI, finalImageUrl, finalCacheFile);
                  }
               });
            } catch (RejectedExecutionException e) {
               // A rejected task means the pool was shut down in onDestroy, so the whole thread
               // ends, including the second pass.
               return;
            }
         }

         // cache the rest of the items in background
         for (int i= 0; i<mAccessoriesData.size(); i++) {

            ArrayList<String> arr = mAccessoriesData.get(i).imagesUrl;
            for (int j=1; j<arr.size (); j++) {
               String url = arr.get(j);
               urlToCache(url);
            }
         }
      }

      /**
       * Runs on the UI thread; the index is used only for logging.
       */
      private void setBitmapOnHolder(int i, AccessoriesListAdapter.ViewHolder holder, Bitmap bm) {
         Log.d(TAG, "run: set bitmap " + i);
         holder.curImageView.setImageBitmap(bm);
      }

      /**
       * After saving, this finds the bound holder whose binding position minus one equals the item
       * index and posts the bitmap to it on the UI thread, stopping at the first match. When no
       * holder matches, the image stays on disk for the next bind.
       */
      public void downloadImage(final int finalI, String imageUrl, final File cacheFile) {
         Log.d(TAG, "run: download url " + finalI);
         Bitmap bm = getBitmapFromURL(imageUrl);
         if (bm == null)
            return;
         saveBitmapToDisk(bm, cacheFile);

         synchronized (mBoundViews) {
            for (final AccessoriesListAdapter.ViewHolder holder: mBoundViews) {
               if (holder.getBindingAdapterPosition() - 1 == finalI) {
                  runOnUiThread(new Runnable() {
                     public void run() {
                        setBitmapOnHolder(finalI, holder, bm);
                     }
                  });
                  break;
               }
            }
         }
      }
   }

   /**
    * Expects an object with an "Items" array. Title and subtitle use the current language only
    * when both objects have it; otherwise both fall back to "en". Any missing field throws
    * JSONException and the whole parse returns null. The list is reversed, so the last JSON item
    * becomes the first card.
    */
   private ArrayList<Accessory> parseAccessoriesData(String input) {
      try {
         JSONObject json = new JSONObject(input);
         JSONArray items = json.getJSONArray("Items");
         ArrayList<Accessory> parsedData = new ArrayList<>();
         for (int i=0; i<items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String id;
            String title, subtitle;
            String affiliateUrl;
            ArrayList<String> imagesUrl;

            id = item.getString("AccessoryId");
            JSONObject jsonTitle = item.getJSONObject("Title");
            JSONObject jsonSubtitle = item.getJSONObject("Subtitle");
            if (jsonTitle.has(mLang) && jsonSubtitle.has(mLang))
            {
               title = jsonTitle.getString(mLang);
               subtitle = jsonSubtitle.getString(mLang);
            }
            else
            {
               title = jsonTitle.getString("en");
               subtitle = jsonSubtitle.getString("en");
            }
            affiliateUrl = item.getString("AffiliateUrl");
            JSONArray imagesJsonArr = item.getJSONArray("ImagesUrl");
            imagesUrl = new ArrayList<>();
            for (int j=0; j<imagesJsonArr.length(); j++) {
               imagesUrl.add(imagesJsonArr.getString(j));
            }
            parsedData.add(new Accessory(id, title, subtitle, imagesUrl, affiliateUrl));
         }
         Collections.reverse(parsedData);
         return parsedData;
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return null;
   }
}
