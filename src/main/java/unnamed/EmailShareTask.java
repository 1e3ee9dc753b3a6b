package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.share.ShareSinglePhotoActivity;

import java.util.List;

/**
 * The "Email" action of the share grid: shares the photos as an e-mail. isPaid: the share lock
 * applies (a locked share opens the upgrade screen).
 */
public final class EmailShareTask implements ItemsCallback {
    public final ShareSinglePhotoActivity shareActivity;
    public final FragmentActivity host;
    public final boolean isPaid;

    public EmailShareTask(ShareSinglePhotoActivity shareActivity, FragmentActivity host, boolean isPaid) {
        this.shareActivity = shareActivity;
        this.host = host;
        this.isPaid = isPaid;
    }

    @Override
    public final void onItemsReady(List items) {
        EventLogger.logEvent("SHARE_MAIL");
        if (isPaid && AccountView.isFeatureLocked(Feature.SHARE)) {
            BaseApplication.showAccountFragmentAnimated(host, ScreenVariant.SHARE, null);
            return;
        }
        SharePhotosHelper.sharePhotosToPackage(shareActivity, host, null, items, "send_as_email");
    }
}
