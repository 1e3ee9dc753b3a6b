package com.dordanor.Utilities;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Downloader;
import unnamed.ResultCallback;
import unnamed.TaskBase;

/**
 * A value that arrives later, on the program's TaskBase: execute() runs on a worker thread after
 * runAsync() (or on the thread that calls run()), or the value is set by hand with finish()/fail().
 * Callbacks run on the main thread.
 */
public class Promise<T> extends TaskBase implements Runnable {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final int mPriority;

    public Promise() {
        this(Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * @param priority the worker thread's priority (android.os.Process) while execute() runs
     */
    public Promise(int priority) {
        mPriority = priority;
    }

    /**
     * The work of runAsync(); a promise finished by hand never runs it.
     */
    protected T execute() throws Throwable {
        return null;
    }

    /**
     * Starts execute() on the shared background executor; a promise already started or finished
     * is left alone.
     */
    public Promise<T> runAsync() {
        if (transition(0, -1, null, null)) {
            Downloader.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    int previous = Process.getThreadPriority(Process.myTid());
                    Process.setThreadPriority(mPriority);
                    try {
                        T result = execute();
                        transition(-1, SUCCESS, result, null);
                    } catch (Throwable e) {
                        transition(-1, FAILURE, null, e);
                    } finally {
                        Process.setThreadPriority(previous);
                    }
                }
            });
        }
        return this;
    }

    /**
     * Runs execute() now, on the calling thread (a promise handed to an executor); a promise
     * already started or finished is left alone.
     */
    @Override
    public void run() {
        if (transition(0, -1, null, null)) {
            try {
                T result = execute();
                transition(-1, SUCCESS, result, null);
            } catch (Throwable e) {
                transition(-1, FAILURE, null, e);
            }
        }
    }

    /**
     * Starts the promise when it has not been started and blocks until it ends: its value, or null
     * when it failed or was cancelled (or the wait was interrupted).
     */
    @SuppressWarnings("unchecked")
    public T waitResult() {
        final CountDownLatch done = new CountDownLatch(1);
        addCallback(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                done.countDown();
            }
        }, COMPLETION, true);
        runAsync();
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return state == SUCCESS ? (T) value : null;
    }

    /**
     * Succeeds with the value unless the promise has already ended.
     */
    public boolean finish(T value) {
        return transition(0, SUCCESS, value, null) || transition(-1, SUCCESS, value, null);
    }

    /**
     * Fails with the error unless the promise has already ended.
     */
    public boolean fail(Throwable error) {
        return transition(0, FAILURE, null, error) || transition(-1, FAILURE, null, error);
    }

    public Throwable getError() {
        return error;
    }

    public boolean isCanceled() {
        return state == 3;
    }

    public Promise<T> onSuccess(final SuccessCallback<T> callback) {
        addCallback(new ResultCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object result) {
                callback.onSuccess((T) result);
            }
        }, SUCCESS, false);
        return this;
    }

    public Promise<T> onError(final ErrorCallback<T> callback) {
        addCallback(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                callback.onError((Throwable) result);
            }
        }, FAILURE, false);
        return this;
    }

    public Promise<T> onError(final Callback<T> callback) {
        callback.mPromise = this;
        addCallback(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                callback.run();
            }
        }, FAILURE, false);
        return this;
    }

    public Promise<T> onCanceled(final Callback<T> callback) {
        callback.mPromise = this;
        addCallback(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (isCanceled()) {
                    callback.run();
                }
            }
        }, COMPLETION, false);
        return this;
    }

    /**
     * Runs the callback once the promise has ended, whichever way.
     */
    public Promise<T> onCompletion(final Callback<T> callback) {
        callback.mPromise = this;
        addCallback(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                callback.run();
            }
        }, COMPLETION, false);
        return this;
    }

    public static <T> Promise<T> dummyPromise() {
        return new Promise<T>();
    }

    public static <T> Promise<T> successPromise(T value) {
        Promise<T> promise = new Promise<T>();
        promise.finish(value);
        return promise;
    }

    public static <T> Promise<T> failurePromise(Throwable error) {
        Promise<T> promise = new Promise<T>();
        promise.fail(error);
        return promise;
    }

    /**
     * Runs the runnable on the main thread after delayMs, unless the returned promise was
     * finished or cancelled before; the promise succeeds once the runnable has run.
     */
    public static Promise<Object> runLater(long delayMs, final Runnable runnable) {
        final Promise<Object> promise = new Promise<Object>();
        sMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (promise.state == 0) {
                    runnable.run();
                    promise.finish(null);
                }
            }
        }, delayMs);
        return promise;
    }

    public static Promise<Object> runLater(final Runnable runnable) {
        return runLater(0, runnable);
    }

    public static Promise<Object> runAsync(final Runnable runnable) {
        return new Promise<Object>() {
            @Override
            protected Object execute() {
                runnable.run();
                return null;
            }
        }.runAsync();
    }

    public static Promise<Object> runAsync(final ThrowingRunnable runnable) {
        return new Promise<Object>() {
            @Override
            protected Object execute() throws Throwable {
                runnable.run();
                return null;
            }
        }.runAsync();
    }

    /**
     * Runs the runnable on the main thread: now when called there, else posted.
     */
    public static void inMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    /**
     * Succeeds with true once all the promises have succeeded; fails with the first error.
     */
    public static Promise<Boolean> join(List<Promise> promises) {
        final Promise<Boolean> joined = new Promise<Boolean>();
        final List<Promise> all = new ArrayList<>(promises);
        final AtomicInteger left = new AtomicInteger(all.size());
        if (all.isEmpty()) {
            joined.finish(true);
        }
        for (Promise p : all) {
            p.addCallback(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    if (left.decrementAndGet() == 0) {
                        joined.finish(true);
                    }
                }
            }, SUCCESS, true);
            p.addCallback(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    joined.fail((Throwable) result);
                }
            }, FAILURE, true);
        }
        return joined;
    }

    public interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    public interface ErrorCallback<T> {
        void onError(Throwable error);
    }

    public interface ThrowingRunnable {
        void run() throws Throwable;
    }

    /**
     * A callback without argument; getPromise() gives the promise it was added to.
     */
    public abstract static class Callback<T> {
        Promise<T> mPromise;

        public abstract void run();

        public Promise<T> getPromise() {
            return mPromise;
        }
    }
}
