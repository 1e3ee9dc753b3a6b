/*
 * Animator and transition listener that, while the animation runs, puts an overlapping view with
 * no layer onto a hardware layer and removes it at the end. Alpha is reset to 1 on cancel and on
 * an end that is not reversed. b stores the current alpha in a view tag, or 0 when the view is not
 * visible, and e clears that tag.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.dordanor.colorize.R;

public final class TransitionPauseListener extends AnimatorListenerAdapter implements ei6 {
    /**
     * Set only when onAnimationStart changed the layer type, so onAnimationEnd restores it only in
     * that case.
     */
    public boolean layerChanged = false;
    public final View view;

    public TransitionPauseListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        AlphaUtils.factory.setViewAlpha(this.view, 1.0f);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        onAnimationEnd(animator, false);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        View view = this.view;
        if (view.hasOverlappingRendering() && view.getLayerType() == 0) {
            this.layerChanged = true;
            // Type 2 is LAYER_TYPE_HARDWARE, so overlapping content is drawn once into the layer
            // before alpha is applied.
            view.setLayerType(2, null);
        }
    }

    @Override
    public final void a(fi6 transition) {
    }

    @Override
    public final void c(fi6 transition) {
    }

    @Override
    public final void b() {
        View view = this.view;
        view.setTag(R.id.transition_pause_alpha, Float.valueOf(view.getVisibility() == 0 ? AlphaUtils.factory.getViewAlpha(view) : 0.0f));
    }

    @Override
    public final void d(fi6 transition) {
    }

    @Override
    public final void e() {
        this.view.setTag(R.id.transition_pause_alpha, null);
    }

    @Override
    public final void f(fi6 transition) {
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean z) {
        boolean z2 = this.layerChanged;
        View view = this.view;
        if (z2) {
            view.setLayerType(0, null);
        }
        // z is the reverse flag; a reversed end leaves alpha as it is, and any other end makes the
        // view fully opaque.
        if (!z) {
            AlphaUtils.factory.setViewAlpha(view, 1.0f);
        }
    }
}
