package unnamed;

import androidx.fragment.app.Fragment;

import com.dordanor.colorize.ColorizeMainActivity;

/**
 * Base of the full-screen overlay steps the launcher shows over its content (the onboarding
 * intro, the camera demo, the sharpening demo): the host activity and what runs when the step is
 * done.
 */
public abstract class DemoFragmentBase extends Fragment {
    public final ColorizeMainActivity activity;
    public final Runnable onDone;

    public DemoFragmentBase(ColorizeMainActivity activity, Runnable onDone) {
        this.activity = activity;
        this.onDone = onDone;
    }
}
