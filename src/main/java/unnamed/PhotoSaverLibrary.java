package unnamed;

/**
 * PhotoSaver's runOnce: a CameraX-style "run the host's action once" step (UploadCallback,
 * CancellableTask) that nothing present calls; kept here unchanged, out of the build.
 */
public final class PhotoSaverLibrary {

  public boolean pendingFinish;
  public boolean finished;
  public Object host;

  /**
   * Runs the host's action at most once, because finished is set under the lock first.
   * pendingFinish stays true while the action runs and is cleared with notifyAll on both normal
   * and throwing exits, so waiters always wake.
   */
  public void runOnce() {
    UploadCallback currentHost;
    synchronized (this) {
      if (finished) return;
      finished = true;
      pendingFinish = true;
      currentHost = (UploadCallback) this.host;
    }

    if (currentHost != null) {
      try {
        Runnable action = (Runnable) currentHost.action;
        CancellableTask pendingTask = (CancellableTask) currentHost.pendingTask;
        Runnable fallback = (Runnable) currentHost.fallback;
        // With no action, the pending task is cancelled before the fallback runs.
        if (action == null) {
          pendingTask.cancel();
          fallback.run();
        } else {
          action.run();
        }
      } catch (Throwable e) {
        synchronized (this) {
          this.pendingFinish = false;
          this.notifyAll();
        }
        throw e;
      }
    }
    synchronized (this) {
      this.pendingFinish = false;
      this.notifyAll();
    }
  }

}
