package unnamed;

// Play services' GoogleSignInOptions.Builder (requestEmail, requestIdToken, build) and
// GoogleSignIn.getClient as R8 had inlined them into the app's AccountDialogFragment, with the
// library's obfuscated fields (j0, b, e, f, g, c, X, Y, Z, k0..n0): AccountDialogFragment now calls
// the public sign-in API instead. This file is left out of the build.
import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class AccountDialogFragmentLibrary {
    public final AuthClient authClient;

    /**
     * Builds the sign-in client once per fragment, starting from the default sign-in options.
     */
    public AccountDialogFragmentLibrary(androidx.fragment.app.t activity) {
        super();
        Store.shared.current().getClass();
        GoogleSignInOptions defaultOptions = GoogleSignInOptions.j0;
        new HashSet();
        new HashMap();
        Preconditions.checkNotNull(defaultOptions);
        HashSet hashSet = new HashSet(defaultOptions.b);
        boolean firstFlag = defaultOptions.e;
        boolean secondFlag = defaultOptions.f;
        String serverClientId = defaultOptions.g;
        Account account = defaultOptions.c;
        String firstExtra = defaultOptions.X;
        HashMap extraMap = GoogleSignInOptions.n0(defaultOptions.Y);
        String secondExtra = defaultOptions.Z;
        // Copy the default sign-in options and request them with this app's server client id.
        hashSet.add(GoogleSignInOptions.k0);
        hashSet.add(GoogleSignInOptions.l0);
        Preconditions.checkServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        // Passes when the defaults have no server client id or already have this one; a different
        // id makes the next check fail.
        boolean sameClientId = serverClientId == null || serverClientId.equals("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
        Preconditions.checkArgument("two different server client ids provided", sameClientId);
        if (hashSet.contains(GoogleSignInOptions.n0) && hashSet.contains(GoogleSignInOptions.m0)) {
            hashSet.remove(GoogleSignInOptions.m0);
        }
        if (account == null || !hashSet.isEmpty()) {
            hashSet.add(GoogleSignInOptions.l0);
        }
        GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList(hashSet), account, true, firstFlag, secondFlag, "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", firstExtra, extraMap, secondExtra);
        int mode = AuthClient.mode;
        CallbackDispatcher dispatcher = new CallbackDispatcher(5);
        Looper mainLooper = activity.getMainLooper();
        Preconditions.requireNotNull("Looper must not be null.", mainLooper);
        // Sign-in callbacks are dispatched on the activity's main looper.
        MainExecutorHolder executorHolder = new MainExecutorHolder(dispatcher, mainLooper);
        this.authClient = new AuthClient(activity, activity, AuthApis.signIn, options, executorHolder);
    }
}
