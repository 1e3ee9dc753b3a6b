/*
 * Wraps a ConvertCallback as a Runnable with atomic started and cancelled flags, a volatile status
 * that starts at PENDING, and a CompletionFuture built around a TaskCallable of this task. Results
 * are delivered by posting a DispatchRunnable to the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MainThreadTask implements Runnable {

    public static Handler mainHandler;

    public final ConvertCallback callback;
    public final AtomicBoolean started;
    public final AtomicBoolean cancelled;
    public final CompletionFuture completion;
    public volatile TaskStatus state;

    public MainThreadTask(ConvertCallback convertCallback) {
      callback = convertCallback;
      state = TaskStatus.PENDING;
      started = new AtomicBoolean();
      cancelled = new AtomicBoolean();
      TaskCallable worker = new TaskCallable(1, this);
      completion = new CompletionFuture(this, worker);
    }

    public final void postToMain(Object result) {
      Handler mainHandler;
      // The main-thread handler is created lazily and shared by all tasks.
      synchronized (MainThreadTask.class) {
        if (MainThreadTask.mainHandler == null) {
          MainThreadTask.mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler = MainThreadTask.mainHandler;
      }
      // The result is posted rather than run inline, so it runs later on the main thread,
      // whichever thread calls this.
      mainHandler.post(new DispatchRunnable(12, this, result, false));
    }

    @Override
    public final void run() {
      callback.invoke();
    }
}
