/*
 * Runnable holding a kind, three untyped objects and a flag. Its switch has only a default branch,
 * so every kind completes a photo duplication: it dismisses the loading dialog, adds the photo to
 * the activity and shows a confirmation popup.
 */
package unnamed;

import android.util.Log;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.R;

public final class PhotoTaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;

    public PhotoTaskRunnable(int kind, Object first, Object second, Object third, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean flag = this.flag;
        Object first = this.first;
        Object second = this.second;
        Object third = this.third;
        switch (this.kind) {
            default:
                // The three objects must be a DuplicatePhotoTask, a LoadingDialogFragment and a
                // QuadRecord, in that order, or the casts throw ClassCastException.
                DuplicatePhotoTask duplicatePhotoTask = (DuplicatePhotoTask) first;
                LoadingDialogFragment loadingDialog = (LoadingDialogFragment) second;
                QuadRecord photo = (QuadRecord) third;
                // dismissAllowingStateLoss lets the dialog close even after the activity has saved
                // its state.
                loadingDialog.dismissAllowingStateLoss();
                SinglePhotoActivity activity = duplicatePhotoTask.activity;
                activity.addNextPhoto(photo);
                String notice = Strings.localize("The original photo and its duplicate copy now appear in this album.");
                // With flag set, a second localized sentence follows the notice after a space;
                // otherwise the notice stands alone.
                String message = flag
                        ? StringUtils.builderOf(notice, " ").append(Strings.localize("Names can't be duplicated.")).toString()
                        : notice;
                new PopupFragment(R.drawable.main_duplicate, "Photo duplicated", message, null, "Close", null, null).showInManager(activity.getSupportFragmentManager());
                return;
        }
    }
}
