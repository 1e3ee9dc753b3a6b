package unnamed;

import android.view.View;

import com.dordanor.SingleShot.SharpyRunnable;
import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * A follow-up action of the single photo screen, picked by kind: 4 the photo was deleted, 7 the faded out overlay is hidden, 5 the
 * face enhancement hint goes away, 6 face enhancement starts (the full resolution photo is
 * loaded), 9 the title was saved, 15 the arrange dialog was closed, 16 its copy: the copy screen
 * (to the sister app) with this photo.
 */
public final class SinglePhotoRunnable implements Runnable {
    public final int kind;
    public final SinglePhotoActivity activity;

    public SinglePhotoRunnable(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SinglePhotoActivity activity = this.activity;
        switch (kind) {
            case 4:
                activity.onPhotoDeleted();
                return;
            case 5:
                if (activity.sharpyHint != null) {
                    activity.rootLayout.removeView(activity.sharpyHint);
                    activity.sharpyHint = null;
                }
                return;
            case 6:
                new SharpyRunnable(activity).run();
                return;
            case 7:
                activity.overlayContainer.setVisibility(View.GONE);
                return;
            case 9:
                activity.isInteractive = true;
                if (activity.bottomBar != null) {
                    activity.bottomBar.setVisibility(View.GONE);
                }
                return;
            case 16:
                // As the album's "Copy to Dordanor" with this photo selected.
                new FlowStep(7, activity).onItemsReady(java.util.Collections.singletonList(activity.currentQuad));
                return;
            default:
                activity.loadQuadsFromFile((String) activity.photoPaths.get(activity.currentIndex), false);
                activity.refreshFooterUi();
                return;
        }
    }
}
