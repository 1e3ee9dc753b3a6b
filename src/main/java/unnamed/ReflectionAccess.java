/*
 * Holds abstract reflection hooks alongside static helpers for versioned snapshot records guarded
 * by one shared lock. tryAdvance is a compare-and-set on a record's version. runAtomically builds
 * an optimistic read-modify-write loop on top of it.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public abstract class ReflectionAccess {
    public static final Object LOCK = new Object();

    public static final void checkIndex(int i, int i2) {
        // Example: checkIndex(3, 3) throws, because valid indices run from 0 to 2.
        if (i < 0 || i >= i2) {
            throw new IndexOutOfBoundsException("index (" + i + ") is out of bound of [0, " + i2 + ")");
        }
    }

    public static final boolean tryAdvance(SnapshotHead node, int expectedVersion, SnapshotNode newest, boolean init) {
        boolean advanced;
        synchronized (LOCK) {
            int version = node.version;
            // The write succeeds only if no other writer has bumped the version since it was read.
            // Each success increments the version by one.
            if (version == expectedVersion) {
                node.node = newest;
                advanced = true;
                if (init) {
                    node.count++;
                }
                node.version = version + 1;
            } else {
                advanced = false;
            }
        }
        return advanced;
    }

    public abstract Method findMethod(Class cls, Field field);

    public abstract String[] getFieldNames(Class cls);

    public static final SnapshotHead readSnapshot(SnapshotRef ref) {
        SnapshotHead head = ref.head;
        // getClass() here only forces a NullPointerException if the head is null.
        head.getClass();
        return (SnapshotHead) Snapshots.firstReadable(head,  ref);
    }
    public static final int getSnapshotSize(SnapshotRef ref) {
        SnapshotHead head = ref.head;
        head.getClass();

        // The size is the count stored on the newest record, which tryAdvance raises when init is
        // true.
        return ((SnapshotHead) Snapshots.findNewest(head)).count;
    }
    public static final boolean runAtomically(SnapshotRef ref,ReadBlock block) {
        // retries until the result is written on top of the version that was read
        while(true) {
            SnapshotNode node;
            int version;
            // The version and node are captured together under the lock so the later
            // compare-and-set checks against a consistent pair.
            synchronized (LOCK) {
                SnapshotHead first = ref.head;
                SnapshotHead top = (SnapshotHead) Snapshots.findNewest(first);

                version = top.version;
                node = top.node;
            }
            node.getClass();
            ReadContext ctx = node.openRead();
            // The block runs outside the lock, so it may be run more than once if a concurrent
            // write forces a retry.
            Object result = block.invoke(ctx);

            SnapshotNode modified = ctx.finishRead();

            // If the block left the node unchanged, nothing is written and the result is returned
            // directly.
            if (!Intrinsics.areEqual(modified,node)) {
                SnapshotHead first = ref.head;
                first.getClass();

                SnapshotTx tx;
                boolean success;
                synchronized (Snapshots.LOCK) {
                    tx = Snapshots.beginTransaction();
                    success = tryAdvance((SnapshotHead) Snapshots.writableRecord(first, ref, tx),version,modified,true);
                }
                Snapshots.endTransaction(tx,ref);
                
                // A failed compare-and-set means another writer won, so the loop re-reads and
                // reruns the block.
                if (!success) {
                    continue;
                }
            }
            // The block's result must be a Boolean, or this cast throws.
            return ((Boolean)result).booleanValue();
        }
    }
    public abstract boolean isSupportedClass(Class cls);
    public abstract Constructor findConstructor(Class cls);

}
