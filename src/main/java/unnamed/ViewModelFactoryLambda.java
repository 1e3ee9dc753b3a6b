/*
 * Produces a value tied to a NavBackStackEntry, chosen by kind. Kind 0 returns a
 * SavedStateViewModelFactory built from the entry's application, the entry and its arguments. Any
 * other kind returns the handle of a SavedStateHolderViewModel obtained through a TaggedHolder. It
 * does so only when entry.Z is true and lifecycle.d is not DESTROYED; otherwise it calls
 * StateErrors.fail with a message.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class ViewModelFactoryLambda extends LambdaBase implements Function0 {
    public final int kind;
    public final NavBackStackEntry entry;

    public ViewModelFactoryLambda(NavBackStackEntry entry, int kind) {
        super(0);
        this.kind = kind;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        NavBackStackEntry entry = this.entry;
        Application application = null;
        Object result = null;
        switch (kind) {
            case 0:
                Context context = entry.context;
                Context applicationContext;
                if (context != null) {
                    applicationContext = context.getApplicationContext();
                } else {
                    applicationContext = null;
                }
                // The application stays null when the entry has no context or its application
                // context is not an Application, and the factory is then built with null.
                if (applicationContext instanceof Application) {
                    application = (Application) applicationContext;
                    result = application;
                }
                Bundle bundle = entry.getArguments();
                return new SavedStateViewModelFactory(application, entry, bundle);
            default:
                if (entry.Z) {
                    wh3 lifecycle = entry.X;
                    if (lifecycle.d != LifecycleState.DESTROYED) {
                        HolderOptions options = new HolderOptions();
                        options.defaultArgs = entry.Y.b;
                        options.owner = lifecycle;
                        // The handle is read from the view model that the TaggedHolder returns for
                        // SavedStateHolderViewModel, using the options filled just above.
                        result = ((SavedStateHolderViewModel) new
                                TaggedHolder(entry, options)
                                .getViewModel(c65.a(SavedStateHolderViewModel.class)))
                                .handle;
                    } else {
                        StateErrors.fail("You cannot access the NavBackStackEntry's SavedStateHandle after the NavBackStackEntry is destroyed.");
                    }
                } else {
                    StateErrors.fail("You cannot access the NavBackStackEntry's SavedStateHandle until it is added to the NavController's back stack (i.e., the Lifecycle of the NavBackStackEntry reaches the CREATED state).");
                }
                return result;
        }
    }
}
