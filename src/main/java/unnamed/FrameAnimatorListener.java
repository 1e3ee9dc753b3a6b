package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends a child's frame animation, by kind: 0 the child's ChildInfo forgets the animator (ended or
 * cancelled).
 */
public final class FrameAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final ChildInfo childInfo;

    public FrameAnimatorListener(int kind, ChildInfo childInfo) {
        this.kind = kind;
        this.childInfo = childInfo;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (childInfo.animators.get("frame") == animation) {
            childInfo.animators.remove("frame");
        }
    }
}
