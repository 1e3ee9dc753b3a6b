package com.dordanor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.dordanor.Account.AccountController;
import com.dordanor.GooglePhotos.GoogleApiProxy;
import com.dordanor.OnBoarding.BaseOnBoardingFragment;

/**
 * Main activity of the other versions' apps: shows the onboarding fragment until it closes, then
 * the app's starting fragment; routes the app's own links, the account dialog and the Google
 * sign-ins started from its screens.
 */
public abstract class BaseMainActivity extends BaseActivity {

    private static final String TAG = "BaseMainActivity";

    /** Google sign-in with the photo library scopes; the answer goes to GoogleApiProxy. */
    public final ActivityResultLauncher<Intent> mGoogleScopeRequestLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), GoogleApiProxy::parseLoginResult);

    private FrameLayout mFragmentContainer;
    private BaseOnBoardingFragment mOnBoard;
    private AccountController mSigninController;

    /** The screen shown once onboarding is done. */
    public abstract Fragment getStartingFragment();

    /** The onboarding screen, or null for an app without one. */
    protected BaseOnBoardingFragment getOnBoard() {
        return null;
    }

    /** A "newalbum" link: start a new album. */
    protected void onNewAlbumDeepLink() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentContainer = new FrameLayout(this);
        mFragmentContainer.setId(View.generateViewId());
        getWindowLayout().addView(mFragmentContainer);
        if (savedInstanceState == null) {
            mOnBoard = getOnBoard();
            showFragment(mOnBoard != null ? mOnBoard : getStartingFragment());
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseOnBoardingFragment) {
                    mOnBoard = (BaseOnBoardingFragment) fragment;
                    mOnBoard.mCloseCallback = this::afterClosingOnBoard;
                }
            }
        }
        if (savedInstanceState == null && getIntent() != null && getIntent().getData() != null) {
            handleDeepLink(getIntent().getData().toString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            handleDeepLink(intent.getData().toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSigninController != null) {
            mSigninController.onActivityResult(requestCode, resultCode, data);
            mSigninController = null;
        }
    }

    /** Called by the onboarding screen when it closes: the starting screen takes its place. */
    protected void afterClosingOnBoard() {
        mOnBoard = null;
        showFragment(getStartingFragment());
    }

    /** Ends the onboarding (after a signup or purchase made in it). */
    public void closeTutorial() {
        if (mOnBoard != null) {
            mOnBoard.close();
        }
    }

    /** The app's own links: "newalbum", "login" (the account dialog's login page), "onboardpurchaseskip". */
    public void handleDeepLink(String link) {
        String path = link.startsWith(Application.getDeeplinkScheme()) ? link.substring(Application.getDeeplinkScheme().length()) : link;
        if (path.equalsIgnoreCase("newalbum")) {
            onNewAlbumDeepLink();
        } else if (path.equalsIgnoreCase("login")) {
            AccountController controller = new AccountController(this);
            controller.setOrigin("LOGIN", false, true, null);
            controller.show(getSupportFragmentManager(), AccountController.ACCOUNT_FRAGMENT_TAG);
        } else if (path.equalsIgnoreCase("onboardpurchaseskip")) {
            closeTutorial();
        } else {
            Log.w(TAG, "Unhandled link " + link);
        }
    }

    /** The account dialog for the origin, on its benefits page when asked. */
    public void gotoAccountController(String origin, boolean startWithBenefits, Runnable later) {
        Application.showAccountController(this, startWithBenefits, origin, later);
    }

    /** Google sign-in without showing the account dialog. */
    public void doGoogleSignin(AccountController.BundleLoginListener listener) {
        mSigninController = new AccountController(this);
        mSigninController.doGoogleSignin(this, listener);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(mFragmentContainer.getId(), fragment)
                .commitAllowingStateLoss();
    }
}
