/*
 * Bundles many small jobs for the account, login, cloud-storage and colorize screens into one
 * Runnable. Its integer mode picks the job, and three untyped Object slots carry the inputs.
 * Callers build an instance with one of the constructors, which differ only in how their arguments
 * map to slots, then hand it to a thread, a handler or runOnUiThread. Modes 0, 1, 5 and 20 sleep
 * or call the cloud, and they pass later UI steps on through runOnUiThread or a handler. Mode 5
 * chains into mode 4 by posting a new task that carries itself in the third slot.
 */
package unnamed;

import com.dordanor.Utilities.StringsLocalizer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.dordanor.Cloud.Grease;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;


import org.json.JSONObject;

/**
 * Each mode expects particular runtime types in first, second and third, so the constructor call
 * and the mode must agree.
 */
public final class RunnableTask2
        implements Runnable {
    /**
     * Set once at construction; only 0, 1, 2, 3, 4, 5, 8, 9, 14 and 20 have cases.
     */
    public final int mode;
    /**
     * The slots stay writable after construction, and what each one means depends entirely on
     * mode.
     */
    public Object first;
    public Object second;
    public Object third;

    @Override
    public final void run() {
        // A mode without its own case does nothing. Each case casts the slots to the types it
        // expects and throws if they hold others.
        int n = this.mode;
        switch (n) {
            case 20: {
                FragmentManager fragmentManager = (FragmentManager) this.first;
                // Integer division by 1048576 (2^20) turns bytes into whole megabytes, rounding
                // down: 5,000,000 bytes gives 4.
                long savableMb = Prefs.getSavableBytes() / 1048576L;
                try {
                    // Holds the current thread for 500 ms before the loading dialog is dismissed,
                    // so this mode blocks whichever thread runs it.
                    Thread.sleep(500L);
                }
                catch (Exception exception) {
                    // the delay is best effort
                }
                // The megabyte count fills the %d placeholder, and the two localized parts are
                // joined with HTML line breaks into the one string CloudOnlyPopup receives.
                String message = Strings.localize("Photos are compressed to reduce storage use on this device. They remain backed up in full size on the cloud. Deleting a photo in the app will result in the deletion of its backup copy as well.")
                        + "<br><br>" + Strings.localize("You can save: %dMB", savableMb);
                LoadingDialogFragment.dismissLoading(fragmentManager);
                Context context = (Context) this.second;
                // The second slot must really be an Activity, because the popup is posted through
                // its runOnUiThread.
                Activity activity = (Activity) context;
                RefreshRunnable refreshRunnable = (RefreshRunnable) this.third;
                activity.runOnUiThread(new CloudOnlyPopup(message, context, refreshRunnable, fragmentManager));
                return;
            }
            // Forwards both quads to the QuadCallback held in the fifth field of the ColorizeTask
            // in the third slot.
            case 14: {
                ((QuadCallback) ((ColorizeTask) this.third).fifth).onQuads((QuadRecord) this.first, (QuadRecord) this.second);
                return;
            }
            // Built by the five-argument constructor: the loading fragment is in first, the quad
            // to show is in second, and the ColorizeJob is in third. The job's host activity must
            // be a SinglePhotoActivity.
            case 9: {
                ((LoadingDialogFragment) this.first).dismiss();
                EventLogger.logEvent("COLORIZE_SHOW_RESULT");
                SinglePhotoActivity activity = (SinglePhotoActivity) ((ColorizeJob) this.third).host.activity;
                activity.showQuad((QuadRecord) this.second);
                new PopupFragment.MessagePopupFragment(2131230937, "A copy of this photo was colorized").showIn(activity);
                return;
            }
            // Only an ImageView receives the bitmap; any other view is left unchanged, but the
            // optional callback in the third slot still runs.
            case 8: {
                View view = (View) this.first;
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap((Bitmap) this.second);
                }
                Runnable callback = (Runnable) this.third;
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            case 5: {
                String userMail = CloudUploader.getUserMail();
                String otp = (String) this.second;
                ForceLoginResult result;
                try {
                    JSONObject request = new JSONObject();
                    request.put("OTP", otp);
                    // The mail is sent lowercased and only when non-empty; the OTP and the
                    // verifyOtp command are always included.
                    if (userMail.length() > 0) {
                        request.put("UserMail", userMail.toLowerCase());
                    }
                    request.put("Command", "verifyOtp");
                    CloudColorizeClient.executeRequest(request, "api/v2/user");
                    // Success means only that executeRequest returned without throwing; its
                    // response is not read.
                    result = ForceLoginResult.FORCELOGIN_OTP_OK;
                }
                catch (Grease.GreaseException greaseException) {
                    // Codes map 102 to wrong, 122 to expired and 111 to blocked. Any other code
                    // counts as a wrong code; any other exception reports its own message.
                    int code = greaseException.errorCode;
                    result = code == 102 ? ForceLoginResult.FORCELOGIN_OTP_WRONG
                            : code == 122 ? ForceLoginResult.FORCELOGIN_OTP_EXPIRED
                            : code == 111 ? ForceLoginResult.FORCELOGIN_USER_BLOCKED : ForceLoginResult.FORCELOGIN_OTP_WRONG;
                }
                catch (Exception exception) {
                    result = null;
                    // Reuses otp to carry the error text, so mode 4 receives a null result with
                    // the message in its second slot.
                    otp = exception.getLocalizedMessage();
                }
                ((Activity) this.first).runOnUiThread(new RunnableTask2(this, result, otp, 4));
                return;
            }
            case 4: {
                AccountView accountView = (AccountView) ((RunnableTask2) this.third).third;
                accountView.hideDialogsIfNeeded();
                ForceLoginResult result = (ForceLoginResult) this.first;
                if (result == ForceLoginResult.FORCELOGIN_OTP_OK) {
                    accountView.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.PUSH_IN);
                } else if (result == ForceLoginResult.FORCELOGIN_OTP_WRONG) {
                    // On this path the second slot still holds the entered code, since only the
                    // generic exception branch replaces it.
                    String code = (String) this.second;
                    if (code != null) {
                        EventLogger.logEvent("FORCELOGIN_WRONG_OTP", "Code", code);
                    }
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(),
                            "This doesn\u2019t match the code we just sent you. Please re-check the code in your email.");
                } else if (result == ForceLoginResult.FORCELOGIN_OTP_EXPIRED) {
                    EventLogger.logEvent("FORCELOGIN_OTP_EXPIRED");
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(),
                            "This code is no longer active. Please click 'Try again' to get a new code.");
                } else if (result == ForceLoginResult.FORCELOGIN_USER_BLOCKED) {
                    EventLogger.logEvent("FORCELOGIN_USER_BLOCKED");
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(),
                            "User locked. Too many failed login attempts. Please contact Examplesoft support");
                } else if (result == null) {
                    // A null result comes only from mode 5's generic exception branch, so the
                    // second slot is that exception's message.
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(), (String) this.second);
                }
                return;
            }
            case 3: {
                // The AccountView is reached through the BackgroundTask4 in the third slot; first
                // must be a LoginResult and second a string.
                AccountView accountView = (AccountView) ((BackgroundTask4) this.third).targetArg;
                accountView.hideDialogsIfNeeded();
                if ((LoginResult) this.first == LoginResult.LOGIN_OK) {
                    String photoId = accountView.facebookPhotoId;
                    // The photo id is written only when one is set, leaving any earlier stored
                    // value in place otherwise.
                    if (photoId != null) {
                        Prefs.named("Cloud").putString("UserFBPhoto", photoId);
                    }
                    // Both branches dismiss the account view, and a present listener is told of
                    // success only after that dismissal.
                    if (accountView.bundleLoginListener != null) {
                        accountView.dismissAccount();
                        accountView.bundleLoginListener.onLoginSuccess();
                    } else {
                        accountView.dismissAccount();
                    }
                } else {
                    // Any result other than LOGIN_OK stores the second slot as googleToken. Then a
                    // listener takes precedence, then onboarding when a backup plan exists, and
                    // the benefits screen is the last fallback.
                    accountView.googleToken = (String) this.second;
                    BundleLoginListener listener = accountView.bundleLoginListener;
                    if (listener != null) {
                        listener.onLoginFailure();
                    } else if (CloudUploader.hasBackupPlan()) {
                        accountView.advanceOnboarding();
                    } else {
                        accountView.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.PUSH_IN);
                    }
                }
                return;
            }
            case 2: {
                AccountView accountView = (AccountView) ((LoginTask) this.third).owner;
                accountView.hideDialogsIfNeeded();
                LoginResult result = (LoginResult) this.first;
                if (result == LoginResult.LOGIN_OK) {
                    // A non-null JSONObject in the second slot marks a login through an old
                    // account, so its saved info is removed and flushed at once.
                    if ((JSONObject) this.second != null) {
                        EventLogger.logEvent("OLDACCOUNT_LOGIN_OK");
                        PrefsSection prefs = Prefs.named("Cloud");
                        prefs.remove("OldAccountInfo");
                        prefs.flush();
                    }
                    // Precedence runs from a listener, to onboarding (which clears overlay
                    // fragments on the host ColorizeMainActivity), to the account screen with its
                    // info reloaded.
                    if (accountView.bundleLoginListener != null) {
                        accountView.dismissAccount();
                        accountView.bundleLoginListener.onLoginSuccess();
                    } else if (accountView.onboarding) {
                        ((ColorizeMainActivity) accountView.getContext()).removeOverlayFragments();
                    } else {
                        accountView.changeState(ScreenState.SHOW_ACCOUNT, ScreenTransition.FADE);
                        accountView.loadAccountInfo();
                    }
                } else if (result == LoginResult.LOGIN_ERROR_BAD_PASSWORD) {
                    EventLogger.logEvent("ACCOUNT_LOGIN_INCORRECT_PASSWORD");
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(), "Incorrect password");
                } else if (result == LoginResult.LOGIN_ERROR_BAD_OTP) {
                    EventLogger.logEvent("ACCOUNT_LOGIN_INCORRECT_OTP");
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(),
                            "This doesn\u2019t match the code we just sent you. Please re-check the code in your messages app.");
                } else if (result == LoginResult.LOGIN_ERROR_OTP_EXPIRED) {
                    EventLogger.logEvent("ACCOUNT_LOGIN_OTP_EXPIRED");
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(),
                            "This code is no longer active. Please click 'Try again' to get a new code.");
                } else if (result == LoginResult.LOGIN_ERROR_BLOCKED) {
                    EventLogger.logEvent("ACCOUNT_LOGIN_BLOCKED");
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(),
                            "User locked. Too many failed login attempts. Please contact Examplesoft support");
                }
                return;
            }
            case 1: {
                // Built by the AccountView constructor: the phone number is in first, the country
                // in second and the AccountView in third.
                String country = (String) this.second;
                AccountView accountView = (AccountView) this.third;
                try {
                    EventLogger.logEvent("ACCOUNT_REQUEST_OTP", "Country", country);
                    String phone = (String) this.first;
                    // The view keeps the number that requestPhoneOtp returns rather than the one
                    // passed in.
                    accountView.phoneNumber = CloudUploader.requestPhoneOtp(phone, country);
                    // The resent notice appears only when otpRetry was set; clearing the flag
                    // afterwards means a later request shows it again only if it is set again.
                    if (accountView.otpRetry) {
                        new PopupFragment("Code resent!", R.drawable.main_sent_mail,
                                "Please make sure you are opening the most recent message. The code will be valid for a limited time. Check your Spam folder if you don\u2019t see it in your inbox.",
                                null).showInManager(accountView.fragmentManager);
                    }
                    accountView.otpRetry = false;
                    accountView.handler.post(new AccountUiTask(this, 0));
                }
                catch (Exception exception) {
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(), exception.getLocalizedMessage());
                }
                finally {
                    // AccountUiTask mode 1 is posted whether the request succeeded or threw, while
                    // mode 0 is posted only on success.
                    accountView.handler.post(new AccountUiTask(this, 1));
                }
                return;
            }
            case 0: {
                try {
                    // wait until the billing proxy is ready
                    while (true) {
                        // The proxy is re-read on each pass because it may be assigned after this
                        // starts; polling every 100 ms has no upper bound.
                        BillingProxy billingProxy = ((AccountDialogFragment) this.third).accountView.billingProxy;
                        if (billingProxy != null && billingProxy.isReady()) {
                            break;
                        }
                        Thread.sleep(100L);
                    }
                    Activity activity = (ColorizeMainActivity) this.first;
                    String string = (String) this.second;
                    // The string from the second slot goes to TaskRunner2 mode 1 together with
                    // this task.
                    Runnable runnable = new TaskRunner2(1, this, string, false);
                    activity.runOnUiThread(runnable);
                }
                catch (Exception exception) {
                    // interrupted while waiting
                }
                return;
            }
        }
    }

    /**
     * Maps the arguments to slots in their written order.
     */
    public RunnableTask2(int mode, Object first, Object second, Object third, boolean flag) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Stores the AccountView in third and the string in second, matching mode 1, where second is
     * the country and first the phone number.
     */
    public RunnableTask2(AccountView accountView, String string, Object first, int mode) {
        this.mode = mode;
        this.second = string;
        this.first = first;
        this.third = accountView;
    }

    /**
     * Takes the third slot first; mode 5 builds its mode 4 follow-up with this constructor,
     * passing itself as third.
     */
    public RunnableTask2(Object third, Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Always builds a mode 9 task, with the job in third, the loading fragment in first and the
     * quad to show in second.
     */
    public RunnableTask2(ColorizeJob job, LoadingDialogFragment loadingDialogFragment, QuadRecord quadRecord, QuadRecord quadRecord2, Bitmap bitmap) {
        this.mode = 9;
        this.first = loadingDialogFragment;
        this.second = quadRecord;
        this.third = job;
    }
}
