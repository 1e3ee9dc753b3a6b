/*
 * Handles both buttons of the save-metadata prompt. Mode 0 logs the ON event and sets
 * pendingFinish before saving; any other mode logs the OFF event and saves without setting it.
 * Both dismiss the dialog first and then save the same item list.
 */
package unnamed;

import android.view.View;

import java.util.List;

public final class ShareMetaClickListener implements View.OnClickListener {

    public final int mode;
    public final PhotoSaver settings;
    public final PopupFragment dialog;
    public final List items;

	public ShareMetaClickListener(PhotoSaver photoSaver, PopupFragment popupFragment, List list, int i) {
        this.mode = i;
        this.settings = photoSaver;
        this.dialog = popupFragment;
        this.items = list;
    }

    @Override
    public final void onClick(View view) {
        switch (mode)
        {
            case 0:
                dialog.dismissAnimated();
                EventLogger.logEvent("SHARE_SAVEMETA_ON");
                settings.pendingFinish = true;
                settings.saveMedia(items);
                return;
            default:
                dialog.dismissAnimated();
                EventLogger.logEvent("SHARE_SAVEMETA_OFF");
                settings.saveMedia(items);
        }
    }
}
