/*
 * Contract for timed work: resuming a callback after a delay, or running a block on timeout and
 * returning a handle.
 */
package unnamed;

public interface DelayedExecutor
{
    void scheduleResume(final long delay, final Callback2 callback);
    
    Handle invokeOnTimeout(final long timeout, final Runnable block, final ka1 context);
}
