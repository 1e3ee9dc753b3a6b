/*
 * Creates one of two objects depending on type, reading the application context from the owner's
 * context holder. Type 0 builds a ConfigBundle from the context and the values of both providers.
 * Any other type returns a RequestProvider, taken through primary when the app's manifest metadata
 * has no local_testing_dir string and through fallback when it does.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

public final class LocalTestingModuleProvider implements Factory {
    public final AppComponentHolder owner;
    public final ScopedProvider fallback;
    public final ScopedProvider primary;
    public final int type;

    public LocalTestingModuleProvider(AppComponentHolder owner, ScopedProvider primary, ScopedProvider fallback, int type) {
        this.type = type;
        this.owner = owner;
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public final Object create() {
        AppComponentHolder owner;
        ScopedProvider primary;
        ScopedProvider fallback;
        switch (this.type) {
            case 0:
                owner = this.owner;
                primary = this.primary;
                fallback = this.fallback;
                return new ConfigBundle(((AppContextHolder) owner.contextHolder).context, (SettingsConfig) primary.get(), (StorageConfig) fallback.get());
            default:
                owner = this.owner;
                primary = this.primary;
                fallback = this.fallback;
                Context context = ((AppContextHolder) owner.contextHolder).context;
                // Both providers are wrapped the same way, but only the chosen wrapper's get is
                // called, so the other provider is never queried.
                ScopedProvider ScopedProvider = new ScopedProvider(new FlowStep(22, primary));
                ScopedProvider scopedProvider = new ScopedProvider(new FlowStep(22, fallback));
                String str = null;
                try {
                    // 128 is PackageManager.GET_META_DATA. Without it metaData is not filled in
                    // and str stays null, which selects primary.
                    BaseBundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
                    if (bundle != null) {
                        str = bundle.getString("local_testing_dir");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Without package info there is no local testing directory.
                }
                // The local testing provider is used only when the manifest names a local testing directory.
                RequestProvider requestProvider;
                if (str == null) {
                    requestProvider = (RequestProvider) ScopedProvider.get();
                } else {
                    requestProvider = (RequestProvider) scopedProvider.get();
                }
                CornerRadiusUtils.checkNotNullProvides(requestProvider);
                return requestProvider;
        }
    }
}
