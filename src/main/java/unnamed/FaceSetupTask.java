package unnamed;

import com.dordanor.Utilities.StringsLocalizer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dd.plist.NSDictionary;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.SingleShot.ThumbnailLoaderTask;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

/**
 * On the UI thread (kind 7): shows the loader's hint (the activity's bottomSheet) over the photo
 * at index, if that photo is still shown in the normal view; it goes away after four seconds. On
 * a photo with faces not yet enhanced the hint offers their enhancement instead.
 */
public final class FaceSetupTask implements Runnable {
    public final int index;
    public final int kind;
    public final ThumbnailLoaderTask loader;

    public FaceSetupTask(int index, int kind, ThumbnailLoaderTask loader) {
        this.index = index;
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public final void run() {
        final SinglePhotoActivity activity = loader.activity;
        FaceBottomSheet sheet = activity.bottomSheet;
        if (sheet == null || index != activity.currentIndex || activity.viewMode != SinglePhotoActivity.ViewMode.NORMAL || activity.isBackPhoto) {
            return;
        }
        final TextView hint = new TextView(activity);
        // The mini app has no swipe up to the details: its menu's "Arrange photos & add details" leads there.
        hint.setText(StringsLocalizer.localize(activity.isMiniApp
                ? "Choose \"Arrange photos & add details\" in the menu to tag the people in this photo" : sheet.text));
        hint.setTextColor(StyleGuide.COLOR.WHITE);
        hint.setBackgroundColor(StyleGuide.COLOR.BLACK_TRANSPARENT);
        hint.setGravity(Gravity.CENTER);
        int padding = activity.gap;
        hint.setPadding(padding, padding, padding, padding);
        NSDictionary faces = (NSDictionary) activity.currentQuad.getInfo().get("FacesDic");
        if (faces != null && faces.count() > 0 && activity.currentQuad.sharpy != 1) {
            // Faces were found: the hint offers to enhance them until it is tapped or another action starts.
            hint.setText(StringsLocalizer.localize("Tap to enhance the faces in this photo"));
            hint.setOnClickListener(new SinglePhotoMenuListener(activity, 8));
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.startToStart = params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            // Above the hint area, so that the hint shown while faces were looked for stays clear of it.
            params.bottomToTop = R.id.hint;
            activity.rootLayout.addView(hint, params);
            activity.sharpyHint = hint;
            return;
        }
        activity.hintRoot.removeAllViews();
        activity.hintRoot.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        activity.hintRoot.setVisibility(View.VISIBLE);
        activity.hintRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.hintRoot.removeView(hint);
            }
        }, 4000L);
    }
}
