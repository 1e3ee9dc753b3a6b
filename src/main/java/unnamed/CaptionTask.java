/*
 * Runs on the Timer's thread every tick, turning the video position into a caption index and its
 * display text. The label's tag remembers the last index handled, so the UI thread is only posted
 * to when the index changes. The posted work fades the label out, then, if there is a caption,
 * swaps the text and style and fades it back in.
 */
package unnamed;

import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the caption for the video's position: every tick it finds the caption whose Start..End
 * seconds hold the position and fades the label to it when it changed.
 */
public final class CaptionTask extends TimerTask {
    public final VideoView videoView;
    public final JSONArray captions;
    public final Label label;
    public final ViewGroup container;

    public CaptionTask(VideoView videoView, JSONArray captions, Label label, ViewGroup container) {
        this.videoView = videoView;
        this.captions = captions;
        this.label = label;
        this.container = container;
    }

    /** The index of the caption shown at that second, or -1. */
    public static int captionAt(JSONArray captions, int second) {
        // Missing captions or a negative second give -1, which hides the label.
        if (captions == null || second < 0) {
            return -1;
        }
        for (int i = 0; i < captions.length(); i++) {
            JSONObject caption = captions.optJSONObject(i);
            if (caption == null) {
                continue;
            }
            int start = caption.optInt("Start", -1);
            int end = caption.optInt("End", -1);
            // Start is inclusive and End exclusive, so Start 3 and End 7 cover seconds 3 to 6; a
            // caption without either key never matches, and on overlap the earliest in the array
            // wins.
            if (start >= 0 && end >= 0 && start <= second && end > second) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void run() {
        int position = -1;
        // If reading the position throws, it stays -1, and -1 / 1000 truncates to 0, so the
        // caption at second 0 is looked up.
        try {
            position = videoView.getCurrentPosition();
        } catch (Exception ignored) {
        }
        // Milliseconds become whole seconds by truncation, e.g. 7450 ms gives second 7.
        final Integer index = captionAt(captions, position / 1000);
        final String text;
        if (index >= 0) {
            JSONObject caption = captions.optJSONObject(index);
            int step = caption.optInt("Step", -1);
            String s = StringsLocalizer.localize(caption.optString("Text", ""), caption.optString("TextArg", ""));
            // A positive Step is prefixed, so Step 2 gives "#2 " before the localized text; 0 or a
            // missing Step shows the text alone.
            text = step > 0 ? "#" + step + " " + s : s;
        } else {
            text = null;
        }
        // Integer.equals compares values, so the same index on later ticks does nothing; -1 is
        // stored too, so a gap between captions fades the label out only once.
        if (index.equals(label.getTag())) {
            return;
        }
        label.setTag(index);
        // The timer has its own thread; the label changes on the UI thread.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                ViewPropertyAnimator animator = label.animate();
                // Fades out only when the label is visible; with no caption the old text is left
                // in place, just transparent.
                if (label.getAlpha() != 0f) {
                    animator.alpha(0f);
                }
                if (text != null) {
                    // The new text and style are applied only after the fade-out ends, so the old
                    // caption never changes while it is still showing.
                    animator.withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            label.setText(text);
                            label.animate().alpha(1f).start();
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) label.getLayoutParams();
                            // The first caption is a heading at the top of the video, the others
                            // captions on a gradient.
                            if (index == 0) {
                                params.topToTop = R.id.video;
                                label.setBackground(null);
                                label.setStyle(StyleGuide.Style.H2);
                            } else {
                                // UNSET drops the top constraint that the heading style attached
                                // to the video.
                                params.topToTop = ConstraintLayout.LayoutParams.UNSET;
                                label.setBackground(container.getContext().getDrawable(R.drawable.caption_gradient));
                                label.setStyle(StyleGuide.Style.H5);
                            }
                        }
                    });
                }
                animator.start();
            }
        });
    }
}
