/*
 * Handles the onboarding screen's buttons, with one listener per button told apart by an integer
 * action code fixed at construction. onClick logs an analytics event for the chosen action and
 * then starts Google sign-in (0), shows the bundle-login account dialog (2), shows the terms
 * dialog (3), finishes onboarding (1), or, for any other code, runs the fragment's onDone
 * callback. The sign-in and bundle-login paths work through the owning fragment's activity and its
 * homeFragment, each attaching a callback object bound to the fragment.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.dordanor.colorize.ColorizeMainActivity;

public final class OnboardingClickListener implements View.OnClickListener {
  public final int action;
  public final OnboardingFragment owner;

  public OnboardingClickListener(OnboardingFragment onboardingFragment, int action) {
    this.action = action;
    this.owner = onboardingFragment;
  }

  @Override
  public final void onClick(View view) {
    int action = this.action;
    if (action != 0) {
      if (action != 2) {
        if (action != 3) {
          if (action != 1) {
            OnboardingFragment onboardingFragment = this.owner;
            EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_SKIP");
            onboardingFragment.onDone.run();
            return;
          } else {
            EventLogger.logEvent("ONBOARD_QUICK_START");
            this.owner.finishOnboarding();
            return;
          }
        }
        EventLogger.logEvent("ONBOARD_TERMS");
        new TermsAndPrivacyDialog("https://app.example/terms-of-use").show(this.owner.getChildFragmentManager(), "TERMS");
        return;
      }
      OnboardingFragment onboardingFragment = this.owner;
      EventLogger.logEvent("ONBOARD_BUNDLE_LOGIN");
      ColorizeMainActivity activity = onboardingFragment.activity;
      FlowStep runnable = new FlowStep(17, onboardingFragment);
      activity.homeFragment.configure("BUNDLE_LOGIN", false, true, null, false);
      activity.homeFragment.bundleLoginListener = runnable;
      // The dialog is shown only when no fragment tagged ACCOUNT is attached yet, so repeated taps
      // do not stack copies.
      if (activity.getSupportFragmentManager().findFragmentByTag("ACCOUNT") == null) {
        activity.homeFragment.show(activity.getSupportFragmentManager(), "ACCOUNT");
      }
      return;
    }
    OnboardingFragment onboardingFragment = this.owner;
    EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_POPUP");
    ColorizeMainActivity activity = onboardingFragment.activity;
    AppComponentHolder runnable = new AppComponentHolder(13, onboardingFragment);
    AppUtils.logDebug("ROBIN", "AccountController.doGoogleSignin : " + activity.homeFragment.accountView, null);
    // The AccountView is created on the first tap and reused on later ones.
    if (activity.homeFragment.accountView == null) {
      activity.homeFragment.accountView = new AccountView(activity, false, activity.homeFragment.authClient);
    }
    activity.homeFragment.accountView.setBundleLoginListener(runnable);
    AccountView accountView = activity.homeFragment.accountView;
    EventLogger.logEvent("LOGIN_GOOGLE");
    // Signs out before building the sign-in intent; the result comes back to the hosting activity
    // under request code 445.
    accountView.googleSignIn.signOut();
    Intent intent = accountView.googleSignIn.getSignInIntent();
    ((BaseActivity) accountView.getContext()).startActivityForResult(intent, 445);
  }
}
