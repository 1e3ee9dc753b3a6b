/*
 * Two unrelated helpers: a composer update that skips unchanged values, and a depth-first
 * flattening of element trees into a list.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public abstract class ValueUtils {

    public static final void setValueIfChanged(v21 composer, sl2 update, Object newValue) {
        f31 composerImpl = (f31) composer;
        // Returns early only when flag S is false and K() already equals newValue by
        // Intrinsics.areEqual, which accepts nulls. Otherwise h0 and then b run, in that order.
        if (!composerImpl.S && Intrinsics.areEqual(((f31) composer).K(), newValue)) {
            return;
        }
        composerImpl.h0(newValue);
        composerImpl.b(update, newValue);
    }

    public static void flattenNodes(Element node, ArrayList out) {
        // Groups are expanded recursively in child order. A ValueElement adds its value and any
        // other element is wrapped, so out gets one item per non-group leaf.
        if (node instanceof ElementGroup) {
            ArrayList list = ((ElementGroup) node).children;
            int size = list.size();
            int index = 0;
            while (index < size) {
                Object element = list.get(index);
                index++;
                Element item = (Element) element;
                flattenNodes(item, out);
            }
            return;
        }
        if (node instanceof ValueElement) {
            out.add(((ValueElement) node).value);
        } else {
            out.add(new WrappedElement(node));
        }
    }
}
