package unnamed;

import android.util.Log;

import org.json.JSONObject;

/**
 * Runs once the e-mail of AccountView.submitSignup is on the account (kind 1, the one kind its
 * caller uses): the names are stored and the "thanks for joining" screen follows, as in the
 * signup branch without an e-mail.
 */
public final class SignupTask implements Runnable {
    public final AccountView view;
    public final String email;
    public final String firstName;
    public final String lastName;
    public final int kind;

    public SignupTask(AccountView view, String email, String firstName, String lastName, int kind) {
        this.view = view;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            JSONObject value = new JSONObject();
            value.put("FirstName", this.firstName);
            value.put("LastName", this.lastName);
            this.view.userStore.updateUserDetailsAsync(value);
            this.view.changeState(ScreenState.AFTER_SIGNUP, ScreenTransition.PUSH_IN);
        } catch (Exception e) {
            Log.d("devlog", e.toString());
        }
    }
}
