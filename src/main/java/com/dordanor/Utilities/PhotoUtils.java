/*
 * Saves images and videos into the device's shared Pictures storage and drives the save dialogs
 * around it. Each of the three ...ToExternalStorage methods picks its path by SDK level: on
 * Android Q and later it inserts a MediaStore row marked pending, writes through the resolver's
 * stream, then clears the flag and broadcasts a media-scan intent; on older versions it writes a
 * plain file under the public Pictures folder and broadcasts its file URI. Single-photo saves
 * request storage permissions, show a loading fragment, download the file through CloudUploader if
 * it is not on disk, then copy it. List saves go through shareToZip, which builds a JSON-described
 * popup whose button tags route to QuadsSaver, a benefits screen or a desktop deep link.
 */
package com.dordanor.Utilities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Account.AccountView;
import com.dordanor.Account.BenefitsScreen;
import com.dordanor.Album.QuadsSaver;
import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Content.Album;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Core.FileUtils;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.PermissionsRequester;
import com.dordanor.UIUtils;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

public class PhotoUtils
{
    /**
     * Static-only helper; the private constructor keeps it from being instantiated.
     */
    private PhotoUtils() { }
    
    /**
     * Every local-save choice in shareToZip ends here, including the read-only shortcut; the whole
     * list goes to a new QuadsSaver bound to the activity.
     */
    private static void actualSavePhotos(FragmentActivity activity, List<AnnotatedQuad> appData)
    {
        new QuadsSaver(activity).saveQuads(appData);
    }
    
    /**
     * Encodes the bitmap as JPEG and stores it under name, used verbatim with no extension
     * appended. Returns true only when the write and the publishing step finish without an
     * exception; any exception is logged and turned into false.
     */
    public static boolean saveBitmapToExternalStorage(Bitmap bitmap, String name)
    {
        // Only the Q+ branch uses this MediaStore relative path; a save folder named "MyApp" gives
        // "Pictures/MyApp".
        String relativeLocation =  Environment.DIRECTORY_PICTURES + "/" + Application.get().getSaveFolderName();
        boolean success = true;
    	try 
        {
            OutputStream fOut;
            Uri imageUri;
            // Stays null on the pre-Q branch, so a non-null value marks that a pending MediaStore
            // row exists; that decides both the cleanup on failure and how the save is announced.
            Utils.GenericCallback finish = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                final ContentResolver resolver = Application.get().getContext().getContentResolver();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
                // A pending row is hidden from other apps until the bytes are written; finish
                // clears the flag afterwards.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // A failed insert returns null, and requireNonNull turns that into an exception,
                // so the outer catch logs it and the method returns false.
                fOut = resolver.openOutputStream(Objects.requireNonNull(imageUri));

                final Uri finalImageUri = imageUri;

                // Run only after the stream has closed without error: it clears the pending flag,
                // then broadcasts the content URI.
                finish = new Utils.GenericCallback()
                {
                    @Override
                    public void run()
                    {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        resolver.update(finalImageUri, values, null, null);

                        PhotoUtils.sendImageSavedIntent(finalImageUri);
                    }
                };
            }
            else
            {
                // Before Q the file goes straight to <public Pictures>/<save folder>/<name>;
                // FileOutputStream truncates any existing file of that name.
                File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + Application.get().getSaveFolderName());

                boolean result = FileUtils.createFolderIfNeeded(imagePath);
                if (result == false)
                    return false;

                File image = new File(imagePath, name);

                fOut = new FileOutputStream(image);
                imageUri = Uri.fromFile(image);
            }

            try
            {
                // Quality 90 on the 0–100 JPEG scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.flush();
                Objects.requireNonNull(fOut).close();
            }
            catch (Exception writeError)
            {
                // Closes quietly, removes the pending MediaStore row so no half-written entry
                // stays listed, then rethrows so the outer catch logs and returns false.
                try { fOut.close(); } catch (Exception ignored) { }
                if (finish != null)
                    Application.get().getContentResolver().delete(imageUri, null, null);
                throw writeError;
            }

            // Q+ publishes through finish; pre-Q only announces the file URI to the media scanner.
            if (finish != null)
                finish.run();
            else
                sendImageSavedIntent(imageUri);
        } 
        catch (Exception e) 
        {
            Log.w("PhotoUtils", "Error saving bitmap " + e.getMessage());
            success = false;
        }
    	
    	return success;
    }

    /**
     * Copies the file's bytes unchanged, keeping its own file name as the display name; on Q+ the
     * MIME type is set to image/jpg whatever the bytes hold. Same pending-row, cleanup and
     * return-value rules as saveBitmapToExternalStorage.
     */
    public static boolean saveImageToExternalStorage(final File file)
    {
        final String name = file.getName();
        final String relativeLocation =  Environment.DIRECTORY_PICTURES + "/" + Application.get().getSaveFolderName();

        boolean success = true;

        try
        {
            OutputStream fOut;
            Uri imageUri;

            Utils.GenericCallback finish = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                final ContentResolver resolver = Application.get().getContentResolver();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fOut = resolver.openOutputStream(Objects.requireNonNull(imageUri));

                final Uri finalImageUri = imageUri;

                finish = new Utils.GenericCallback()
                {
                    @Override
                    public void run()
                    {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        resolver.update(finalImageUri, values, null, null);

                        PhotoUtils.sendImageSavedIntent(finalImageUri);
                    }
                };
            }
            else
            {
                File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + Application.get().getSaveFolderName());

                boolean result = FileUtils.createFolderIfNeeded(imagePath);
                if (result == false)
                    return false;

                File image = new File(imagePath, name);

                fOut = new FileOutputStream(image);
                imageUri = Uri.fromFile(image);
            }

            InputStream is = null;
            try
            {
                is = new FileInputStream(file);
                int bytesRead;
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks and writes only the bytes read, so a final 300-byte chunk
                // writes 300, not 1024; read returns -1 at end of file, which ends the loop.
                while ((bytesRead = is.read(buffer)) > 0)
                {
                    fOut.write(buffer, 0, bytesRead);
                }

                is.close();
                fOut.flush();
                Objects.requireNonNull(fOut).close();
            }
            catch (Exception copyError)
            {
                // Both streams are closed quietly so a close failure cannot hide the original
                // copyError that is rethrown.
                try { if (is != null) is.close(); } catch (Exception ignored) { }
                try { fOut.close(); } catch (Exception ignored) { }
                if (finish != null)
                    Application.get().getContentResolver().delete(imageUri, null, null);
                throw copyError;
            }

            if (finish != null)
            {
                finish.run();
            }
            else
            {
                sendImageSavedIntent(imageUri);
            }
        }
        catch (Exception e)
        {
            Log.w("PhotoUtils", "Error saving image " + e.getMessage());
            success = false;
        }

        return success;
    }

    private static void savePhoto(BaseActivity activity, AnnotatedQuad annotatedQuad)
    {
        // Saves a quad through its extracted file path.
        savePhoto(activity, annotatedQuad.getExtractedPath());
    }

	/**
	 * Asks for write and read storage permissions first; the save runs from the grant callback,
	 * while a denial shows the permission dialog and saves nothing.
	 */
	public static void savePhoto(final BaseActivity activity, final String filename)
	{
		activity.requestPermissionsIfNeeded(new PermissionsRequester()
		{
			@Override
			public String[] requiredPermissions()
			{
				return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
			}
	    	
			@Override
			public void onGrantedPermissions(boolean grantedAllNeeded)
			{
				savePhotoWithPermissions(activity, filename);
			}

			@Override
			public void onDeniedPermissions(boolean shouldTryAgain)
			{
				UIUtils.showPermissionDialog(activity, true);
			}
		});
	}
	
    /**
     * Shows a loading fragment tagged "SAVING" and dismisses it on each branch below, the download
     * failure included, before any message is shown.
     */
    private static void savePhotoWithPermissions(final FragmentActivity activity, String filename)
    {
        final LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.setText(StringsLocalizer.Localize("Saving..."));
        loadingFragment.show(activity.getSupportFragmentManager(), "SAVING");

        final File extractedFile = new File(filename);
        if (extractedFile.exists() == false)
        {
            // When the file is not on disk it is fetched through CloudUploader first and the copy
            // runs in the callback. The copy reads extractedFile, the path that was asked for, not
            // the filePath the callback reports.
            CloudUploader.getInstance().downloadFile(filename, null, false, new CloudUploader.FileDownloadCallback()
            {
                @Override
                public void afterDownload(String filePath, boolean success)
                {
                    if (success == true)
                    {
                        boolean saveResult = PhotoUtils.saveImageToExternalStorage(extractedFile);

                        // Hide the loading view
                        loadingFragment.dismiss();

                        if (saveResult)
                        {
                            // The returned promise may be null, in which case no broadcast is
                            // sent; otherwise the local SUCCESSFUL_EXPORT broadcast goes out when
                            // the promise succeeds.
                            Promise<Object> promise = PopupMessageDialogFragment.showAutoDisappearingMessage(activity, "main/done", "Saved");

                            if (promise != null)
                            {
                                promise.onSuccess(new Promise.SuccessCallback<Object>()
                                {
                                    @Override
                                    public void onSuccess(Object result)
                                    {
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("CloudUploader.SUCCESSFUL_EXPORT"));
                                    }
                                });
                            }
                        }
                        else
                        {
                            // Only logged; no message is shown to the user.
                            Log.e("PhotoUtils", "Error saving image (downloaded) " + filePath);
                        }
                    }
                    else
                    {
                        Log.e("PhotoUtils", "Error downloading file " + filePath);
                        loadingFragment.dismiss();
                    }
                }
            });
        }
        else
        {
            boolean saveResult = PhotoUtils.saveImageToExternalStorage(extractedFile);

            // Hide the loading view
            loadingFragment.dismiss();

            if (saveResult)
            {
                // Same success flow as the downloaded branch above.
                Promise<Object> promise = PopupMessageDialogFragment.showAutoDisappearingMessage(activity, "main/done", "Saved");

                if (promise != null)
                {
                    promise.onSuccess(new Promise.SuccessCallback<Object>()
                    {
                        @Override
                        public void onSuccess(Object result)
                        {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("CloudUploader.SUCCESSFUL_EXPORT"));
                        }
                    });
                }
            }
            else
            {
                Log.e("PhotoUtils", "Error saving image " + filename);
            }
        }
    }
	
	public static void savePhotos(final FragmentActivity activity, final List<AnnotatedQuad> appDataList)
	{
		// An empty list returns at once, with no dialog shown.
		if (appDataList.size() == 0)
			return;

		shareToZip(activity, appDataList);
	}
    
    /**
     * Same copy-and-publish shape as saveImageToExternalStorage, but the Q+ row goes into the
     * Video collection with MIME video/mp4, under the same Pictures relative path.
     */
    public static boolean saveVideoToExternalStorage(File file)
    {
        final String name = file.getName();
        boolean success = true;
        try
        {
            OutputStream fOut;
            Uri videoUri;

            Runnable finish = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                String relativeLocation =  Environment.DIRECTORY_PICTURES + "/" + Application.get().getSaveFolderName();

                final ContentResolver resolver = Application.get().getContext().getContentResolver();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

                // If the insert throws, it is retried once with DCIM/Camera; a second throw
                // reaches the outer catch and gives false. A null result does not trigger the
                // retry; it fails at requireNonNull below.
                try
                {
                    videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                catch (Exception ex)
                {
                    // Fall back to the camera folder if the insert fails
                    relativeLocation =  Environment.DIRECTORY_DCIM + "/Camera";
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
                    videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                }

                fOut = resolver.openOutputStream(Objects.requireNonNull(videoUri));

                final Uri finalVideoUri = videoUri;

                finish = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        resolver.update(finalVideoUri, values, null, null);

                        PhotoUtils.sendImageSavedIntent(finalVideoUri);
                    }
                };
            }
            else
            {
                File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + Application.get().getSaveFolderName());

                boolean result = FileUtils.createFolderIfNeeded(imagePath);
                if (result == false)
                    return false;

                File image = new File(imagePath, name);

                fOut = new FileOutputStream(image);
                videoUri = Uri.fromFile(image);
            }

            InputStream is = null;
            try
            {
                is = new FileInputStream(file);
                int bytesRead;
                byte[] buffer = new byte[1024];
                while ((bytesRead = is.read(buffer)) > 0)
                {
                    fOut.write(buffer, 0, bytesRead);
                }

                is.close();
                fOut.flush();
                Objects.requireNonNull(fOut).close();
            }
            catch (Exception copyError)
            {
                try { if (is != null) is.close(); } catch (Exception ignored) { }
                try { fOut.close(); } catch (Exception ignored) { }
                // Removes the pending video row after a failed copy, as in the image methods,
                // before rethrowing.
                if (finish != null)
                    Application.get().getContext().getContentResolver().delete(videoUri, null, null);
                throw copyError;
            }

            if (finish != null)
                finish.run();
            else
                sendImageSavedIntent(videoUri);
        }
        catch (Exception e)
        {
            Log.w("PhotoUtils", "Error saving video " + e.getMessage());
            success = false;
        }

        return success;
    }

    /**
     * Used for both images and videos, with content URIs on Q+ and file URIs before; the broadcast
     * goes through the application context.
     */
    public static void sendImageSavedIntent(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        Application.get().sendBroadcast(intent);
    }

	static public void shareToZip(final FragmentActivity activity, Album toAddTo, final List<AnnotatedQuad> selectedQuads)
    {
        // When this returns true, the menu offers good and best quality and the event is logged;
        // when false, a single "Save to this device" button with tag LOCAL replaces both.
        boolean hasSaveLock = AccountView.checkLocks(AccountView.LockType.SAVE_FULL_RES);

        // A read-only application skips the dialog entirely and saves straight away.
        if (Application.get().isReadOnly())
        {
        	actualSavePhotos(activity, selectedQuads);
        	return;
        }

        String buttons;
        // buttons holds comma-separated JSON objects with no surrounding brackets; the template's
        // [%s] supplies them.
        buttons = "{ \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"IconColor\" : \"PRIMARY\", \"Text\" : \"Save in good quality\", \"Icon\" : \"item/good_quality\", \"Color\" : \"text_body\", \"BgColor\" : \"WHITE\", \"Style\" : \"item\", \"Tag\" : \"LOCAL\" },";
        buttons += "{ \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"IconColor\" : \"PRIMARY\", \"Text\" : \"Save in best quality\", \"Icon\" : \"item/best_quality\", \"Color\" : \"text_body\", \"BgColor\" : \"WHITE\", \"Style\" : \"item\", \"Tag\" : \"LOCAL_BEST\" }";
        
        if (!hasSaveLock)
            buttons = "{ \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"IconColor\" : \"PRIMARY\", \"Text\" : \"Save to this device\", \"Icon\" : \"menu/device\", \"Color\" : \"text_body\", \"BgColor\" : \"WHITE\", \"Style\" : \"item\", \"Tag\" : \"LOCAL\" }";

        
        // Starts with a comma because buttons is non-empty on both branches, so the result stays a
        // valid list of objects.
        buttons += ",{ \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"IconColor\" : \"PRIMARY\", \"Text\" : \"Send to my computer\", \"Icon\" : \"item/pc_quality\", \"Color\" : \"text_body\", \"BgColor\" : \"WHITE\", \"Style\" : \"item\", \"Tag\" : \"PC\" }";
        if (hasSaveLock)
        {
        	EventLogger.logEvent("USER_LOCKED_SAVES");
        }

        // The template has no other percent signs, so String.format only fills %s; any literal
        // percent added to this text would need to be written as %%.
        String json = "{ \"Scroll\" : [ { \"Type\" : \"BigSpace\" }, { \"Type\" : \"Icon\", \"Icon\" : \"main/save\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Choose one of these saving options\", \"Style\" : \"h3\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"ButtonsTable\", \"ExtraSideMargins\" : \"YES\", \"BorderColor\" : \"SEPARATOR\", \"Vertical\" : \"YES\", \"Buttons\" : [%s] },{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"Close\", \"Style\" : \"f\", \"Tag\" : \"CANCEL\" },{ \"Type\" : \"BigSpace\" } ] }";
        json = String.format(json, buttons); 

		// Tags are compared ignoring case. CANCEL, attached to the Close text, matches no branch,
		// so it only dismisses. Both LOCAL and LOCAL_BEST end in the same actualSavePhotos call,
		// with no quality setting passed.
		NataliTaliMemo memo = new NataliTaliMemo(activity, json, new NataliTaliMemo.OnActionListener()
        {
            @Override
            public void onAction(String tag)
            {
            	// The popup is dismissed before any action starts, using the same tag it is shown
            	// under below.
            	PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "SAVE_OPTIONS");
                if (tag.equalsIgnoreCase("PC"))
                {
                    // The deep link is the application's scheme followed by "desktopaccess".
                    Application.get().startDeepLink(activity, Application.getDeeplinkScheme() + "desktopaccess");
                    EventLogger.logEvent("SENDTODESKTOP_SHOW_FROM_SHARE");
                }
                if (tag.equalsIgnoreCase("LOCAL_BEST"))
                {
                    // The save for LOCAL_BEST runs only when the benefits screen calls this
                    // Runnable.
                    Application.showBenefits(activity, BenefitsScreen.ORIGIN_STRINGS.SAVEBEST, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        	actualSavePhotos(activity, selectedQuads);
                        }
                    });
                }
                if (tag.equalsIgnoreCase("LOCAL"))
                {
                    actualSavePhotos(activity, selectedQuads);
                }
            }
        });
        
		// Shown under "SAVE_OPTIONS", the tag the listener dismisses.
		PopupMessageDialogFragment.showWithMemo(activity.getSupportFragmentManager(), memo, "SAVE_OPTIONS");
    }
    
	public static void shareToZip(final FragmentActivity activity, final List<AnnotatedQuad> selectedQuads)
	{
		// Passes null for the album.
		shareToZip(activity, null, selectedQuads);
	}
}
