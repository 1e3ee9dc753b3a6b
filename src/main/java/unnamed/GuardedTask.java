/*
 * Base Runnable that skips work once its controller is cancelled and sends exceptions from execute
 * to controller.reportError, passing notifyOnError. onFinished runs on cancellation or after a
 * failure, but run does not call it after a normal execute.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Objects;

public abstract class GuardedTask implements Runnable {
  public final ThreadFactoryConfig controller;
  public final long creationElapsedMillis;
  public final long creationTimeMillis;
  public final boolean notifyOnError;

  public GuardedTask(ThreadFactoryConfig controller, boolean notifyOnError) {
    Objects.requireNonNull(controller);
    this.controller = controller;
    // Wall-clock time can jump, while elapsedRealtime counts steadily since boot, so both creation
    // times are kept.
    this.creationTimeMillis = System.currentTimeMillis();
    this.creationElapsedMillis = SystemClock.elapsedRealtime();
    this.notifyOnError = notifyOnError;
  }

  public abstract void execute();

  public void onFinished() {
  }

  @Override
  public final void run() {
    ThreadFactoryConfig controller = this.controller;
    if (controller.cancelled) {
      onFinished();
      return;
    }
    try {
      execute();
    } catch (Exception e) {
      controller.reportError(e, false, this.notifyOnError);
      onFinished();
    }
  }
}
