/*
 * Supplies default view-model creation extras and a default factory through its two getters.
 */
package unnamed;

public interface ViewModelOwner {
    ViewModelCreationExtras getDefaultViewModelCreationExtras();

    ViewModelFactory getDefaultViewModelProviderFactory();
}
