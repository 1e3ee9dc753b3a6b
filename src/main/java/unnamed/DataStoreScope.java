/*
 * Holds an atomic lock reference, initially null, and a coroutine scope. runInScope builds a
 * ScopedBlock from this object, the given AnimationSpec and the default user input mode, and runs
 * it through ScopeRunner with the given continuation.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class DataStoreScope {
    public final AtomicReference lockRef = new AtomicReference<>(null);
    public final ContextScope scope = ScopeFactory.create();

    public static Object runInScope(DataStoreScope dataStoreScope, AnimationSpec animationSpec, Continuation2 continuation2) {
        UserInputMode mode = UserInputMode.Default;
        dataStoreScope.getClass();
        return ScopeRunner.run(new ScopedBlock(mode, dataStoreScope, animationSpec, null, 3), continuation2);
    }
}
