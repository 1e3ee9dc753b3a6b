/*
 * Supplies one of two values from a Context that is read through the provider on every call,
 * chosen by the kind fixed at construction: kind 0 yields the package name, and any other kind
 * builds a new xf5 from the context, a fixed name and xf5.dbVersion.
 */
package unnamed;

import android.content.Context;

public final class ContextDependency implements o62 {
    public final int kind;
    public final ContextProvider context;

    public ContextDependency(ContextProvider context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object get() {
        // Nothing is cached, so each call to get builds or looks up its value again.
        switch (this.kind) {
            case 0:
                String packageName = ((Context) this.context.get()).getPackageName();
                if (packageName == null) {
                    ThrowHelpers.reportNull("Cannot return null from a non-@Nullable @Provides method");
                    packageName = null;
                }
                return packageName;
            default:
                Context appContext = (Context) this.context.get();
                int version = Integer.valueOf(xf5.dbVersion);
                return new xf5("com.google.android.datatransport.events", version, appContext);
        }
    }
}
