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

    public PhotoTaskRunnable(int i, Object obj, Object obj2, Object obj3, boolean z) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.flag = z;
    }

    @Override
    public final void run() {
        int i = this.kind;
        boolean flag = this.flag;
        Object first = this.first;
        Object second = this.second;
        Object third = this.third;
        switch (i) {
            default:
                DuplicatePhotoTask duplicatePhotoTask = (DuplicatePhotoTask) first;
                LoadingDialogFragment loadingDialogs = (LoadingDialogFragment) second;
                QuadRecord photo = (QuadRecord) third;
                loadingDialogs.dismissAllowingStateLoss();
                SinglePhotoActivity activity = duplicatePhotoTask.activity;
                int i2 = SinglePhotoActivity.backgroundLightColor;
                activity.addNextPhoto(photo);
                String string = Strings.localize("The original photo and its duplicate copy now appear in this album.");
                String message = flag
                        ? StringUtils.builderOf(string, " ").append(Strings.localize("Names can't be duplicated.")).toString()
                        : string;
                new PopupFragment(R.drawable.main_duplicate, "Photo duplicated", message, null, "Close", null, null).showInManager(activity.getSupportFragmentManager());
                return;
        }
    }
}
