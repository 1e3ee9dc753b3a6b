/*
 * Connects saved-state controllers to a SavedStateRegistry and a Lifecycle.
 * createSavedStateController builds a controller from restored or supplied state, attaches it and
 * makes sure the registry restores. closeSavedStateViewModel does the same attach-and-restore step
 * for a controller found on a payload, but only if it is not yet attached. Restore runs at once
 * when the lifecycle is INITIALIZED or at least STARTED; otherwise it is deferred to a
 * RestoreObserver.
 */
package unnamed;

import android.os.Bundle;

public abstract class SavedStateSupport {
    public static final void closeSavedStateViewModel(EventPayload payload, SavedStateRegistry registry, Lifecycle lifecycle) {
        registry.getClass();
        lifecycle.getClass();
        // The controller is looked up under a fixed tag; if it is missing or already attached,
        // nothing changes.
        SavedStateController savedStateController = (SavedStateController) payload.getCloseable("androidx.lifecycle.savedstate.vm.tag");
        if (savedStateController != null && !savedStateController.attached) {
            savedStateController.attach(registry, lifecycle);
            performRestoreWhenStarted(registry, lifecycle);
        }
    }

    public static final SavedStateController createSavedStateController(SavedStateRegistry registry, Lifecycle lifecycle, String key, Bundle bundle) {
        registry.getClass();
        lifecycle.getClass();
        // State restored under key takes precedence, and the passed bundle is used only when
        // nothing was restored.
        Bundle consumeRestoredState = registry.consumeRestoredState(key);
        if (consumeRestoredState != null) {
            bundle = consumeRestoredState;
        }
        RestoredState restoredState;
        // With neither restored state nor a bundle, the controller starts from a RestoredState
        // built with no map.
        if (bundle == null) {
            restoredState = new RestoredState();
        } else {
            // The class loader is set before values are read so that values inside the bundle can
            // be unparceled with it.
            ClassLoader classLoader = RestoredState.class.getClassLoader();
            classLoader.getClass();
            bundle.setClassLoader(classLoader);
            // Every bundle entry is copied into a builder presized to the bundle's size, then
            // built into the RestoredState.
            IndexedMapBuilder map = new IndexedMapBuilder(bundle.size());
            for (String entryKey : bundle.keySet()) {
                entryKey.getClass();
                map.put(entryKey, bundle.get(entryKey));
            }

            IndexedMapBuilder built = map.build();
            restoredState = new RestoredState(built);
        }
        SavedStateController savedStateController = new SavedStateController(key, restoredState);
        savedStateController.attach(registry, lifecycle);
        performRestoreWhenStarted(registry, lifecycle);
        return savedStateController;
    }

    public static void performRestoreWhenStarted(SavedStateRegistry savedStateRegistry, Lifecycle lifecycle) {
        LifecycleState currentState = lifecycle.getCurrentState();
        // For example, CREATED and DESTROYED both wait for the observer, while INITIALIZED,
        // STARTED and RESUMED restore immediately.
        if (currentState == LifecycleState.INITIALIZED || currentState.isAtLeast(LifecycleState.STARTED)) {
            savedStateRegistry.performRestore();
        } else {
            lifecycle.addObserver(new RestoreObserver(3, lifecycle, savedStateRegistry));
        }
    }
}
