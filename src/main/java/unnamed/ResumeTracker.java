/*
 * Singleton that counts onStarted calls in resumedCount and feeds a lifecycle registry. Only the
 * call that raises the count to 1 acts: the very first one sends ON_RESUME to the registry once,
 * and later ones remove a pending pauseRunnable from handler.
 */
package unnamed;

import android.os.Handler;

public final class ResumeTracker implements LifecycleOwner {
  public static final ResumeTracker INSTANCE = new ResumeTracker();
  public int startedCount;
  public int resumedCount;
  public Handler handler;
  public boolean firstResume = true;
  public boolean firstStart = true;
  public final wh3 registry = new wh3(this, true);
  public final IndexedRunnable pauseRunnable = new IndexedRunnable(29, this);
  public final DynamicRangeProfileHolder resumeRunnable = new DynamicRangeProfileHolder(18, this);

  public final void onStarted() {
    int count = this.resumedCount + 1;
    this.resumedCount = count;
    if (count == 1) {
      if (this.firstResume) {
        this.registry.f(gh3.ON_RESUME);
        this.firstResume = false;
      } else {
        Handler handler = this.handler;
        // handler must already be set when a call other than the first reaches here.
        handler.removeCallbacks(this.pauseRunnable);
      }
    }
  }

  @Override
  public final ih3 getLifecycle() {
    return this.registry;
  }
}
