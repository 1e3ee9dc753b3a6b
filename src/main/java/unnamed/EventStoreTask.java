/*
 * Runs one of two database jobs on an EventStore, chosen by kind, each inside a single
 * transaction. Kind 0 reads the dropped-event table into a DroppedEventMetrics; any other kind
 * counts and deletes events older than the store's maximum age, recording them as dropped, and
 * returns the deleted count.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public final class EventStoreTask implements Task {
    public final int kind;
    public final EventStore store;

    public EventStoreTask(EventStore eventStore, int i) {
        this.kind = i;
        this.store = eventStore;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0: {
                EventStore eventStore = this.store;
                // Starts with an empty per-source list, no window or global metrics and an empty
                // namespace; StoreCallback fills it from the rows together with map.
                DroppedEventMetricsBuilder builder = new DroppedEventMetricsBuilder();
                builder.window = null;
                builder.logSourceMetrics = new ArrayList<>();
                builder.globalMetrics = null;
                builder.appNamespace = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase database = eventStore.getDatabase();
                database.beginTransaction();
                try {
                    DroppedEventMetrics metrics = (DroppedEventMetrics) EventStore.readCursor(
                            database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]),
                            new StoreCallback(eventStore, map, builder, 12));
                    // Marked successful only if readCursor returns; an exception skips this, so
                    // endTransaction rolls back.
                    database.setTransactionSuccessful();
                    return metrics;
                } finally {
                    database.endTransaction();
                }
            }
            default:
                EventStore eventStore = this.store;
                // Events strictly older than now minus maxEventAge go; e.g. time 100000 and max
                // age 60000 give cutoff 40000, so an event at 39999 is dropped and one at 40000
                // kept.
                long cutoff = eventStore.clock.getTime() - eventStore.config.maxEventAge;
                SQLiteDatabase database = eventStore.getDatabase();
                database.beginTransaction();
                try {
                    String[] args = {String.valueOf(cutoff)};
                    Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args);
                    try {
                        // One row per transport, so each transport's count is recorded once as
                        // MESSAGE_TOO_OLD before the rows are deleted.
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            eventStore.recordDroppedEvents(count, DropReason.MESSAGE_TOO_OLD, transportName);
                        }
                        cursor.close();
                        // Reuses args, so the delete removes exactly the rows just counted, within
                        // the same transaction.
                        int delete = database.delete("events", "timestamp_ms < ?", args);
                        database.setTransactionSuccessful();
                        return Integer.valueOf(delete);
                    } catch (Throwable th) {
                        cursor.close();
                        throw th;
                    }
                } finally {
                    database.endTransaction();
                }
        }
    }
}
