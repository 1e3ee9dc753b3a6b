/*
 * Composable lambda that unpacks change bits and, when shouldCompose returns false, skips the rest
 * of the group and returns Unit.
 */
package unnamed;

public final class StateAction implements Function2 {
    public final Object owner;

    public StateAction(Object obj) {
        this.owner = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int intValue = ((Number) obj2).intValue();
        // Flags 2 give changed false and dirty 0; flags 3 give changed true and dirty 1.
        boolean changed = (intValue & 3) != 2;
        int dirty = intValue & 1;
        DefaultComposer defaultComposer = (DefaultComposer) composer;
        if (defaultComposer.shouldCompose(dirty, changed)) {
            throw null;
        }
        defaultComposer.skipRemaining();
        return Unit.INSTANCE;
    }
}
