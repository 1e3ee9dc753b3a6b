/*
 * Annotated w84("dialog"), it creates fp1 destinations and forwards entry changes to the object
 * returned by b(). d hands each new entry to f in list order. e passes the popped entry to e,
 * finds its position in the list at b().f.a, and then calls b for every entry after that position.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

@w84("dialog")
public final class gp1 extends x84 {
    @Override
    public final r74 a() {
        n11 content = v11.a;
        return new fp1(this);
    }

    @Override
    public final void d(List entries, d84 navOptions) {
        Iterator iterator = entries.iterator();

        while (iterator.hasNext()) {
            e74 entry = (e74) iterator.next();

            this.b().f(entry);
        }

    }

    @Override
    public final void e(e74 pop, boolean savedState) {
        this.b().e(pop, savedState);
        // The index is taken after b().e has run, from the list as it stands then; the loop below
        // reads the list again.
        int index = ListUtils.indexOf((Iterable) (this.b().f.a.getValue()), pop);

        int position = 0;

        for (Object o : (Iterable) this.b().f.a.getValue()) {
            int i = position++;

            // position goes negative only after int overflow, which is reported through
            // CollectionUtils2.indexOverflow.
            if (i < 0) {
                CollectionUtils2.indexOverflow();
                throw null;
            }

            e74 entry = (e74) o;

            if (i > index) {
                this.b().b(entry);
            }
        }

    }
}
