/*
 * Background loop that loads the current photo until loaderExecutor shuts down. Each pass
 * snapshots the index, stage, quad and shared thumbsReady flag. Stages 0 and 1 decode a _thumb2 or
 * original file and hand it to the UI thread. Stage 2, in EDIT mode or while full resolution
 * loads, fetches _thumb and full files. Otherwise it runs black-and-white detection, then sets up
 * a FaceBottomSheet. Each download sets a flag first so later passes wait instead of repeating it.
 * Waits are 100 or 200 ms sleeps.
 */
package com.dordanor.SingleShot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dd.plist.NSDictionary;
import com.dordanor.Core.AutoDetectBW;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppComponentHolder;
import unnamed.ColorizeFailureCallback;
import unnamed.DynamicRangeProfileHolder;
import unnamed.FaceBottomSheet;
import unnamed.FaceSetupTask;
import unnamed.CloudUploader;
import com.dordanor.Utilities.MetadataUtils;
import unnamed.PhotoDisplayTask;
import unnamed.QuadRecord;
import unnamed.ThumbRequestCallback;

public final class ThumbnailLoaderTask
    implements Runnable
{
    /**
     * Its fields are read on this thread and written by the UI thread.
     */
    public final SinglePhotoActivity activity;

    public ThumbnailLoaderTask(SinglePhotoActivity activity)
    {
        this.activity             = activity;
    }

    @Override
    public final void run()
    {
        SinglePhotoActivity activity = this.activity;
        CloudUploader fileUploader = activity.fileUploader;

        while (!activity.loaderExecutor.isShutdown())
        {
            // Read before the stage: the UI thread sets the stage, then clears thumbsReady.
            boolean thumbsReady = SinglePhotoActivity.thumbsReady;
            // These values are fixed for the whole pass, while photoPaths is read fresh each time.
            int currentIndex = activity.currentIndex;
            int loadStage = activity.loadStage;
            QuadRecord currentQuad = activity.currentQuad;
            ArrayList quads = activity.quads;

            if (activity.photoPaths.size() == 0)
            {
                // With an empty list, an out-of-range index or a null path, the loop starts the
                // next pass immediately without sleeping.
                continue;
            }

            if (currentIndex < 0 || currentIndex >= activity.photoPaths.size())
            {
                continue;
            }

            String photoPath = QuadRecord.stripInnerSuffix((String) activity.photoPaths.get(currentIndex));

            if (photoPath == null)
            {
                continue;


            }
            // currentName is compared with lastFullResName and lastThumbName in stage 2.
            File currentPhoto = new File(photoPath);
            String currentName = currentPhoto.getName();


            if ((loadStage == 0 || loadStage == 1) && !thumbsReady)
            {
                // For example, /a/p1.jpg becomes /a/p1_thumb2.jpg; every ".jpg" in the path is
                // replaced. Stage 0 targets the thumb2 file and stage 1 the original.
                String thumb2Path = ((String) activity.photoPaths.get(currentIndex)).replace(".jpg", "_thumb2.jpg");
                String originalPath = (String) activity.photoPaths.get(currentIndex);
                String finalPath = loadStage == 0 ? thumb2Path : originalPath;
                File finalPhoto = new File(finalPath);

                File thumb2 = new File(thumb2Path);
                File originalPhoto = new File(originalPath);

                // If we are asking for thumb2 and it isn't there, fall back first to the original so the UI is never blank
                if (loadStage == 0 && !thumb2.exists())
                {
                    if (originalPhoto.exists())
                    {
                        // Only the local stage changes; activity.loadStage stays 0, so the next
                        // pass makes the same check again.
                        loadStage = 1;
                        finalPhoto = new File(originalPath);
                    }
                    else if (SinglePhotoActivity.isVirtualAlbum)
                    {
                        // Wait for a download to complete
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException exception) {}
                        continue;
                    }
                    else
                    {
                        // Request the thumb2 download only once
                        SinglePhotoActivity.isVirtualAlbum = true;
                        // Download the first of the two files.
                        fileUploader.download(thumb2Path, new ColorizeFailureCallback(12));
                        // The original is also requested, with a callback carrying index and 0,
                        // unless a pass has already requested it. With nothing on disk yet, this
                        // pass decodes nothing.
                        if(!SinglePhotoActivity.originalRequested)
                        {
                            SinglePhotoActivity.originalRequested = true;
                            fileUploader.download(originalPath, new ThumbRequestCallback(this,currentIndex,0));
                        }
                    }
                }

                // If the original is missing and already requested, the loop sleeps and retries;
                // otherwise it requests it with a callback carrying 1.
                if (loadStage == 1 && !originalPhoto.exists())
                {
                    if (SinglePhotoActivity.originalRequested)
                    {
                        // Wait for a download to complete
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException exception) {}
                        continue;
                    }

                    SinglePhotoActivity.originalRequested = true;
                    fileUploader.download(originalPath, new ThumbRequestCallback(this,currentIndex,1));
                }
                if (finalPhoto.exists())
                {
                    // Decode bitmap
                    Bitmap potentialThumb = BitmapFactory.decodeFile(finalPhoto.getPath(), new BitmapFactory.Options());

                    // Wait until no animation runs and the activity isn't paused
                    while ((activity.isAnimating || activity.isPaused) && !activity.loaderExecutor.isShutdown())
                    {
                        // The wait also ends on shutdown, and the already decoded bitmap is then
                        // still handed over.
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e1) {}
                    }

                    // Setting this makes the next pass skip stages 0 and 1.
                    SinglePhotoActivity.thumbsReady = true;
                    // Set the photo view on the UI thread
                    activity.runOnUiThread(new PhotoDisplayTask(this,currentIndex,potentialThumb,finalPhoto));
                    // Faces are checked only for a decoded original, not a thumb2, and never for
                    // back photos. A stored FacesDic means detection already ran.
                    if (!finalPhoto.getName().contains("_thumb2.jpg") && !activity.isBackPhoto)
                    {
                        // If faces haven't been detected yet, detect them
                        if (!currentQuad.getInfo().containsKey("FacesDic"))
                        {
                            SinglePhotoActivity.detectFacesInImage(activity, currentQuad, potentialThumb, quads);
                        }
                        else
                        {
                            activity.hasFaces = true;
                        }
                    }
                }
            }
            else if (loadStage == 2 && (activity.viewMode == SinglePhotoActivity.ViewMode.EDIT ||
                activity.isFullResLoading) &&
                // Something hasn't been loaded yet
                (!currentName.equals(activity.lastFullResName) ||
                !currentName.equals(activity.lastThumbName)))
            {
                // First we try loading the _thumb version
                String thumbPath = photoPath.replace(".jpg", "_thumb.jpg");
                // For example, /a/p1.jpg gives /a/p1_thumb.jpg.
                File thumbInfo = new File(thumbPath);

                // If the bitmap has changed, attempt to load the _thumb
                if (!currentName.equals(activity.lastThumbName))
                {
                    // If the thumbnail isn't on disk and isn't loading yet, load it
                    if (!thumbInfo.exists() && !activity.isLoadingStarted)
                    {
                        // The flag is set before the request so later passes don't repeat it while
                        // it stays set.
                        activity.isLoadingStarted = true;
                        fileUploader.download(thumbPath, new DynamicRangeProfileHolder(29,this));
                    }
                    // If the photo is on disk, check to see if we can decode it
                    else if (thumbInfo.exists())
                    {
                        Bitmap decodedThumbnail = BitmapFactory.decodeFile(thumbPath);
                        if (decodedThumbnail != null)
                        {
                            // A successful decode only records the name; the thumbnail bitmap
                            // itself is not kept.
                            activity.lastThumbName = currentName;
                        }
                    }
                    else
                    {
                        // The thumb is missing and its download was already started, so the name
                        // stays cleared.
                        activity.lastThumbName = null;
                    }
                }

                if (currentName.equals(activity.lastFullResName))
                {
                    // The full resolution file is already loaded, so the loop moves on to the next
                    // pass at once.
                    continue;
                }

                // If the photo isn't on disk and isn't loading yet, download it
                if (!currentPhoto.exists() && !activity.isStopped)
                {
                    // The flag is set before the full-size request so later passes don't request
                    // it again while it stays set.
                    activity.isStopped = true;
                    fileUploader.download(photoPath, new AppComponentHolder(2,this));
                }

                if (currentPhoto.exists())
                {
                    Bitmap decodedPhoto = BitmapFactory.decodeFile(photoPath);
                    if (decodedPhoto != null)
                    {
                        // A failed decode leaves both fields as they were, and the next pass tries
                        // again.
                        activity.lastFullResName = currentName;
                        activity.fullResBitmap = decodedPhoto;
                    }
                }
                else
                {
                    // If the file is still missing, both fields are cleared and the loop waits 100
                    // ms before retrying.
                    activity.lastFullResName = null;
                    activity.fullResBitmap = null;
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e1) {}
                }
            }
            else
            {
                // Detect black & white first, then set up the face hints
                int currentState = activity.bwState;
                // A bwState of -1 means detection hasn't run yet. It runs here, on this thread, on
                // currentBitmap.
                if (currentState == -1 && !activity.isBackPhoto)
                {
                    // Determine whether the photo is black & white
                    activity.bwState = AutoDetectBW.detectIsBW(activity.currentBitmap);
                }
                else if (activity.bottomSheet == null && (activity.isMiniApp || activity.hasFaces) &&
                    currentState != -1 && currentQuad != null)
                {
                    NSDictionary facesDic = (NSDictionary)currentQuad.getInfo().get("FacesDic");

                    // Check whether a back photo exists
                    activity.backPhotoFile = MetadataUtils.getBackPhotoFile(currentQuad);
                    activity.hintRoot.setTag("");

                    // Once bottomSheet is non-null this branch stops running, so a sheet is set up
                    // once per null bottomSheet.
                    if (activity.prefs.getInt("ViewPhoto", 0) < 2)
                    {
                        activity.bottomSheet = new FaceBottomSheet();
                    }
                    else
                    {
                        ArrayList<FaceBottomSheet> hints = new ArrayList<>();
                        if (activity.isBackPhoto)
                        {
                            hints.clear();
                        }
                        if (!hints.isEmpty())
                        {
                            activity.bottomSheet = hints.get((int)Math.floor(Math.random() * hints.size()));
                        }
                        else
                        {
                            activity.bottomSheet = new FaceBottomSheet();
                        }
                    }
                    // Setup goes to the UI thread with the index snapshot from this pass.
                    activity.runOnUiThread(new FaceSetupTask(currentIndex,7,this));
                }
                else
                {
                    try
                    {
                        // With nothing to do, the loop idles for 200 ms.
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e1) {}
                }
            }
        }
    }
}
