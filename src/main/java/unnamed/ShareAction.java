package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.share.ShareSinglePhotoActivity;

import java.util.List;

/**
 * The "Share" action: shares the selected photos (or the share screen's photo) through the
 * system's share sheet. With singlePhoto set, a locked share opens the upgrade screen instead.
 */
public final class ShareAction implements ItemsCallback {
    public ShareSinglePhotoActivity shareActivity;
    public FragmentActivity host;
    public AlbumProcessor albumProcessor;
    public boolean singlePhoto;

    @Override
    public final void onItemsReady(List items) {
        if (singlePhoto && AccountView.isFeatureLocked(Feature.SHARE)) {
            BaseApplication.showAccountFragmentAnimated(host, ScreenVariant.SHARE, null);
            return;
        }
        SharePhotosHelper.sharePhotosToPackage(shareActivity, host, albumProcessor, items, null);
    }
}
