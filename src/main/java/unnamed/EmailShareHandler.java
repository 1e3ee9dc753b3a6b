package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.share.ShareSinglePhotoActivity;

import java.util.List;

/**
 * "Share by email": sends the photos (or the share activity's single photo) as an e-mail
 * attachment through the system chooser.
 */
public final class EmailShareHandler implements ItemsCallback {
    public final ShareSinglePhotoActivity shareActivity;
    public final FragmentActivity host;
    public final boolean multiple;

    public EmailShareHandler(ShareSinglePhotoActivity shareActivity, FragmentActivity host, boolean multiple) {
        this.shareActivity = shareActivity;
        this.host = host;
        this.multiple = multiple;
    }

    @Override
    public final void onItemsReady(List items) {
        SharePhotosHelper.sharePhotosToPackage(shareActivity, host, null, items, "send_as_email");
        EventLogger.logValue(items == null ? 1 : items.size(), "SHARE_MAIL");
    }
}
