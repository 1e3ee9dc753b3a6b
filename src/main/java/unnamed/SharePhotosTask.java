/*
 * Runs a photo share task in one of two modes, chosen by the order of the constructor arguments.
 * Mode 1 sends the photos through sharePhotosToPackage with "send_as_email" and logs the photo
 * count. Mode 0 needs a non-empty list. It records the "SharedPicture" preference and then either
 * shares the photos or first shows an email prompt. If the list is null or empty, mode 0 shows the
 * select-photos dialog instead.
 */
package unnamed;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dordanor.colorize.R;
import com.dordanor.share.ShareSinglePhotoActivity;

import java.util.List;

public final class SharePhotosTask implements Runnable {
    public final int mode;
    public final List photos;
    public final FragmentActivity fragmentActivity;
    public final ShareSinglePhotoActivity activity;

    /**
     * The (list, fragmentActivity, activity) argument order selects mode 0.
     */
    public SharePhotosTask(List list, FragmentActivity fragmentActivity, ShareSinglePhotoActivity shareSinglePhotoActivity) {
        this.mode = 0;
        this.photos = list;
        this.fragmentActivity = fragmentActivity;
        this.activity = shareSinglePhotoActivity;
    }

    /**
     * The (activity, fragmentActivity, list) argument order selects mode 1.
     */
    public SharePhotosTask(ShareSinglePhotoActivity shareSinglePhotoActivity, FragmentActivity fragmentActivity, List list) {
        this.mode = 1;
        this.activity = shareSinglePhotoActivity;
        this.fragmentActivity = fragmentActivity;
        this.photos = list;
    }

    @Override
    public final void run() {
        // The mode 1 path calls photos.size(), so it requires a non-null list.
        if (this.mode != 0) {
            SharePhotosHelper.sharePhotosToPackage(this.activity, this.fragmentActivity, null, this.photos, "send_as_email");
            EventLogger.logValue(this.photos.size(), "SHARE_MAIL");
        } else if (this.photos != null && this.photos.size() > 0) {
            // The flag is saved before the email check, so it is set even when the prompt takes
            // over from the share.
            Prefs.getInstance(null).putBoolean("SharedPicture", true);
            Prefs.getInstance(null).save();
            boolean emailGiven = Prefs.getInstance(null).getBoolean("EmailGivenForSave", false);
            // The prompt is shown only when the stored user mail is null or empty and
            // "EmailGivenForSave" is not true.
            if (TextUtils.isEmpty(CloudUploader.getUserMail()) && !emailGiven) {
                EmailPromptDialog emailPromptDialog = new EmailPromptDialog(R.drawable.main_mail_register, "Save your photo(s)", "Access your photos on your computer, too. Enter your email to continue.", "Skip", "CAMERAROLL", new EmailGivenAction(2), new ShowOffClickListener(this.activity, this.photos, this.fragmentActivity, 5));
                emailPromptDialog.emailShown = true;
                FragmentManager supportFragmentManager = this.fragmentActivity.getSupportFragmentManager();
                emailPromptDialog.show(supportFragmentManager, "MAIL_PROMPT");
                // Returning here skips the immediate share. The share now depends on the dialog's
                // listeners, which receive the same activity, photos and fragmentActivity.
                return;
            }
            SharePhotosHelper.sharePhotos(this.activity, this.fragmentActivity, this.photos);
        } else {
            SharePhotosHelper.showSelectPhotosDialog(this.fragmentActivity);
        }
    }
}
