/*
 * Produces a future whose result comes from a second future, made by mapping the first future's
 * value. run waits for firstFuture, applies mapper, publishes the output as nextFuture and
 * attaches a DispatchTask listener to it on the default executor; failures go to the inherited
 * completer. cancel and get coordinate with run through shared state: resultQueue hands cancel's
 * interrupt flag to run, and latch opens once run has finished, whether it published nextFuture or
 * stopped early.
 */
package unnamed;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ChainedFuture extends DelegatingFuture implements Runnable {
    public FutureFunction mapper;
    public ListenableFuture firstFuture;
    /**
     * Volatile because run writes it while cancel and get read it from other threads.
     */
    public volatile ListenableFuture nextFuture;
    // Carries the mayInterruptIfRunning flag from cancel() to run().
    public final LinkedBlockingQueue resultQueue = new LinkedBlockingQueue(1);
    /**
     * Counted down only in run's finally block, so get can wait until nextFuture is either set or
     * will never be set.
     */
    public final CountDownLatch latch = new CountDownLatch(1);

    public ChainedFuture(FutureFunction function, ListenableFuture listenableFuture) {
        this.mapper = function;
        Objects.requireNonNull(listenableFuture);
        this.firstFuture = listenableFuture;
    }

    /**
     * Blocks until an element is available, retrying after each interrupt, and sets the thread's
     * interrupt flag again on exit so the interruption is not lost.
     */
    public static Object takeUninterruptibly(LinkedBlockingQueue queue) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return queue.take();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public boolean cancel(boolean mayInterrupt) {
        if (!delegate.cancel(mayInterrupt)) return false;
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    // put blocks while the one-slot queue is full; interrupts are swallowed until
                    // it succeeds and restored afterwards.
                    this.resultQueue.put(mayInterrupt);
                    break;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        Future first = this.firstFuture;
        if (first != null) {
            first.cancel(mayInterrupt);
        }
        Future next = this.nextFuture;
        if (next != null) {
            next.cancel(mayInterrupt);
        }
        return true;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        // Waits through each stage in order, so an exception thrown by the first or the mapped
        // future surfaces before the delegate's result is read.
        if (!delegate.isDone()) {
            Future first = this.firstFuture;
            if (first != null) {
                first.get();
            }
            this.latch.await();
            Future next = this.nextFuture;
            if (next != null) {
                next.get();
            }
        }
        return delegate.get();
    }

    @Override
    public Object get(long l, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!delegate.isDone()) {
            // All waiting is done in nanoseconds so the remaining budget can be reduced after each
            // stage. For example, with a 1 second limit and a first future that takes 300 ms, 700
            // ms remain for the latch, and whatever is left after that goes to the next and
            // delegate futures.
            TimeUnit nanos = TimeUnit.NANOSECONDS;
            if (timeUnit != nanos) {
                l = nanos.convert(l, timeUnit);
                timeUnit = nanos;
            }
            Future first = this.firstFuture;
            if (first != null) {
                long start = System.nanoTime();
                first.get(l, timeUnit);
                // max(0, ...) keeps a backwards clock reading from adding time to the budget.
                l -= Math.max(0L, System.nanoTime() - start);
            }
            long start = System.nanoTime();
            if (!this.latch.await(l, timeUnit)) {
                throw new TimeoutException();
            }
            l -= Math.max(0L, System.nanoTime() - start);
            Future next = this.nextFuture;
            if (next != null) {
                next.get(l, timeUnit);
            }
        }
        return delegate.get(l, timeUnit);
    }

    @Override
    public void run() {
        try {
            Object result;
            try {
                result = FutureUtils.awaitResult(firstFuture);
            } catch (CancellationException e) {
                this.cancel(false);
                return;
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                FutureCompleter completer = this.completer;
                if (completer != null) {
                    completer.setException(cause);
                }
                return;
            }
            ListenableFuture output = this.mapper.apply(result);
            // Published before the cancellation check so that a concurrent cancel can find it.
            this.nextFuture = output;
            if (delegate.isCancelled()) {
                // If this future was cancelled while mapping, run takes the flag that cancel
                // queued, cancels the output with the same interrupt choice, and drops the
                // reference.
                output.cancel((Boolean) takeUninterruptibly(this.resultQueue));
                this.nextFuture = null;
            } else {
                output.addListener(new DispatchTask(7, this, output, false), ExecutorUtils.defaultExecutor());
            }
        } catch (UndeclaredThrowableException e) {
            Throwable cause = e.getCause();
            FutureCompleter completer = this.completer;
            if (completer != null) {
                completer.setException(cause);
            }
        } catch (Exception e) {
            FutureCompleter completer = this.completer;
            if (completer != null) {
                completer.setException(e);
            }
        } catch (Error e) {
            FutureCompleter completer = this.completer;
            if (completer != null) {
                completer.setException(e);
            }
        } finally {
            // Released on every path, so later cancel and get calls skip the input stage.
            this.mapper = null;
            this.firstFuture = null;
            this.latch.countDown();
        }
    }
}
