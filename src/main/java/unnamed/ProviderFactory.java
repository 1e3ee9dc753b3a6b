/*
 * Builds one of two component types from five dependency providers, selected by id: 0 makes a
 * PrimaryComponent and any other id a SecondaryComponent. Some providers are resolved now by
 * calling get; others are wrapped in a LogUtils(22, ...) factory inside a new ScopedProvider, so
 * their value is produced on first use and then cached.
 */
package unnamed;

public final class ProviderFactory implements Factory {
    public final int id;
    public final ScopedProvider first;
    public final DelegateProvider second;
    public final ScopedProvider third;
    public final ScopedProvider fourth;
    public final ScopedProvider fifth;

    public ProviderFactory(ScopedProvider first, DelegateProvider second, ScopedProvider third, ScopedProvider fourth, ScopedProvider fifth, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object get() {
        switch (this.id) {
            case 0: {
                Object firstResult = this.first.get();
                // For id 0, the second and third providers are wrapped to be resolved later, while
                // the first, fourth and fifth are resolved now.
                LogUtils secondUtils = new LogUtils(22, this.second);
                ScopedProvider secondProvider = new ScopedProvider(secondUtils);
                LogUtils thirdUtils = new LogUtils(22, this.third);
                // Each call to get builds new wrapping ScopedProviders, so a cached value belongs
                // to one built component and is not shared with components from other calls.
                ScopedProvider thirdProvider = new ScopedProvider(thirdUtils);
                Object fourthResult = this.fourth.get();
                Object fifthResult = this.fifth.get();
                // The results are cast to the constructor's parameter types; a provider that
                // returns another type fails here with ClassCastException.
                return new PrimaryComponent((RootDependency) firstResult, secondProvider, thirdProvider, (SharedDependency) fourthResult, (TrailingDependency) fifthResult);
            }
            default: {
                Object firstResult = this.first.get();
                // For any other id, the second and fourth providers are wrapped to be resolved
                // later, while the first, third and fifth are resolved now.
                LogUtils secondUtils = new LogUtils(22, this.second);
                ScopedProvider secondProvider = new ScopedProvider(secondUtils);
                Object thirdResult = this.third.get();
                LogUtils fourthUtils = new LogUtils(22, this.fourth);
                ScopedProvider fourthProvider = new ScopedProvider(fourthUtils);
                Object fifthResult = this.fifth.get();
                return new SecondaryComponent((RootDependency) firstResult, secondProvider, (DirectDependency) thirdResult, fourthProvider, (SharedDependency) fifthResult);
            }
        }
    }
}
