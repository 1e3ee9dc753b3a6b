/*
 * Class loading sets NONE to 0, reads MotionConstants.LINEAR_INTERPOLATOR and creates a
 * main-looper Handler with UiHandlerCallback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

public abstract class UiHandlerHolder {
    public static final int NONE;

    static {
        NONE = 0;
        LinearInterpolator interpolator = MotionConstants.LINEAR_INTERPOLATOR;
        new Handler(Looper.getMainLooper(), new UiHandlerCallback());
    }
}
