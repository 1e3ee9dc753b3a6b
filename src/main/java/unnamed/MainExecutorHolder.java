/*
 * Process-wide singleton that pairs a CallbackDispatcher with the main thread's Looper. Both are
 * created once, when the class is first loaded.
 */
package unnamed;

import android.os.Looper;

public final class MainExecutorHolder {
    public final CallbackDispatcher executor;
    public final Looper looper;

    public static final MainExecutorHolder INSTANCE;

    public MainExecutorHolder(CallbackDispatcher executor, Looper looper) {
        this.executor = executor;
        this.looper = looper;
    }

    static {
        CallbackDispatcher executor = new CallbackDispatcher(5);
        Looper looper = Looper.getMainLooper();
        INSTANCE = new MainExecutorHolder(executor, looper);
    }
}
