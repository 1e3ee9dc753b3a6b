/*
 * Acts as a Consumer whose behaviour is picked by the int given to the constructor. Mode 0 strips
 * all listeners from an Animator, and also its update listeners when it is a ValueAnimator. Mode 1
 * strips the listeners from an AnimatorSet and passes each child animation to a new mode-0
 * instance. Any other mode treats the item as a View and fades it in.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;


import java.util.function.Consumer;

public final class AnimatorCleaner implements Consumer {
    public final int mode;

    public AnimatorCleaner(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object item) {
        View view;
        switch(this.mode) {
            case 0: {
                Animator animator = (Animator)item;
                animator.removeAllListeners();
                if(animator instanceof ValueAnimator) {
                    ((ValueAnimator)animator).removeAllUpdateListeners();
                }
                return;
            }
            case 1: {
                AnimatorSet animatorSet = (AnimatorSet)item;
                // A null set is skipped here, while mode 0 would throw on a null animator.
                if(animatorSet != null) {
                    animatorSet.removeAllListeners();
                    // Child animations get mode 0, so a nested AnimatorSet loses only its own
                    // listeners and its children keep theirs.
                    animatorSet.getChildAnimations().forEach(new AnimatorCleaner(0));
                }
                return;
            }
            default: {
                view = (View)item;
            }
        }
        // The fade waits 2000 ms and then runs for 400 ms up to full opacity. Alpha is not reset
        // to 0 first, so a view that is already opaque shows no change.
        ViewPropertyAnimator propertyAnimator = view.animate();
        propertyAnimator.setStartDelay(2000L);
        propertyAnimator.setDuration(400L);
        propertyAnimator.alpha(1.0f);
        propertyAnimator.start();
    }
}
