/*
 * Watches one path for MOVED_TO events only and passes each event's path to every registered
 * Function1 listener; the event code is not passed on.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import android.os.FileObserver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FileEventObserver extends FileObserver {
    public static final LinkedHashMap CACHE = new LinkedHashMap();
    public static final Object LOCK = new Object();
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    public FileEventObserver(String path) {
        super(path, FileObserver.MOVED_TO);
    }

    @Override
    public final void onEvent(int event, String path) {
        // CopyOnWriteArrayList iterates over a snapshot, so adding or removing listeners during
        // dispatch never throws ConcurrentModificationException.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((Function1) it.next()).invoke(path);
        }
    }
}
