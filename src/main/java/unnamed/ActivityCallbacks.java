package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

/**
 * Activity lifecycle callbacks by kind. Kind 1: tells the attribution SDK when an activity comes
 * to the front and leaves it, which it counts as sessions.
 */
public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public final int kind;

    public ActivityCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (kind == 1) {
            Adjust.onResume();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (kind == 1) {
            Adjust.onPause();
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
