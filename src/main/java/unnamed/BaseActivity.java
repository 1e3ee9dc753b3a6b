package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. It tracks whether the activity is in the foreground (between
 * onResume and onPause) and which activity was resumed last.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The activity resumed last; cleared when it is destroyed. */
    public static BaseActivity currentActivity;

    public boolean isForeground;

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        currentActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentActivity == this) {
            currentActivity = null;
        }
    }
}
