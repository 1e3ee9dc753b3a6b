/*
 * Stores a list in an Object array with a separate size; mutators call ensureMutable and bump
 * modCount. When the array is full, the new capacity comes from ConfigRegistry.growCapacity.
 * truncate builds a new list instead of changing this one.
 */
package unnamed;

import java.util.Arrays;
import java.util.RandomAccess;

public final class ObjectArrayList extends BaseProtoList implements RandomAccess {
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final ObjectArrayList EMPTY_LIST = new ObjectArrayList((Object[]) EMPTY_ARRAY, 0, false);
    public Object[] elements;
    public int size;

    public ObjectArrayList(Object[] objArr, int i, boolean z) {
        super(z);
        this.elements = objArr;
        this.size = i;
    }

    @Override
    public final void add(int i, Object obj) {
        ensureMutable();
        // An index equal to size is allowed and appends.
        if (i < 0 || i > this.size) {
            com.adjust.sdk.sig.r3.a(ErrorMessages.indexOutOfRange(this.size, i, (byte) 13, "Index:", ", Size:"));
            return;
        }
        Object[] objArr = this.elements;
        int count = this.size;
        // With spare room the tail shifts right in place: at size 3, inserting at 1 moves slots 1
        // and 2 to slots 2 and 3.
        if (count < objArr.length) {
            System.arraycopy(objArr, i, objArr, i + 1, count - i);
        } else {
            // When full, head and tail are copied into the larger array around the gap in one
            // pass.
            Object[] grown = new Object[ConfigRegistry.growCapacity(objArr.length, 3, 2, 1, 10)];
            System.arraycopy(this.elements, 0, grown, 0, i);
            System.arraycopy(this.elements, i, grown, i + 1, this.size - i);
            this.elements = grown;
        }
        this.elements[i] = obj;
        this.size++;
        this.modCount++;
    }

    public final void checkIndex(int i) {
        if (i < 0 || i >= this.size) {
            com.adjust.sdk.sig.r3.a(ErrorMessages.indexOutOfRange(this.size, i, (byte) 13, "Index:", ", Size:"));
        }
    }

    @Override
    public final ProtoList truncate(int i) {
        if (i >= this.size) {
            // Only i at or above the size is accepted; the copy has length i, padded with nulls,
            // and keeps this size. i == 0 can only happen on an empty list and shares EMPTY_ARRAY.
            return new ObjectArrayList(i == 0 ? EMPTY_ARRAY : Arrays.copyOf(this.elements, i), this.size, true);
        }
        ArgumentChecks.fail();
        return null;
    }

    @Override
    public final Object get(int i) {
        checkIndex(i);
        return this.elements[i];
    }

    @Override
    public final Object remove(int i) {
        ensureMutable();
        checkIndex(i);
        Object[] objArr = this.elements;
        Object obj = objArr[i];
        int count = this.size;
        // Removing the last element needs no shift.
        if (i < count - 1) {
            System.arraycopy(objArr, i + 1, objArr, i, (count - i) - 1);
        }
        this.size--;
        this.modCount++;
        return obj;
    }

    @Override
    public final Object set(int i, Object obj) {
        ensureMutable();
        checkIndex(i);
        Object[] objArr = this.elements;
        Object previous = objArr[i];
        objArr[i] = obj;
        this.modCount++;
        return previous;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final boolean add(Object obj) {
        ensureMutable();
        // A full array is grown before the write, so objArr always has room at index size.
        if (this.size == this.elements.length) {
            this.elements = Arrays.copyOf(this.elements, ConfigRegistry.growCapacity(this.size, 3, 2, 1, 10));
        }
        Object[] objArr = this.elements;
        int i = this.size;
        this.size = i + 1;
        objArr[i] = obj;
        this.modCount++;
        return true;
    }
}
