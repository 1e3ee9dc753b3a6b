/*
 * Runs one of two jobs, chosen by taskType. Type 0 asks the server whether the email has an
 * account and whether that account's LoginMethods include "Password", then posts both answers to
 * the owner's handler. Any other type uses the string as a product key and starts a purchase when
 * the billing proxy knows that product. Failures of the email check become an error dialog.
 */
package unnamed;

import android.app.Activity;

import com.dordanor.Cloud.Grease;

import org.json.JSONArray;

public final class EmailCheckTask implements Runnable {
    /**
     * 0 selects the email check; every other value selects the purchase path.
     */
    public final int taskType;
    public final String email;
    public final AccountView owner;

    public EmailCheckTask(AccountView accountView, String email, int taskType) {
        this.taskType = taskType;
        this.email = email;
        this.owner = accountView;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                try {
                    boolean passwordFound = true;
                    boolean hasPassword = false;
                    boolean hasUser;
                    try {
                        // This first request only tests for existence: error code 103 means no
                        // user, and any other server error reaches the outer catch.
                        CloudColorizeClient.executeCommand("api/v2/user", "CheckEmailExists", "UserMail", this.email);
                        hasUser = true;
                    } catch (Grease.GreaseException e) {
                        if (e.errorCode != 103) {
                            throw e;
                        }
                        hasUser = false;
                    }
                    if (hasUser) {
                        passwordCheck:
                        {
                            try {
                                // The same request is sent again to read the account's login
                                // methods.
                                JSONArray jSONArray = CloudColorizeClient.executeCommand("api/v2/user", "CheckEmailExists", "UserMail", this.email).getJSONArray("LoginMethods");
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    if (jSONArray.getString(i).equalsIgnoreCase("Password")) {
                                        // Breaking out of the labeled block skips the line that
                                        // clears passwordFound, so a match leaves it true.
                                        break passwordCheck;
                                    }
                                }
                            } catch (Grease.GreaseException e2) {
                                // Error 103 on this second request is treated as "no password
                                // login".
                                if (e2.errorCode != 103) {
                                    throw e2;
                                }
                            }
                            passwordFound = false;
                        }
                        hasPassword = passwordFound;
                    }
                    // The callback is posted so that it runs on the handler's thread.
                    this.owner.handler.post(new EmailCheckCallback(this, hasUser, hasPassword));
                } catch (Exception e3) {
                    PopupFragment.showErrorDialog((Activity) this.owner.getContext(), e3.getLocalizedMessage());
                }
                return;
            default:
                // Here the email field carries a product key; an unknown product does nothing.
                PendingProduct product = this.owner.billingProxy.getProduct(this.email);
                if (product != null) {
                    this.owner.launchPurchase(product);
                }
                return;
        }
    }
}
