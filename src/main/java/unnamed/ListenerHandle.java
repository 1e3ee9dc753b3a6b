/*
 * Undoes one registration, chosen by kind. Kind 0 removes a runnable from a scheduler's handler.
 * Any other kind detaches a file listener from the shared observer cache for a path. Owner and
 * target are cast according to kind, so the constructor arguments must match the kind or dispose
 * throws ClassCastException.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class ListenerHandle implements Handle {
    public final int kind;
    public final Object owner;
    public final Object target;

    public ListenerHandle(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void dispose() {
        switch (this.kind) {
            case 0: {
                CallbackScheduler scheduler = (CallbackScheduler)this.owner;
                Runnable runnable = (Runnable)this.target;
                scheduler.handler.removeCallbacks(runnable);
                return;
            }
            default: {
                String path = (String)this.owner;
                FileWatchListener listener = (FileWatchListener)this.target;
                // Holding FileEventObserver.LOCK makes the lookup, the removal and the cleanup one
                // step with respect to other code that takes the same lock.
                synchronized (FileEventObserver.LOCK) {
                    LinkedHashMap linkedHashMap = FileEventObserver.CACHE;
                    FileEventObserver fileEventObserver = (FileEventObserver)linkedHashMap.get(path);
                    // When no observer is cached for the path, dispose does nothing, so calling it
                    // a second time has no effect.
                    if (fileEventObserver != null) {
                        fileEventObserver.listeners.remove(listener);
                        // Stop watching once the last listener is gone
                        if (fileEventObserver.listeners.isEmpty()) {
                            linkedHashMap.remove(path);
                            fileEventObserver.stopWatching();
                        }
                    }
                }
                return;
            }
        }
    }
}
