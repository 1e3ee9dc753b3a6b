package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Animations played one after the other: a worker thread (AnimationQueueWorker 2) takes them from queue
 * and starts each on handler's thread, waiting for its end. When running is set and the queue is
 * empty, pending is posted and the worker ends; stopped ends it at once.
 */
public final class AnimationQueue {
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final int kind;
    public volatile boolean running;
    public volatile boolean stopped = true;
    public volatile Runnable pending;

    public AnimationQueue(int kind, boolean running) {
        this.kind = kind;
        this.running = running;
    }

    /**
     * Adds an animation (or a step to run once the animations before it ended) and wakes the
     * worker. A step becomes an empty animation that runs it when it ends, so the order is kept.
     */
    public final void enqueue(Object item) {
        if (item instanceof Runnable) {
            final Runnable step = (Runnable) item;
            ObjectAnimator animator = ObjectAnimator.ofFloat(new Step(), "value", 0.0F, 1.0F);
            animator.setDuration(0L);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    step.run();
                }
            });
            item = animator;
        }
        queue.add(item);
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    /** The target of a step's empty animation. */
    public static final class Step {
        public void setValue(float value) {
        }
    }
}
