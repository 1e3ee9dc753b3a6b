package unnamed;

import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

/**
 * Taps on FormLayout field badges, and on the profile page's check badge:
 * kinds 0 (phone submit) and 1 (field icon) hand the field, whose tag is the action, to the
 * form's listener after the keyboard went away;
 * the check badge (AccountScreens.addCheckBadge) saves the edited personal info: changed names are
 * stored on the account, a changed e-mail goes through AccountView.loginWithEmail.
 */
public final class BadgeClickListener implements View.OnClickListener {
    public final FormLayout form;
    public final FormEditText field;
    public final View.OnClickListener listener;
    public final int kind;
    public final ImageView badge;
    public final AccountView accountView;

    public BadgeClickListener(FormLayout form, FormEditText field, View.OnClickListener listener, int kind) {
        this.form = form;
        this.field = field;
        this.listener = listener;
        this.kind = kind;
        this.badge = null;
        this.accountView = null;
    }

    public BadgeClickListener(ImageView badge, AccountView accountView, FormLayout form) {
        this.form = form;
        this.field = null;
        this.listener = null;
        this.kind = 2;
        this.badge = badge;
        this.accountView = accountView;
    }

    @Override
    public final void onClick(View view) {
        this.form.hideKeyboard();
        if (this.kind != 2) {
            this.listener.onClick(this.field);
            return;
        }
        this.badge.setVisibility(View.INVISIBLE);
        String firstName = this.form.getFieldValue("FIRST_NAME");
        String lastName = this.form.getFieldValue("LAST_NAME");
        String mail = this.form.getFieldValue("DETAILS_MAIL");
        try {
            JSONObject details = new JSONObject();
            if (firstName != null && !firstName.equals(CloudUploader.getFirstName())) {
                details.put("FirstName", firstName);
            }
            if (lastName != null && !lastName.equals(CloudUploader.getLastName())) {
                details.put("LastName", lastName);
            }
            if (details.length() > 0) {
                this.accountView.userStore.updateUserDetailsAsync(details);
            }
        } catch (Exception e) {
            android.util.Log.d("devlog", e.toString());
        }
        if (mail != null && !mail.equalsIgnoreCase(CloudUploader.getUserMail())) {
            AccountView.loginWithEmail(this.accountView.activity, null, null, mail, "PROFILE", false, true);
        }
    }
}
