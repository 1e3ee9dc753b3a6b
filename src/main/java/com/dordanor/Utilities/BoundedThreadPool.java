package com.dordanor.Utilities;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>
 *     Bounded thread-pool that only spawns workers as needed.<br/>
 *     The bound indicates how many workers may be active at a given time. We do want to have as
 *     few of these as possible, but still enable some concurrency.
 * </p>
 * <p>
 *     Workers have a naive backoff mechanism so the worker that will eventually end up live-locked
 *     waiting for work can chill out and take a rest from CPU cycles.
 * </p>
 * <p>
 *     When no workers are active and there are no more elements to be processed, maintaining
 *     them may not be beneficial. A simple delayed shutdown is employed for that case.
 * </p>
 * @param <K> The type for key objects, used to refer to a Ticket
 */
public class BoundedThreadPool<K> {

    /**
     * Interface for what happens when a {@link Ticket} holding a result has been marked
     */
    public interface Callback {
        void onTicketMarked(final Ticket ticket);
    }

    /**
     * Interface for a job that will process data and generate an expected outcome.
     */
    public interface Job {
        Object run();
    }

    /**
     * One ticket per key. Its state moves once, from IDLE to either DONE or CANCELLED, and
     * whichever compareAndSet lands first wins.
     */
    public static final class Ticket {
        private List<Callback> mCallbacks;
        private Handler mCallbackHandler;
        private AtomicInteger mState;
        private AtomicReference<Object> mResultRef;
        private BoundedThreadPool mThreadPool;
        private AtomicReference<Job> mJobRef;

        private Ticket(final Handler handler, final BoundedThreadPool pool) {
            mState = new AtomicInteger(STATE_IDLE);
            mResultRef = new AtomicReference<>();
            mCallbacks = new ArrayList<>();
            mCallbackHandler = handler;
            mThreadPool = pool;
            mJobRef = new AtomicReference<>();
        }

        private void process() {

            // process
            {
                // The job still runs if the ticket was cancelled while queued. Only the callbacks
                // are skipped.
                mResultRef.set(mJobRef.get().run());
            }

            // Wake up client code that's waiting for results
            final boolean invokeCallback = mState.compareAndSet(STATE_IDLE, STATE_DONE);
            final Ticket ticket = this;
            // Callbacks and the idle check run on the thread whose Looper created the pool. The
            // idle check runs after every processed ticket, cancelled or not.
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (invokeCallback) {
                        synchronized (mCallbacks) {
                            for (Callback callback : mCallbacks) {
                                callback.onTicketMarked(ticket);
                            }
                        }
                    }
                    mThreadPool.shutdownWorkersIfNeeded();
                }
            });
        }

        public void addCallback(final Callback callback) {
            if (callback != null) {
                synchronized (mCallbacks) {
                    mCallbacks.add(callback);
                }
            }
        }

        /**
         * Returns true if the ticket is now cancelled, including when it already was. Returns
         * false once it is DONE.
         */
        public boolean cancel() {
            mState.compareAndSet(STATE_IDLE, STATE_CANCELLED);
            return (mState.get() == STATE_CANCELLED);
        }

        public Object getResult() {
            return mResultRef.get();
        }

        public boolean isCancelled() {
            return (mState.get() == STATE_CANCELLED);
        }

        public boolean isDone() {
            return (mState.get() == STATE_DONE);
        }

        /**
         * Scheduling an existing key replaces its job, so the latest job is the one that runs.
         */
        public void setJob(final Job job) {
            mJobRef.set(job);
        }
    }

    /**
     * Daemon, maximum-priority poller of the shared queue. It stops only via cancel().
     */
    private static final class Worker extends Thread {

        private AbstractQueue.Dequeue<Ticket> mWorkQueue;
        private AtomicBoolean mCancelled;
        private AtomicBoolean mActive;

        public Worker(AbstractQueue.Dequeue<Ticket> workQueue) {
            mCancelled = new AtomicBoolean(false);
            mActive = new AtomicBoolean(true);
            mWorkQueue = workQueue;
            setDaemon(true);
            setPriority(Thread.MAX_PRIORITY);
        }

        public void cancel() {
            mCancelled.set(true);
        }

        public boolean isActive() {
            return mActive.get();
        }

        @Override
        public void run() {

            // The sleep doubles on each empty poll and is capped at POLL_INTERVAL_MILLIS: 2, 4, 8,
            // 16, 32, 64, 100, 100 ms.
            long backoff = 2;

            while (mWorkQueue != null) {

                // Are we asked to stop now ?
                if (mCancelled.get()) {
                    return;
                }

                // See if there's any work for us to do
                Ticket ticket = null;
                synchronized (mWorkQueue) {
                    ticket = mWorkQueue.dequeue();
                }

                // No work, naively back off to allow for other threads to be processed. The
                // sleep doubles on every empty poll, up to POLL_INTERVAL_MILLIS.
                if (ticket == null) {

                    // Yield, just in case other workers can pick up work while we sleep() and
                    // sleep() to give other threads an opportunity to run
                    Thread.yield();
                    // A sleeping worker reports inactive, so the idle check can schedule shutdown
                    // while workers wait for work.
                    mActive.set(false);
                    try {
                        sleep(backoff);
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                    mActive.set(true);
                    Thread.yield();
                    backoff = Math.min(backoff * 2, POLL_INTERVAL_MILLIS);
                    continue;
                }

                // Got actual work to process.
                ticket.process();
                // Work was found, so polling goes back to the shortest sleep.
                backoff = 2;
            }
        }

    }

    private static final long POLL_INTERVAL_MILLIS = 100;
    private static final long SHUTDOWN_MILLIS = 2000;

    private static final int STATE_CANCELLED = 1;
    private static final int STATE_DONE = -1;
    private static final int STATE_IDLE = 0;

    private List<Worker> mActiveWorkers;
    private Handler mCallbackThreadHandler;
    private WeightedCache<K, Ticket> mWorkQueue;
    private int mMaxWorkers;
    private boolean mIsIdle;
    private String mWorkerName;
    private Runnable mShutdownRunnable = new Runnable() {
        @Override
        public void run() {
            terminate();
        }
    };

    /**
     * Half the cores, but at least 1 through the other constructor, e.g. 1 core gives 1 worker.
     */
    public BoundedThreadPool() {
        this(Runtime.getRuntime().availableProcessors() / 2);
    }

    public BoundedThreadPool(int maxWorkers) {

        mActiveWorkers = new ArrayList<>();
        mWorkQueue = new WeightedCache<>();
        mMaxWorkers = Math.max(maxWorkers, 1);
        // Must be constructed on a thread with a Looper. Callbacks and the delayed shutdown are
        // posted to it.
        mCallbackThreadHandler = new Handler(Looper.myLooper());
        mIsIdle = false;
        mWorkerName = "BoundedThreadPool";

        // Tickets removed from the queue are cancelled, so their callbacks never fire.
        mWorkQueue.setCleanupHandler(new WeightedCache.CleanupHandler<K, Ticket>() {
            @Override
            public void cleanup(K key, Ticket ticket, Number aNumber) {
                ticket.cancel();
            }
        });
    }

    private void cancelShutdownIfNeeded() {
        if (mIsIdle) {
            mCallbackThreadHandler.removeCallbacks(mShutdownRunnable);
            mIsIdle = false;
        }
    }

    /**
     * Termination is scheduled only when the queue is empty and every worker is sleeping. It runs
     * after SHUTDOWN_MILLIS unless schedule() removes it first.
     */
    private void shutdownWorkersIfNeeded() {

        // Schedule removal of the workers once the queue is empty and nobody is working
        if (!mIsIdle && mWorkQueue.size() == 0) {

            // No items in queue.
            // Check if there are any active workers
            boolean noJobs = true;
            for (Worker worker : mActiveWorkers) {
                if (worker.isActive()) {
                    noJobs = false;
                    break;
                }
            }

            if (noJobs) {
                mIsIdle = true;
                mCallbackThreadHandler.postDelayed(mShutdownRunnable, SHUTDOWN_MILLIS);
            }

            return;
        }
    }

    private void spawnWorker() {

        Worker worker = new Worker(mWorkQueue);
        mActiveWorkers.add(worker);
        worker.setName(mWorkerName + "_" + (mActiveWorkers.size()));
        worker.start();
    }

    /**
     * A key already queued reuses its ticket, so callbacks accumulate and the job is replaced. A
     * new worker starts only while there are fewer workers than both the bound and the queue size.
     * For example, with 4 allowed, 2 running and 1 queued, none is added.
     */
    public Ticket schedule(K uid, final Job job, final Callback callback) {

        long weight = 0;
        Ticket ticket = null;

        synchronized (mWorkQueue) {

            ticket = mWorkQueue.get(uid);

            if (ticket == null) {
                ticket = new Ticket(mCallbackThreadHandler, this);
            }

            ticket.setJob(job);
            ticket.addCallback(callback);

            mWorkQueue.add(uid, ticket);
            weight = mWorkQueue.size();
        }

        cancelShutdownIfNeeded();

        int currentWorkers = mActiveWorkers.size();
        if (currentWorkers < mMaxWorkers && currentWorkers < weight) {
            spawnWorker();
        }

        return ticket;
    }

    /**
     * A limit of zero or less means no limit.
     */
    public void setTaskLimit(int taskLimit) {

        Double limit = (taskLimit <= 0 ? Double.MAX_VALUE : new Double(taskLimit));

        synchronized (mWorkQueue) {
            mWorkQueue.setMaxWeight(limit);
        }
    }

    /**
     * Existing workers all get the bare name, without the index suffix that spawnWorker adds.
     */
    public void setWorkerName(String workerName) {
        mWorkerName = workerName;
        for (Worker worker : mActiveWorkers) {
            worker.setName(mWorkerName);
        }
    }

    /**
     * Workers stop at their next loop check, so a ticket already running finishes. The cleared
     * worker list lets a later schedule() spawn fresh workers.
     */
    public void terminate() {

        for (Worker worker : mActiveWorkers) {
            worker.cancel();
        }

        mActiveWorkers.clear();
        cancelShutdownIfNeeded();

        synchronized (mWorkQueue) {
            mWorkQueue.clear();
        }
    }

}
