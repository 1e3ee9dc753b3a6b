package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.Timer;

import org.json.JSONArray;

/**
 * Runs the caption timer while the video is attached. A Timer can't be scheduled again after it
 * was cancelled, so a second attach binds the captions anew.
 */
public final class CaptionAttachListener implements View.OnAttachStateChangeListener {
    public final Timer timer;
    public final CaptionTask task;
    public final VideoView videoView;
    public final ViewGroup container;
    public final JSONArray captions;

    public CaptionAttachListener(Timer timer, CaptionTask task, VideoView videoView, ViewGroup container, JSONArray captions) {
        this.timer = timer;
        this.task = task;
        this.videoView = videoView;
        this.container = container;
        this.captions = captions;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        try {
            timer.scheduleAtFixedRate(task, 0L, 100L);
        } catch (IllegalStateException e) {
            task.cancel();
            timer.cancel();
            timer.purge();
            videoView.removeOnAttachStateChangeListener(this);
            UiUtils.bindCaptions(container, captions);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        task.cancel();
        timer.cancel();
    }
}
