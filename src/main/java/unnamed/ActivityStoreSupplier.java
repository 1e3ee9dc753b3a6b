/*
 * Returns one of three view model objects from the fragment's host activity, chosen by the
 * selector fixed at construction. requireActivity throws when the fragment is not attached, so
 * invoke must only run while it is.
 */
package unnamed;

import androidx.fragment.app.Fragment;

// Supplies the host activity's view model store, creation extras or factory, depending on which
public final class ActivityStoreSupplier extends BaseLambda implements NoArgFunction {
    public final int which;
    public final HostFragment $this_activityViewModels;

    public ActivityStoreSupplier(HostFragment fragment, int which) {
        super(0);
        this.which = which;
        this.$this_activityViewModels = fragment;
    }

    @Override
    public final Object invoke() {
        int which = this.which;
        Fragment fragment = this.$this_activityViewModels;
        // Selector 0 gives the store and 1 the default creation extras. Any other value, such as 2
        // or -1, falls through to the default factory.
        switch (which) {
            case 0:
                return fragment.requireActivity().getViewModelStore();
            case 1:
                return fragment.requireActivity().getDefaultViewModelCreationExtras();
            default:
                return fragment.requireActivity().getDefaultViewModelProviderFactory();
        }
    }
}
