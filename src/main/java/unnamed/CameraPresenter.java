package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.Camera.QuadPostProcessor;
import com.dordanor.Core.AlgoUtils;

/**
 * The screen that hosts a CameraFragment: it supplies the preview, toolbar and bottom bar, and
 * takes the pictures when the shutter is pressed.
 */
public interface CameraPresenter {
    View createPreviewView();

    void setupToolbar(FrameLayout toolbar);

    void setupBottomBar(ConstraintLayout bottomBar);

    /**
     * True when captures are played through the fancy animation view (demo style).
     */
    boolean showsModeSelector();

    AlgoUtils.PROCESS_MODE getProcessMode();

    /**
     * The post-processor a capture is handed to after the animation, or null.
     */
    QuadPostProcessor createOverlay();

    /**
     * The view a captured photo flies into (the shot counter).
     */
    View getCounterView();

    /**
     * Returns false when no capture can start now.
     */
    boolean onShutterPressed();

    void takePicture();

    void onShutterReleased();

    /**
     * A capture animation starts: the back key is held until disableBackCallback.
     */
    void enableBackCallback();

    void disableBackCallback();
}
