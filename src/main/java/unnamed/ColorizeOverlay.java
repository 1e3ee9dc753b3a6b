package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dordanor.Camera.QuadPostProcessor;

import java.io.File;

/**
 * Post-processing of a photo found by the camera (after the fancy animation): a spinner while its
 * crop is made; the photo counts as processed once its crop is on disk.
 */
public final class ColorizeOverlay extends QuadPostProcessor {
    public final Context context;

    public ColorizeOverlay(Context context, boolean showPostProcessingView, QuadProcessingListener listener) {
        super(listener, showPostProcessingView);
        this.context = context;
    }

    @Override
    protected View getProcessingView(boolean showProgressBarAnimation) {
        FrameLayout layout = new FrameLayout(context);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(showProgressBarAnimation);
        layout.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    protected boolean processInternal(QuadRecord quad) {
        // The processor starts once the small crop is on disk; the full crop is written after it.
        File crop = new File(quad.getShotPath());
        for (int i = 0; i < 200 && !crop.exists(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return crop.exists();
    }

    @Override
    protected View getPostProcessedView(QuadRecord quad) {
        return null;
    }
}
