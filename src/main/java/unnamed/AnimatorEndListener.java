package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.dordanor.SingleShot.BackPhotoPulseTask;
import com.dordanor.Views.ImageCompareView;

/**
 * The end of an animation, picked by kind: 2 an animation of an AnimationQueue ended (its worker
 * waits on it), 8 the sweep of a compare view ended (the divider shows), 13 the back photo pulse
 * ended (no longer running).
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public AnimatorEndListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 2:
                synchronized (target) {
                    target.notifyAll();
                }
                return;
            case 8:
                ((ImageCompareView) target).seekBar.setVisibility(View.VISIBLE);
                return;
            case 13:
                ((BackPhotoPulseTask) target).activity.runningAnimators.remove(animation);
                return;
            default:
                super.onAnimationEnd(animation);
        }
    }
}
