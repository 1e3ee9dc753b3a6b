/*
 * Runs one of three steps chosen by kind. The two public constructors make kinds 0 and 1, and the
 * private one carries every field, so kind 0 can build a kind 2 task that holds the outcome and
 * the old mail. Kinds 0 and 1 call the server through CloudUploader or the owner's userStore. Kind
 * 2 is run through runOnUiThread and handles the dialogs and callbacks of the e-mail change. Any
 * field a kind does not use stays null or false.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

/**
 * The background steps of AccountView's logins. kind 0 gives the account the e-mail of
 * AccountView.loginWithEmail, then hands the outcome to the UI thread (kind 2). kind 1 logs in
 * with e-mail and password, a phone or e-mail code, or an old account, and posts the result to
 * the owner (RunnableTask2 mode 2).
 */
public final class LoginTask implements Runnable {
    public final int kind;
    public final FragmentActivity activity;
    public final Runnable onSuccess;
    public final Runnable onMailTaken;
    public final String mail;
    public final String origin;
    public final boolean showLoading;
    public final boolean force;
    public final AccountView owner;
    public final String password;
    public final String phone;
    public final String otp;
    public final JSONObject oldAccount;
    /**
     * Set only for kind 2: the EmailChangeResult from changeMail, or the Exception it threw.
     */
    public final Object outcome;
    /**
     * The account's mail as it was before changeMail ran; set only for kind 2.
     */
    public final String oldMail;

    /** kind 0: the e-mail of loginWithEmail. */
    public LoginTask(FragmentActivity activity, Runnable onSuccess, Runnable onMailTaken, String mail, String origin, boolean showLoading, boolean force) {
        // Kind 0 leaves the login fields, the outcome and oldMail null; kind 0 fills in the last
        // two for the kind 2 task it creates.
        this(0, activity, onSuccess, onMailTaken, mail, origin, showLoading, force, null, null, null, null, null, null, null);
    }

    /** kind 1: the login of AccountView.login. */
    public LoginTask(AccountView owner, String mail, String password, String phone, String otp, JSONObject oldAccount) {
        // Kind 1 has no activity or callbacks; its results and errors go through owner.
        this(1, null, null, null, mail, null, false, false, owner, password, phone, otp, oldAccount, null, null);
    }

    private LoginTask(int kind, FragmentActivity activity, Runnable onSuccess, Runnable onMailTaken, String mail, String origin, boolean showLoading, boolean force,
                      AccountView owner, String password, String phone, String otp, JSONObject oldAccount, Object outcome, String oldMail) {
        this.kind = kind;
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.onMailTaken = onMailTaken;
        this.mail = mail;
        this.origin = origin;
        this.showLoading = showLoading;
        this.force = force;
        this.owner = owner;
        this.password = password;
        this.phone = phone;
        this.otp = otp;
        this.oldAccount = oldAccount;
        this.outcome = outcome;
        this.oldMail = oldMail;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Object outcome;
                // The old mail is read before the change, so MAIL_REGISTERED is logged only when the
                // address really changed.
                String oldMail = CloudUploader.getUserMail();
                try {
                    // Any exception is kept as the outcome instead of ending the thread, so the UI
                    // step can show its message.
                    outcome = CloudUploader.instance.changeMail(this.mail);
                } catch (Exception e) {
                    outcome = e;
                }
                // The kind 2 task copies the callbacks and flags, so the UI step acts exactly as
                // the caller asked.
                this.activity.runOnUiThread(new LoginTask(2, this.activity, this.onSuccess, this.onMailTaken, this.mail, this.origin, this.showLoading, this.force,
                        null, null, null, null, null, outcome, oldMail));
                return;
            }
            case 1: {
                AccountView owner = this.owner;
                try {
                    // The three null arguments are filled in by neither this constructor nor the
                    // caller; only e-mail, password, phone, code and old account are passed.
                    LoginResult result = owner.userStore.login(this.mail, this.password, null, this.phone, this.otp, null, this.oldAccount);
                    // The result is posted to the owner's handler rather than handled on this
                    // thread.
                    owner.handler.post(new RunnableTask2(this, result, this.oldAccount, 2));
                } catch (Exception e) {
                    Log.d("devlog", "login failed: " + e);
                    // Open dialogs are hidden before the error dialog is shown, so the error is
                    // not shown behind a loading dialog.
                    owner.hideDialogsIfNeeded();
                    PopupFragment.showErrorDialog((Activity) owner.getContext(), e.getLocalizedMessage());
                }
                return;
            }
            default: {
                // The loading dialog is dismissed only when the caller asked for it to be shown.
                if (this.showLoading) {
                    LoadingDialogFragment.dismissLoading(this.activity.getSupportFragmentManager());
                }
                // An exception ends the step here; onSuccess does not run and no event is logged.
                if (this.outcome instanceof Exception) {
                    PopupFragment.showErrorDialog(this.activity, ((Exception) this.outcome).getLocalizedMessage());
                    return;
                }
                // A taken address fails unless forced; onMailTaken replaces the default message.
                if (this.outcome != EmailChangeResult.OK && !this.force) {
                    if (this.onMailTaken != null) {
                        this.onMailTaken.run();
                    } else {
                        PopupFragment.showErrorDialog(this.activity, "The e-mail address you provided is already registered. If it's your account you can try to log in with this address.");
                    }
                    return;
                }
                if (this.outcome == EmailChangeResult.OK && this.origin != null && this.oldMail != null && !this.oldMail.equalsIgnoreCase(this.mail)) {
                    EventLogger.logEvent("MAIL_REGISTERED", "Origin", this.origin);
                }
                // onSuccess is optional; a null callback just ends the step.
                if (this.onSuccess != null) {
                    this.onSuccess.run();
                }
                return;
            }
        }
    }
}
