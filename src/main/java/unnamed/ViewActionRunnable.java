/*
 * Posted action on the demo fragment whose kind selects one step. The default kind restarts the
 * animation queue on a new worker thread and enqueues kind 1. Kind 1 clears the overlay background
 * and schedules kind 2 after 2500 ms, and kind 2 shows onboarding tip 2. Kind 0 separately reveals
 * the hint label unless the animation has already started.
 */
package unnamed;

import android.view.View;

import com.dordanor.Views.Label;

public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final SharpyDemoFragment owner;

    public ViewActionRunnable(SharpyDemoFragment sharpyDemoFragment, int kind) {
        this.kind = kind;
        this.owner = sharpyDemoFragment;
    }

    public final void run() {
        SharpyDemoFragment owner = this.owner;
        switch (this.kind) {
            case 0:
                if (!owner.animationStarted) {
                    ((Label) owner.views.hint).setVisibility(View.VISIBLE);
                }
                return;
            case 1:
                owner.views.overlay.setBackground(null);
                owner.views.overlay.postDelayed(new ViewActionRunnable(owner, 2), 2500L);
                return;
            case 2:
                owner.showOnboardingTip(2);
                return;
            default:
                AnimationQueue queue = owner.animatorQueue;
                // stopped is cleared before the new worker thread is started, so the worker sees
                // the cleared flag from its first step.
                queue.stopped = false;
                new Thread(new AnimationQueueWorker(2, queue), "AnimationQueue").start();
                owner.animatorQueue.enqueue(new ViewActionRunnable(owner, 1));
                return;
        }
    }
}
