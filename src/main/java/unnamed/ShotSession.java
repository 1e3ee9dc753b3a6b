package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Camera shot session for one album folder: a looper thread whose WorkerHandler (message 1) finds
 * the shots still without quads and runs detection on them. stop() ends the thread after the
 * queued work; then the owner is told on the main thread, unless it was dropped (zoomRange null).
 */
public final class ShotSession {
    /** The album folder. */
    public Object camera;
    /** The progress callback handed to detection. */
    public Object zoomController;
    /** The WorkerHandler on the session's looper. */
    public Object zoomStrategy;
    /** The owner (QueryCallback and ResumeCallback); null drops its messages. */
    public Object zoomRange;
    /** True while a detection request is handled. */
    public boolean enabled;
    public Looper looper;

    public ShotSession(File albumFolder, Object owner) {
        this.camera = albumFolder;
        this.zoomRange = owner;
        this.zoomController = new SessionProgress(this);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Object lock = this;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                synchronized (lock) {
                    looper = Looper.myLooper();
                    zoomStrategy = new WorkerHandler(new TaskHolder(ShotSession.this), looper, 0);
                    lock.notifyAll();
                }
                // Handles messages until stop() quits the looper; only then is the owner told.
                Looper.loop();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object owner = zoomRange;
                        if (owner instanceof ResumeCallback) {
                            ((ResumeCallback) owner).onResume();
                        }
                    }
                });
            }
        }, "AlbumFixer");
        thread.start();
        synchronized (lock) {
            while (zoomStrategy == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Queued detection still runs (quitSafely); a second call does nothing.
     */
    public final synchronized void stop() {
        if (looper != null) {
            looper.quitSafely();
            looper = null;
        }
    }
}
