/*
 * Photo actions behind dialogs and gallery export. The two save methods write into a subfolder of
 * the public pictures directory. From Android Q on, they insert a pending MediaStore row, stream
 * into it, then run a finalizer, or delete the row if writing fails. On older versions, they write
 * a plain file and broadcast a media scan. The dialog helpers build PopupFragment instances for
 * deleting, publishing and sharing a QuadRecord and wire their confirm actions to the given
 * callbacks; the share path can also switch a published photo back to private and persist that
 * change.
 */
package unnamed;



import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.StringsLocalizer;
import androidx.viewbinding.ViewBindings;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.dordanor.Core.FileUtils;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class PhotoUtils {
    /**
     * Does nothing for an empty list. The title and button label follow the list size, and the
     * extra warning about removal everywhere is shown only to subscribed users; otherwise the
     * subtitle is null. The runnable is handed to the popup's confirm action rather than run here.
     */
    public static void showDeleteDialog(FragmentActivity activity, List list, Runnable runnable) {
        if (list.isEmpty()) {
            return;
        }
        int size = list.size();
        String string = size == 1 ? "Delete this photo?" : "Delete photos?";
        String string2 = CloudUploader.isSubscribed() ? size == 1 ? "Deleting this photo removes it everywhere - app, desktop, and cloud." : "Deleting these photos removes them everywhere - app, desktop, and cloud." : null;
        // For three photos, the label is the localized "Delete %d photos" string formatted with 3.
        String deleteLabel = size == 1 ? Strings.localize("Delete photo") : String.format(Strings.localize("Delete %d photos"), Integer.valueOf(list.size()));
        new PopupFragment(R.drawable.main_delete, string, string2, deleteLabel, "Cancel", new RunnableAction(runnable, 0), null)
                .show(activity.getSupportFragmentManager(), "DELETE_PHOTO");
    }

    /**
     * Returns true once the JPEG is written and registered. Returns false on any exception inside
     * the try, including a failed MediaStore insert caught by requireNonNull, or when the legacy
     * folder cannot be created.
     */
    public static boolean saveBitmapToGallery(Bitmap bitmap, String fileName) {
        OutputStream outputStream;
        Uri uri;
        String picturesDir = Environment.DIRECTORY_PICTURES;
        // getClass on the application instance throws NullPointerException if it is not set. This
        // call sits outside the try, so that exception reaches the caller instead of becoming
        // false.
        BaseApplication.instance.getClass();
        String relativePath = picturesDir + "/Colorize Scans";
        PendingMediaFinalizer pendingMediaFinalizer = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Context context = BaseApplication.instance;
                context.getClass();
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                // IS_PENDING set to 1 keeps the new item hidden from other apps until the write
                // completes.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, (Integer) 1);
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                Objects.requireNonNull(uri);
                outputStream = contentResolver.openOutputStream(uri);
                // A non-null finalizer is what marks the MediaStore path for both the failure
                // cleanup and the success step below.
                pendingMediaFinalizer = new PendingMediaFinalizer(contentResolver, uri, 0);
            } else {
                String externalPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                BaseApplication.instance.getClass();
                String folder = externalPictures + "/Colorize Scans";
                // On legacy storage the folder must already exist or be created; otherwise false
                // is returned without writing anything.
                if (!FileUtils.createFolderIfNeeded(new File(folder))) {
                    return false;
                }
                File outputFile = new File(folder, fileName);
                outputStream = new FileOutputStream(outputFile);
                uri = Uri.fromFile(outputFile);
            }
            try {
                // Encodes as JPEG at quality 90 straight into the opened stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception writeError) {
                // The stream is closed, and a pending row is removed rather than left hidden.
                try { outputStream.close(); } catch (Exception ignored) { }
                if (pendingMediaFinalizer != null) {
                    BaseApplication.instance.getContentResolver().delete(uri, null, null);
                }
                // Rethrown so the outer handler logs it and returns false.
                throw writeError;
            }
            // On success, the MediaStore path hands off to the finalizer, while the file path asks
            // the media scanner to index the new file.
            if (pendingMediaFinalizer != null) {
                pendingMediaFinalizer.run();
            } else {
                scanMediaFile(uri);
            }
            return true;
        } catch (Exception e) {
            Log.w("PhotoUtils", "Error saving bitmap " + e.getMessage());
            return false;
        }
    }

    /**
     * Same flow as saveBitmapToGallery, but copies the file's bytes unchanged under the file's own
     * name. In the legacy folder, FileOutputStream overwrites any existing file with that name.
     */
    public static boolean saveFileToGallery(File file) {
        OutputStream outputStream;
        Uri uri;
        PendingMediaFinalizer pendingMediaFinalizer = null;
        String name = file.getName();
        String picturesDir = Environment.DIRECTORY_PICTURES;
        BaseApplication.instance.getClass();
        String relativePath = picturesDir + "/Colorize Scans";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = BaseApplication.instance.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, (Integer) 1);
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                Objects.requireNonNull(uri);
                outputStream = contentResolver.openOutputStream(uri);
                pendingMediaFinalizer = new PendingMediaFinalizer(contentResolver, uri, 1);
            } else {
                String externalPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                BaseApplication.instance.getClass();
                String folder = externalPictures + "/Colorize Scans";
                if (!FileUtils.createFolderIfNeeded(new File(folder))) {
                    return false;
                }
                File outputFile = new File(folder, name);
                outputStream = new FileOutputStream(outputFile);
                uri = Uri.fromFile(outputFile);
            }
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                // Copies 1 KB at a time. read returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                outputStream.flush();
                outputStream.close();
            } catch (Exception copyError) {
                // Both streams are closed, and a pending row is removed rather than left hidden.
                try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) { }
                try { outputStream.close(); } catch (Exception ignored) { }
                if (pendingMediaFinalizer != null) {
                    BaseApplication.instance.getContentResolver().delete(uri, null, null);
                }
                // As in saveBitmapToGallery, rethrowing makes the outer handler log the error and
                // return false after cleanup.
                throw copyError;
            }
            if (pendingMediaFinalizer != null) {
                pendingMediaFinalizer.run();
            } else {
                scanMediaFile(uri);
            }
            return true;
        } catch (Exception e) {
            Log.w("PhotoUtils", "Error saving image " + e.getMessage());
            return false;
        }
    }

    /**
     * Sends the URI to the media scanner through the application context so the file appears in
     * gallery apps. In this class it is called only on the legacy file path.
     */
    public static void scanMediaFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        BaseApplication.instance.sendBroadcast(intent);
    }

    /**
     * Inflates the publish form, requires its four text fields, prefills them and shows a popup
     * whose submit action runs a PublishTask with the form binding. If any field is missing, it
     * ends in throwNullPointer naming that view, and no popup is shown.
     */
    public static void showPublishDialog(FragmentActivity activity, final QuadRecord quadRecord, final PhotoActionListener photoActionListener) {
        ArrayList editTexts = new ArrayList();
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_showcase_details, null, false);
        // missingId is updated before each lookup, so the failure message names the first view
        // that was not found.
        int missingId = R.id.email;
        View emailView = ViewBindings.findChildViewById(view, R.id.email);
        if (emailView != null) {
            AppCompatEditText emailText = (AppCompatEditText) emailView;
            FieldBinding emailBinding = new FieldBinding(25, emailText, emailText, false);
            missingId = R.id.first_name;
            View firstNameView = ViewBindings.findChildViewById(view, R.id.first_name);
            if (firstNameView != null) {
                AppCompatEditText firstNameText = (AppCompatEditText) firstNameView;
                FieldBinding firstNameBinding = new FieldBinding(25, firstNameText, firstNameText, false);
                missingId = R.id.last_name;
                View lastNameView = ViewBindings.findChildViewById(view, R.id.last_name);
                if (lastNameView != null) {
                    AppCompatEditText lastNameText = (AppCompatEditText) lastNameView;
                    FieldBinding lastNameBinding = new FieldBinding(25, lastNameText, lastNameText, false);
                    missingId = R.id.story;
                    View storyView = ViewBindings.findChildViewById(view, R.id.story);
                    if (storyView != null) {
                        AppCompatEditText storyText = (AppCompatEditText) storyView;
                        // The inflated root is cast to ConstraintLayout, so the layout's root view
                        // must be one.
                        ConstraintLayout layout = (ConstraintLayout) view;
                        PublishFormBinding publishFormBinding = new PublishFormBinding(layout, emailBinding, firstNameBinding, lastNameBinding, new FieldBinding(25, storyText, storyText, false));
                        // The story text comes from the record's stored title; email and names
                        // come from the values CloudUploader returns.
                        String story = MetadataUtils.getTitle(quadRecord.getInfo());
                        storyText.setHint(Strings.localize("Tell your photo’s story (date, location, people, etc.)"));
                        storyText.setText(story);
                        editTexts.add(storyText);
                        emailText.setHint(Strings.localize("Email"));
                        emailText.setText(CloudUploader.getUserMail());
                        editTexts.add(emailText);
                        firstNameText.setHint(Strings.localize("First Name"));
                        firstNameText.setText(CloudUploader.getFirstName());
                        firstNameText.setBackground(null);
                        editTexts.add(firstNameText);
                        lastNameText.setHint(Strings.localize("Last Name"));
                        lastNameText.setText(CloudUploader.getLastName());
                        lastNameText.setBackground(null);
                        editTexts.add(lastNameText);
                        PublishTask publishTask = new PublishTask(publishFormBinding, activity, quadRecord, photoActionListener, 7);
                        PopupFragment popupFragment = new PopupFragment(R.drawable.main_show_off, Strings.localize("One last step..."), Strings.localize("Enter your info so we can give you credit if your photo is featured."), "Submit photo", "Cancel", new RunnableAction(publishTask, 0), null);
                        layout.getClass();
                        // The whole form is attached as the popup's media view, and the four
                        // fields are passed on in the order story, email, first name, last name.
                        popupFragment.mediaView = layout;
                        popupFragment.cancelable = false;
                        popupFragment.editTexts = editTexts;
                        popupFragment.show(activity.getSupportFragmentManager(), "publish_fragment_tag");
                        return;
                    }
                }
            }
        }
        ThrowHelpers.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * Toggles publication. If the record's discovery flag is off, it shows a consent popup whose
     * Continue action goes to ShowOffClickListener. If the flag is on, it immediately makes the
     * photo private and saves that change.
     */
    public static void showShareDialog(FragmentActivity activity, QuadRecord quadRecord, PhotoActionListener photoActionListener) {
        EventLogger.logEvent("PHOTO_TAP_DISCOVER");
        if (!MetadataUtils.getDiscovery(quadRecord)) {
            String message = Strings.localize("By clicking “Continue” you give us the rights to publish this photo on our website or newsletter and consent to our <u>Terms of Use</u> and <u>Privacy Policy</u>.");
            PopupFragment popupFragment = new PopupFragment(R.drawable.main_show_off, "Show off your photo", message, "Continue", "No thanks, maybe later", new ShowOffClickListener(activity, quadRecord, photoActionListener, 2), null);
            popupFragment.secondaryButtonText = "https://photos.example/terms-of-use";
            popupFragment.show(activity.getSupportFragmentManager(), "FRAGMENT_SHOW_OFF");
            return;
        }
        EventLogger.logEvent("DISCOVERY_OFF");
        new PopupFragment.MessagePopupFragment(0, "Photo is unpublished (private)").showIn(activity);
        // The flag is cleared in the record's info map, and then the activity's whole quads list
        // is written back to the record's quads file so the change persists.
        quadRecord.getInfo().put("Discovery", Boolean.FALSE);
        // The listener must be a SinglePhotoActivity, otherwise this cast throws
        // ClassCastException. The activity's current record is set to this one before saving.
        SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity) photoActionListener;
        singlePhotoActivity.currentQuad = quadRecord;
        QuadRecord.writeQuads(quadRecord.getQuadsFile(), singlePhotoActivity.quads);
    }
}
