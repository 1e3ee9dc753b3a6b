/*
 * Launches a registered activity-result request through a ResultRegistry by key. launch looks up
 * the key's request code, marks the key as launched and calls the registry's onLaunch. If that
 * throws, the mark is rolled back and the exception propagates. Every mode value takes the same
 * path. unregister hands the key back to the registry.
 */
package unnamed;

import java.util.ArrayList;

public final class LaunchHandler extends PhotoSource {
    /**
     * Selects a switch branch in launch; both branches do the same lookup and launch.
     */
    public final int mode;
    public final ResultRegistry registry;
    public final String key;
    public final ResultContract contract;

    public LaunchHandler(ResultRegistry registry, String key, ResultContract contract, int mode) {
        super();
        this.mode = mode;
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    @Override
    public final void launch(Object input, LaunchOptions options) {
        switch (this.mode) {
            case 0:
                ResultRegistry registry = this.registry;
                ArrayList pendingLaunches = registry.launchedKeys;
                String key = this.key;
                ResultContract contract = this.contract;
                // A null lookup means the key has no request code in the registry. That case goes
                // to Failures.raise instead of launching.
                Object index = registry.keyToRequestCode.get(key);
                if (index != null) {
                    int requestCode = ((Number) index).intValue();
                    // The key is recorded before onLaunch so it already counts as launched while
                    // the launch runs. The catch removes the first matching entry, so a failed
                    // launch leaves no stale mark.
                    pendingLaunches.add(key);
                    try {
                        registry.onLaunch(requestCode, contract, input, options);
                    } catch (Exception launchFailure) {
                        pendingLaunches.remove(key);
                        throw launchFailure;
                    }
                } else {
                    Failures.raise("Attempting to launch an unregistered ActivityResultLauncher with contract ", contract,
                            " and input ", input,
                            ". You must ensure the ActivityResultLauncher is registered before calling launch().");
                }
                // This return keeps case 0 from falling into the default branch, which would
                // launch the same input a second time.
                return;
            default:
                registry = this.registry;
                pendingLaunches = registry.launchedKeys;
                key = this.key;
                contract = this.contract;
                index = registry.keyToRequestCode.get(key);
                if (index != null) {
                    int requestCode = ((Number) index).intValue();
                    pendingLaunches.add(key);
                    try {
                        registry.onLaunch(requestCode, contract, input, options);
                    } catch (Exception launchFailure) {
                        pendingLaunches.remove(key);
                        throw launchFailure;
                    }
                } else {
                    Failures.raise("Attempting to launch an unregistered ActivityResultLauncher with contract ", contract,
                            " and input ", input,
                            ". You must ensure the ActivityResultLauncher is registered before calling launch().");
                }
        }
    }

    /**
     * After this, launch works only if the registry still maps the key to a request code.
     */
    public void unregister() {
        this.registry.unregister(this.key);
    }
}
