/*
 * Builds four stores from the application context and a shared config: three ValueStores that
 * differ only in their last argument, 0, 1 and 2, and one AccountValueStore. All four are created
 * in the constructor and kept in final fields.
 */
package unnamed;

import android.content.Context;

import java.util.Objects;

public final class ServiceLocator {
    public final BaseValueNotifier accountStore;
    public final BaseValueNotifier primaryStore;
    public final ValueStore secondaryStore;
    public final BaseValueNotifier backupStore;

    public ServiceLocator(Context context, ServiceConfig config) {
        // requireNonNull throws NullPointerException at once if getApplicationContext returns
        // null.
        ValueStore primary = new ValueStore(
                Objects.requireNonNull(context.getApplicationContext()), config, 0);

        ValueStore secondary = new ValueStore(
                Objects.requireNonNull(context.getApplicationContext()), config, 1);

        Context applicationContext = context.getApplicationContext();
        // The account store gets the same application context, null-checked here through getClass
        // instead.
        applicationContext.getClass();
        String tag = NetworkStateReader.TAG;
        AccountValueStore accountValueStore = new AccountValueStore(applicationContext, config);

        ValueStore backup = new ValueStore(
                Objects.requireNonNull(context.getApplicationContext()), config, 2);

        this.primaryStore = primary;
        this.secondaryStore = secondary;
        this.accountStore = accountValueStore;
        this.backupStore = backup;
    }
}
