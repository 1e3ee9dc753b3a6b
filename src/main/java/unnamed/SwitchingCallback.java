/*
 * Dispatches callback events by kind. Kind 1 stores a snapshot of each result in a collector
 * unless it is closed. Kind 2 forwards each result to every callback of every session in a group,
 * wrapped with that session's tag bundle. On start, kind 0 posts a DelayedTask that holds this
 * callback to an executor. Every other combination does nothing.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class SwitchingCallback extends EventCallback {
    public final int kind;
    public final Object payload;

    public SwitchingCallback(int kind, Object payload) {
        super();
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onEvent(int i, EventResult result) {
        switch (this.kind) {
            case 0:
            default:
                break;
            case 1:
                ResultCollector collector = (ResultCollector) this.payload;
                Object lock = collector.lock;
                // The closed check, the store and the change notice happen under the collector's
                // lock. No result is stored once the collector is closed.
                synchronized (lock) {
                    if (!collector.closed) {
                        // Results are stored under the tag taken from each result.
                        collector.results.put(result.getTag(), new ResultSnapshot(result));
                        collector.onResultsChanged();
                    }
                }

                break;
            case 2:
                // Members come from a HashSet, so the order of sessions is not defined.
                Iterator it = ((HashSet<GroupMember>) ((CallbackGroup) this.payload).members).iterator();
                while (it.hasNext()) {
                    SessionHolder session = ((GroupMember) it.next()).session;
                    // Each callback gets a fresh TaggedResult built with -1, the original result
                    // and the session's tag bundle.
                    Iterator it2 = ((List<EventCallback>) session.config.callbacks).iterator();
                    while (it2.hasNext()) {
                        ((EventCallback) it2.next()).onEvent(i, new TaggedResult(-1L, result, session.config.tagBundle));
                    }
                }

                break;
        }
    }

    @Override
    public void onStart(int i) {
        switch (this.kind) {
            case 0:
                // Only kind 0 reacts to a start, and only by handing a task to the executor.
                ExecutorProvider.executor().execute(new DelayedTask(3, this));
                break;
            default:
                break;
        }
    }
}
