package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.share.ShareSinglePhotoActivity;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * A popup's action, by kind. 5: the save prompt (SharePhotosTask) closed, so the photos are saved
 * now (first = the share activity or null, second = the photos, third = the host activity).
 */
public final class ShowOffClickListener implements Function0 {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ShowOffClickListener(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 2:
                // "Continue" on the show-off consent: the publish form follows.
                PhotoUtils.showPublishDialog((FragmentActivity) first, (QuadRecord) second, (PhotoActionListener) third);
                return null;
            default:
                SharePhotosHelper.sharePhotos((ShareSinglePhotoActivity) first, (FragmentActivity) third, (List) second);
                return null;
        }
    }
}
