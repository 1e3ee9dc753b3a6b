/*
 * Runnable base that runs doWork and passes any Exception it throws to an optional listener
 * instead of letting it escape. Without a listener the exception is dropped, and Errors still
 * propagate.
 */
package unnamed;

public abstract class SafeRunnable implements Runnable {

    public final ResultSink listener;

    public SafeRunnable() {
        this(null);
    }

    @Override
    public final void run() {
        try {
            doWork();
        } catch (Exception ex) {
            if (listener != null) {
                listener.setException(ex);
            }
        }
    }

    public abstract void doWork();

    public SafeRunnable(ResultSink listener) {
        super();
        this.listener = listener;
    }

}
