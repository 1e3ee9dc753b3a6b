/*
 * Static helpers over TextStyle maps: reading a value through its key's holder, merging a new
 * style into a fresh map under override rules, and copying a MutableQuad into a QuadSnapshot.
 */
package unnamed;

public abstract class ContextUtils {
    public static final Object getContextValue(TextStyle context, ContextKey key) {
        Object value = context.get(key);
        // A missing entry uses the key's default holder.
        if (value == null) value = key.defaultHolder();
        ValueHolder m = (ValueHolder) value;
        return m.readValue(context);
    }

    public static final TextStyle mergeContexts(TintableButtonController[] accessors, TextStyle oldValue, TextStyle newValue) {
        TextStyle defVal = TextStyle.EMPTY;
        ValueMap newContext = new ValueMap(defVal);
        for (TintableButtonController acc : accessors) {
            ContextKey key = (ContextKey) acc.key;
            // For example, a non-overriding key already in oldValue is left out, because the
            // result starts from EMPTY.
            if (acc.canOverride || !oldValue.containsKey(key)) {
                newContext.put(key, key.updatedHolder(acc, (ValueHolder) newValue.get(key)));
            }
        }
        return newContext.build();
    }

    public static final QuadSnapshot toSnapshot(MutableQuad result) {
        return new QuadSnapshot(result.first, result.second, result.third, result.fourth);
    }
}
