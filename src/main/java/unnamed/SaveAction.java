package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.share.ShareSinglePhotoActivity;

import java.util.List;

/**
 * The "Save" action: saves the selected photos (or the share screen's photo) to the device's
 * pictures. With checkLock set, a locked save opens the upgrade screen, which saves once unlocked.
 */
public final class SaveAction implements ItemsCallback {
    public final FragmentActivity host;
    public final ShareSinglePhotoActivity shareActivity;
    public final boolean checkLock;

    public SaveAction(FragmentActivity host, ShareSinglePhotoActivity shareActivity, boolean checkLock) {
        this.host = host;
        this.shareActivity = shareActivity;
        this.checkLock = checkLock;
    }

    @Override
    public final void onItemsReady(final List items) {
        if (checkLock && AccountView.isFeatureLocked(Feature.SAVE)) {
            BaseApplication.showAccountFragmentAnimated(host, ScreenVariant.CAMERAROLL, new Runnable() {
                @Override
                public void run() {
                    if (!AccountView.isFeatureLocked(Feature.SAVE)) {
                        SharePhotosHelper.sharePhotos(shareActivity, host, items);
                    }
                }
            });
            return;
        }
        SharePhotosHelper.sharePhotos(shareActivity, host, items);
    }
}
