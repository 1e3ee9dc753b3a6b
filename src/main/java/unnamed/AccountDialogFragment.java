/*
 * Shows the account screen as a popup dialog whose content is an AccountView, given a Google
 * sign-in client that asks for the user's email and an ID token. Callers may call configure before
 * or after the view exists. Before, the arguments are held in pending fields that onCreateView
 * replays. After, they go straight to the view. Activity results and the close and back handling
 * are passed to the view, whose billing connection is started in onStart and ended in
 * onDestroyView or onStop.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

public final class AccountDialogFragment extends PopupDialogFragment {
    public final GoogleSignInClient authClient;
    public AccountView accountView;
    /**
     * These are the arguments held by configure until onCreateView builds the view. Afterwards
     * only the callback is cleared.
     */
    public Runnable pendingCallback;
    public boolean pendingFlag;
    public boolean pendingLinkFlag;
    public String pendingOrigin;
    public boolean pendingSignInFlag;
    /**
     * Applied to the view only in onCreateView, so it has to be set before the view is created.
     */
    public BundleLoginListener bundleLoginListener;
    public boolean isDefaultEntry;

    public AccountDialogFragment(FragmentActivity activity) {
        super();
        // Copy the default sign-in options and request them with this app's server client id.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build();
        this.authClient = GoogleSignIn.getClient(activity, options);
    }

    /**
     * Used by the system when the fragment is re-created. The sign-in client, the origin and the
     * callback given to the first one are not kept, so onCreate closes the re-created dialog.
     */
    public AccountDialogFragment() {
        this.authClient = null;
    }

    /**
     * When the dialog is full screen this returns true without touching the view. Otherwise a
     * shown close button makes it dismiss the account and return true, and in any other case the
     * view's handleBack decides. getView must be an AccountView here or the cast fails.
     */
    @Override
    public final boolean isFullScreen() {
        if (this.fullScreen) {
            return true;
        }
        AccountView accountView = (AccountView) getView();
        if (accountView.closeButtonShown) {
            accountView.dismissAccount();
            return true;
        }
        return accountView.handleBack();
    }

    /**
     * With no view yet, this only stores the arguments. onCreateView replays them only when origin
     * is non-null, so a call with a null origin has no effect on the new view.
     */
    public final void configure(String origin, boolean allowUpsell, boolean loginRequested, Runnable callback, boolean acceptTermsPending) {
        if (getView() == null) {
            this.pendingOrigin = origin;
            this.pendingSignInFlag = allowUpsell;
            this.pendingLinkFlag = loginRequested;
            this.pendingCallback = callback;
            this.pendingFlag = acceptTermsPending;
            return;
        }
        ((AccountView) getView()).start(origin, allowUpsell, loginRequested, callback, acceptTermsPending);
    }

    /**
     * The current view gets the result first. When there is none, the retained accountView field
     * gets it, then its billing is ended and the field cleared so it gets no later result.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        StringBuilder prefixed = StringUtils.prefixed(requestCode, "AccountController.onActivityResult : ", " / ");
        prefixed.append(getView());
        prefixed.append(" / ");
        prefixed.append(this.accountView);
        AppUtils.logDebug("ROBIN", prefixed.toString(), null);
        if (getView() != null) {
            ((AccountView) getView()).handleActivityResult(requestCode, resultCode, intent);
            return;
        }
        AccountView accountView = this.accountView;
        if (accountView != null) {
            accountView.handleActivityResult(requestCode, resultCode, intent);
            this.accountView.endBilling();
            this.accountView = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    /**
     * A new AccountView is built on each call with the stored sign-in client, which is null after
     * a system re-creation.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        AccountView accountView = new AccountView(getActivity(), false, this.authClient);
        String origin = this.pendingOrigin;
        if (origin != null) {
            accountView.start(origin, this.pendingSignInFlag, this.pendingLinkFlag, this.pendingCallback, this.pendingFlag);
        }
        BundleLoginListener listener = this.bundleLoginListener;
        if (listener != null) {
            accountView.setBundleLoginListener(listener);
        }
        // A view built later replays the other pending values but without the callback.
        this.pendingCallback = null;
        return accountView;
    }

    @Override
    public final void onDestroyView() {
        AppUtils.logDebug("ROBIN", "AccountController.onDestroyView : ", null);
        // Billing is ended before super.onDestroyView runs, while getView still returns the view.
        if (getView() instanceof AccountView) {
            ((AccountView) getView()).endBilling();
        }
        super.onDestroyView();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The default popup animation is restored after each dismissal, so a style set for one
        // showing does not carry over to the next.
        this.animationStyle = R.style.PopupDialogAnimation;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // FLAG_TRANSLUCENT_STATUS must be cleared before setStatusBarColor has any effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
    }

    @Override
    public final void onStart() {
        super.onStart();
        StringBuilder stringBuilder = new StringBuilder("account appear with origin: ");
        stringBuilder.append(((AccountView) getView()).getOrigin());
        Log.d("casey", stringBuilder.toString());
        // The connection is started on every onStart. It is ended by endBilling in onStop and
        // onDestroyView.
        BillingProxy billingManager = ((AccountView) getView()).billingProxy;
        if (billingManager != null) {
            billingManager.startConnection();
        }
    }

    @Override
    public final void onStop() {
        AccountView accountView = this.accountView;
        if (accountView != null) {
            accountView.endBilling();
            this.accountView = null;
        }
        Log.d("casey", "account disappear");
        super.onStop();
    }
}
