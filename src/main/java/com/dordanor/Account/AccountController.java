/*
 * Hosts the account screen as a dialog fragment whose content is an AccountView, and lets callers
 * buy, switch to a one-time purchase or sign in with Google even when that dialog is not shown.
 * Setup calls made before the view exists, such as setOrigin and setBundleLoginListener, are kept
 * in fields and applied in onCreateView; once the view exists they go straight to it. Without a
 * view, buy and startSwitchToOneTime build a hidden AccountView, poll it from a background thread
 * every 100 ms until canBuy is true, then post the action to the activity's UI thread.
 * onActivityResult sends results to the shown view, or else to the hidden view, which is then
 * dropped.
 */
package com.dordanor.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dordanor.Application;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

public class AccountController extends DordanorDialogFragment {
    public static final String ACCOUNT_FRAGMENT_TAG = "ACCOUNT";

    /**
     * Outcome callbacks for login, signup or cancel, handed to AccountView; if set before the view
     * exists the listener waits in mBundleLoginListener until onCreateView.
     */
    public interface BundleLoginListener{
        void afterLogin();
        void afterSignup();
        void afterCancel();
    }

    /**
     * Built once in the constructor and shared with every AccountView this controller creates,
     * whether shown or hidden.
     */
    private GoogleSignInClient mGoogleApiClient;
    /**
     * Origin and start flags saved by setOrigin while no view exists; they are applied in
     * onCreateView and also to each hidden view that buy or startSwitchToOneTime creates.
     */
    private String mOrigin;
    /**
     * Given only to the shown view in onCreateView and cleared right after, so it is delivered at
     * most once; hidden views always get null instead.
     */
    private Runnable mLaterCallback;
    private BundleLoginListener mBundleLoginListener;
    /**
     * AccountView with no dialog, created by buy, startSwitchToOneTime or doGoogleSignin; set back
     * to null only after it receives an activity result.
     */
    private AccountView mHiddenView;
    private boolean mStartWithBenefits, mStartWithLogin;

    /**
     * The sign-in options ask for email, account id and an ID token for the key from the assets
     * provider, and the client is bound to the calling activity.
     */
    public AccountController(Activity callingActivity){
        String signinKey = Application.get().getAssetsProvider().getGoogleSigninKey();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(signinKey)
                .build();

        this.mGoogleApiClient = GoogleSignIn.getClient(callingActivity, gso);
    }

    /**
     * With the dialog view present the purchase runs on it at once; otherwise a new hidden view is
     * built on every call and stored in mHiddenView, even if one already exists.
     */
    public void buy(Activity context, String productSKU) {
        if (getView() == null) {
            // if we are not created yet - create hidden view (only needed for purchasing)
            mHiddenView = new AccountView(context, false, mGoogleApiClient);
            if (mOrigin != null) {
                mHiddenView.setOrigin(mOrigin, mStartWithBenefits, mStartWithLogin, null);
            }

            // The wait runs off the UI thread so the 100 ms sleeps do not block it, and only the
            // doBuyWithKey call is posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // poll until the hidden view is ready to buy
                        while (!mHiddenView.canBuy())
                            Thread.sleep(100);

                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // perform purchase action
                                mHiddenView.doBuyWithKey(productSKU);
                            }
                        });
                    } catch (Exception e){
                    }
                }
            }).start();
        } else {
            ((AccountView)getView()).doBuyWithKey(productSKU);
        }
    }

    /**
     * Starts Google login on a new hidden view with the given listener; if a hidden view already
     * exists nothing happens, so a second call before a result arrives is ignored.
     */
    public void doGoogleSignin(Activity context, BundleLoginListener listener){
        if (mHiddenView == null){
            mHiddenView = new AccountView(context, false, mGoogleApiClient);
            mHiddenView.setBundleLoginListener(listener);
            mHiddenView.doLoginGoogle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once the hidden view has had its result it is released, so the next buy or sign-in
        // without a dialog builds a fresh one.
        if (getView() != null) {
            ((AccountView)getView()).onActivityResult(requestCode, resultCode, data);
        } else if (mHiddenView != null){
            mHiddenView.onActivityResult(requestCode, resultCode, data);
            mHiddenView = null;
        }
    }

    @Override
    public boolean onBack() {
        // Back handling is left to AccountView; the cast assumes the dialog's view has been
        // created.
        return ((AccountView) getView()).onBackButton();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A fresh AccountView is made each time the fragment creates its view, then given the
        // saved origin, flags, callback and listener.
        AccountView accountView = new AccountView(getActivity(), false, mGoogleApiClient);
        if (mOrigin != null) {
            accountView.setOrigin(mOrigin, mStartWithBenefits, mStartWithLogin, mLaterCallback);
        }
        if (mBundleLoginListener != null)
            accountView.setBundleLoginListener(mBundleLoginListener);
        mLaterCallback = null;
        return accountView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After the base dismissal runs, the popup dialog animation style is passed to
        // overrideAnimations.
        overrideAnimations(R.style.PopupDialogAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the translucent status flag and paints the status bar with the light background
        // color on each resume.
        Window window = getDialog().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("kim", "account appear with origin: " + ((AccountView) getView()).getOrigin());
    }

    @Override
    public void onStop() {
        ((AccountView) getView()).onDestroy();
        Log.d("kim", "account disappear");
        super.onStop();
    }

    public void setBundleLoginListener(BundleLoginListener listener){
        mBundleLoginListener = listener;
    }

    /**
     * After the view exists the values are forwarded to it directly, and the stored fields keep
     * whatever they held before.
     */
    public void setOrigin(String origin, boolean startWithBenefits, boolean startWithLogin, Runnable callback) {
        if (getView() == null) {
            mOrigin = origin;
            mStartWithBenefits = startWithBenefits;
            mStartWithLogin = startWithLogin;
            mLaterCallback = callback;
        } else {
            ((AccountView) getView()).setOrigin(origin, startWithBenefits, startWithLogin, callback);
        }
    }

    /**
     * Unlike buy, an existing hidden view is reused here, and a new one is built only when
     * mHiddenView is null.
     */
    public void startSwitchToOneTime(Activity context) {
        AccountView accountView = (AccountView)getView();
        if (accountView == null) {
            if (mHiddenView == null) {
                // if we are not created yet - create hidden view (only needed for purchasing)
                mHiddenView = new AccountView(context, false, mGoogleApiClient);
                if (mOrigin != null) {
                    mHiddenView.setOrigin(mOrigin, mStartWithBenefits, mStartWithLogin, null);
                }
            }

            // Same polling as in buy: sleep 100 ms at a time until canBuy is true, then post
            // startSwitchToOnetime to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // poll until the hidden view is ready to buy
                        while (!mHiddenView.canBuy())
                            Thread.sleep(100);

                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // start switching to the one-time purchase
                                mHiddenView.startSwitchToOnetime();
                            }
                        });
                    } catch (Exception e){
                    }
                }
            }).start();
        } else {
            accountView.startSwitchToOnetime();
        }
    }
}
