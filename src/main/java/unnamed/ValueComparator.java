/*
 * Comparator whose kind selects what it compares: the keys of KeyedEntry or KeyedItem, a Scope's b
 * field, or Long values.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ValueComparator implements Comparator {
    public static final ValueComparator BY_VALUE = new ValueComparator(3);
    public final int kind;

    public ValueComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return Comparisons.compare(((KeyedEntry) obj).key, ((KeyedEntry) obj2).key);
            case 1:
                return Comparisons.compare(((KeyedItem) obj).key, ((KeyedItem) obj2).key);
            case 2: {
                Scope scope = (Scope) obj;
                Scope scope2 = (Scope) obj2;
                return scope.b.compareTo(scope2.b);
            }
            // Kind 3, used by BY_VALUE, and any other unlisted kind compare Longs, so 2L against
            // 5L is negative; a null argument throws NullPointerException on unboxing.
            default: {
                Long other = (Long) obj2;
                return Long.compare((Long) obj, other);
            }
        }
    }
}
