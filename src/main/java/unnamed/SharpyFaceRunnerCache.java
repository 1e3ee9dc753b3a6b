/*
 * Lends one shared runner to a single background caller at a time, with a lock and a condition
 * guarding the flags. borrow hands out an idle runner, waits while it is lent or being created, or
 * else becomes the creator and builds it outside the lock. clearBorrowed ends the loan and wakes
 * waiters. release closes and drops the runner only when it is not lent, so clearBorrowed must
 * come before release.
 */
package unnamed;

import android.os.Looper;
import android.util.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.internal.Intrinsics;

public abstract class SharpyFaceRunnerCache {
    /**
     * Read and written under the lock in this class.
     */
    public static volatile SharpyFaceRunner runner;
    public static Thread runnerThread;
    /**
     * True while a borrowing thread is building the runner outside the lock.
     */
    public static boolean isCreating;
    /**
     * Marks the runner as lent. The creator sets it too, so the runner it builds goes to it alone.
     */
    public static boolean isBorrowed;
    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled when a runner is stored, when creation fails, and when a loan ends.
     */
    public static final Condition available = lock.newCondition();

    public static SharpyFaceRunner borrow() {
        // On the main thread, the call is reported and null is returned.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            ReentrantLock reentrantLock = lock;
            reentrantLock.lock();
            try {
                boolean promoted = false;
                while (true) {
                    SharpyFaceRunner existing = runner;
                    // An existing idle runner is claimed at once.
                    if (existing != null && !isBorrowed) {
                        isBorrowed = true;
                        return existing;
                    }
                    if (existing != null) {
                        // Runner exists but is borrowed. Wait without priority changes.
                        try {
                            available.await();
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            throw new RuntimeException("Interrupted waiting for SharpyFaceRunner", ie);
                        }
                        continue;
                    }
                    // The creator thread's priority is raised at most once per call, and only when
                    // runnerThread is set.
                    if (isCreating) {
                        // Another thread is creating on runnerThread. Boost priority once.
                        if (!promoted) {
                            Thread creatorThread = runnerThread;
                            if (creatorThread != null) {
                                creatorThread.setPriority(Thread.NORM_PRIORITY);
                            }
                            promoted = true;
                        }
                        try {
                            available.await();
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            throw new RuntimeException("Interrupted waiting for SharpyFaceRunner", ie);
                        }
                        continue;
                    }
                    // Nobody creating, nobody borrowed: we become the creator
                    isCreating = true;
                    isBorrowed = true;
                    break;
                }
            } finally {
                reentrantLock.unlock();
            }
            Log.d("SharpyFaceRunnerCache", "borrow: creating runner on calling thread");
            // Create on calling thread (which is the background thread)
            try {
                // Built outside the lock, so release and clearBorrowed can still take the lock
                // meanwhile.
                SharpyFaceRunner created = new SharpyFaceRunner();
                ReentrantLock lockRef = lock;
                lockRef.lock();
                try {
                    // isBorrowed stays true, so waiters woken here keep waiting until
                    // clearBorrowed runs.
                    runner = created;
                    isCreating = false;
                    available.signalAll();
                } finally {
                    lockRef.unlock();
                }
                return created;
            } catch (Exception e) {
                // Clean up creating state and wake waiting callers
                ReentrantLock lockRef = lock;
                lockRef.lock();
                try {
                    // Both flags are cleared so a woken waiter can take over as creator on its
                    // next loop pass.
                    isCreating = false;
                    isBorrowed = false;
                    available.signalAll();
                } finally {
                    lockRef.unlock();
                }
                throw e;
            }
        }
        ThrowHelpers.report("SharpyFaceRunnerCache.borrow() must be called on a background thread");
        return null;
    }

    public static void release() {
        SharpyFaceRunner toDestroy = null;
        ReentrantLock lockRef = lock;
        lockRef.lock();
        try {
            // A lent runner is kept, so the call does nothing.
            if (isBorrowed) {
                return;
            }
            toDestroy = runner;
            runner = null;
            isCreating = false;
            runnerThread = null;
        } finally {
            lockRef.unlock();
        }
        // Closed after the lock is released.
        if (toDestroy != null) toDestroy.close();
        if (toDestroy != null) {
            Log.d("SharpyFaceRunnerCache", "Released");
        }
    }

    /** Clears the borrowed state and wakes threads waiting to borrow. */
    public static void clearBorrowed() {
        ReentrantLock lockRef = lock;
        lockRef.lock();
        try {
            // Signals only when a loan was active, so a repeated call wakes no one.
            if (isBorrowed) {
                isBorrowed = false;
                available.signalAll();
            }
        } finally {
            lockRef.unlock();
        }
    }

}
