/*
 * Builds a value from the initializer on the first provide call and returns that same value on
 * every later call; the TextStyle argument is ignored.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
public final class LazyValueProvider implements ValueProvider {
    public final SynchronizedLazyValue lazyValue;

    public LazyValueProvider(Function0 initializer) {
        lazyValue = Lazies.lazyOf(initializer);
    }

    @Override
    public final Object provide(TextStyle context) {
        return this.lazyValue.getValue();
    }
}
