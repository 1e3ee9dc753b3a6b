package unnamed

import android.animation.ObjectAnimator
import android.os.Handler
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Kind 2, on its own thread: plays the animators of an AnimationQueue one after another (each
 * started on the queue's handler thread, the worker waiting for its end), until the queue is
 * drained and closed. Moved unchanged from the merged dispatcher TaskRunnable4.
 */
class AnimationQueueWorker(@JvmField val kind: Int, @JvmField val payload: Any?) : Runnable {
    override fun run() {
        when (this.kind) {
            // Plays queued animators one after another until the queue is drained and closed.
            2 -> while (true) {
                val worker = payload as AnimationQueue
                val queue = worker.queue as ConcurrentLinkedQueue<*>
                try {
                    if (!queue.isEmpty()) {
                        val animator = queue.poll() as ObjectAnimator? ?: continue
                        animator.addListener(AnimatorEndListener(2, animator))
                        // The worker thread blocks on the animator's monitor until something
                        // notifies it. The animator itself is started on the handler's thread, not
                        // here.
                        synchronized(animator) {
                            (worker.handler as Handler).post(RunnableAction(11, animator))
                            (animator as java.lang.Object).wait()
                        }
                        continue
                    }
                    // An empty queue blocks on the queue's monitor when running is false. When
                    // running is true, the pending runnable is posted and the loop ends.
                    if (!worker.running) {
                        synchronized(queue) {
                            if (queue.isEmpty() && !worker.running) (queue as java.lang.Object).wait()
                        }
                        continue
                    }
                    val done = worker.pending as Runnable?
                    if (done != null) {
                        (worker.handler as Handler).post(done)
                    }
                } catch (e: InterruptedException) {
                }
                return
            }
        }
    }
}
