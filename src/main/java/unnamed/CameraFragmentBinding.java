package unnamed;

import android.view.View;

/**
 * Views of the camera_activity layout that CameraFragment keeps.
 */
public final class CameraFragmentBinding {
    public View ROOT;
    public View bottomBar;
    public View captureIndicator;
    public View guideline;
    public View hint;
    public View modeGuideline;
    public View shutterOverlay;
    public View toolbar;
}
