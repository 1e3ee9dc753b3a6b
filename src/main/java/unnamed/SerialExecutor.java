/*
 * Routes runnables to a target chosen by kind. The int constructor creates a main-looper handler
 * for kind 2 and a fixed pool of two threads for any other kind, while the other constructor
 * stores a given ExecutorService under kind 1. execute sends kind 0 tasks straight to the pool,
 * wraps kind 1 tasks in RunnableWrapper first, and posts any other kind to the handler, so kind
 * must match the type that target was built with.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SerialExecutor implements Executor {
    public static volatile SerialExecutor sInstance;
    public final int kind;
    public final Object target;

    public SerialExecutor(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2: {
                MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
                Looper.getMainLooper();
                target = handler;
                return;
            }
            default:
                // The pool's threads come from NamedThreadFactory2(3).
                target = Executors.newFixedThreadPool(2, new NamedThreadFactory2(3));
                return;
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (kind) {
            case 0:
                ((ExecutorService) target).execute(runnable);
                break;
            case 1:
                ((Executor) target).execute(new RunnableWrapper(runnable, 0));
                break;
            default:
                ((MainThreadHandler) target).post(runnable);
                break;
        }
    }

    public SerialExecutor(ExecutorService executorService) {
        this.kind = 1;
        this.target = executorService;
    }
}
