/*
 * Implements Provider by returning one fixed object from get. ofCollectionInfo wraps an
 * accessibility CollectionInfo that is never hierarchical. The int constructor makes a fresh plain
 * Object in every branch, and version 4 also creates a main-looper Handler with a HandlerCallback
 * bound to this holder.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashMap;

public final class CollectionInfoHolder implements Provider {

    public final Object value;
    public static CollectionInfoHolder sInstance = null;

    public CollectionInfoHolder(Object value) {
        super();
        this.value = value;
    }

    public CollectionInfoHolder(int version) {
        super();
        switch (version) {
            case 2: {
                this.value = new Object();
                break;
            }
            case 4: {
                this.value = new Object();
                new Handler(Looper.getMainLooper(), new HandlerCallback(1, this));
                break;
            }
            default: {
                this.value = new Object();
                break;
            }
        }
    }

    public static CollectionInfoHolder ofCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        // The false argument marks the collection as not hierarchical; the row count, column count
        // and selection mode pass straight through.
        return new CollectionInfoHolder(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }

    public static AdaptResult adapt(AdaptSource source) {
        new FieldBinding(18, (byte)0);
        source.getClass();
        new HashMap<>();
        throw null;
    }

    public final Object get() {
        return this.value;
    }
}
