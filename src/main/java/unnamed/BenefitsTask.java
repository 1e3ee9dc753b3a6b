/*
 * Runs one of several account-screen jobs for an AccountView, chosen by taskId, so that a single
 * Runnable type can be handed to threads and to the view's handler. The network branches (case 0,
 * case 5 and the default branch) let no exception escape, while the short UI steps (1, 2, 6 and 7)
 * work on dialogs and screen state directly. Tasks chain into each other: case 0 always posts case
 * 2 to close the loading dialog, and case 6 starts a new thread running taskId 8, which falls to
 * the default branch to request codes again. Case 3 counts albums and case 4 fills the plan list
 * of the benefits screen.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.dordanor.colorize.R;

import java.io.File;
import java.util.ArrayList;

public final class BenefitsTask implements Runnable {
    /**
     * Selects the branch in run; any value outside 0 to 7, such as the 8 used by case 6, takes the
     * default branch.
     */
    public final int taskId;
    public final AccountView owner;

    public BenefitsTask(AccountView owner, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        int index = 0;
        AccountView owner = this.owner;
        switch (taskId) {
            case 0: {
                try {
                    // The phone number is dropped before the request is made, so it stays null
                    // even if the request throws.
                    owner.phoneNumber = null;
                    CloudUploader userStore = owner.userStore;
                    String email = owner.email;
                    userStore.getClass();
                    OtpResult code = CloudUploader.requestEmailOtp(email, true);
                    // On a resend, the confirmation dialog is posted to the handler rather than
                    // shown here. otpRetry is cleared afterwards whether or not it was set.
                    if (owner.otpRetry) {
                        owner.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PopupFragment infoDialog = new PopupFragment("Code resent!", R.drawable.main_sent_mail, "Please make sure you are opening the most recent message. The code will be valid for a limited time. Check your Spam folder if you don\u2019t see it in your inbox.", null);
                                infoDialog.showInManager(BenefitsTask.this.owner.fragmentManager);
                            }
                        });
                    }
                    owner.otpRetry = false;
                    owner.handler.post(new DispatchRunnable3(1, this, code));
                }
                catch (Exception e) {
                    PopupFragment.showErrorDialog((Activity) owner.getContext(), e.getLocalizedMessage());
                }
                finally {
                    // Posting case 2 in finally closes the loading dialog on success and on
                    // failure alike; the catch block runs first, so the error dialog is shown
                    // before the dismissal is posted.
                    owner.handler.post(new BenefitsTask(owner, 2));
                }
                return;
            }
            case 1: {
                LoadingDialogFragment.showLoading(owner.fragmentManager);
                return;
            }
            case 2: {
                LoadingDialogFragment.dismissLoading(owner.fragmentManager);
                return;
            }
            case 3: {
                // Each entry returned by listFiles counts as one folder, so folderCount ends equal
                // to files.length. fileCount adds up the album files found in each entry: two
                // folders holding 3 and 4 files give counts of 2 and 7.
                File[] files = Prefs.current.listFiles(false);
                int folderCount = 0;
                int fileCount = 0;
                for (; index < files.length; index++) {
                    folderCount++;
                    fileCount += AlbumProcessor.listAlbumFiles(files[index]).size();
                }
                owner.handler.post(new PostCountRunnable(this, folderCount, fileCount));
                return;
            }
            case 4: {
                BenefitScreen benefitsView = owner.benefitsView;
                BillingProxy billingProxy = owner.billingProxy;
                ArrayList productDetails = benefitsView.productDetails;
                ArrayList sku = benefitsView.skus;
                // Products are placed by sku position: an existing slot is overwritten, otherwise
                // the item is appended. A missing product is only logged. With skus A, B and C on
                // an empty list and B unavailable, A lands at 0 and C is appended at 1.
                productDetails.ensureCapacity(sku.size());
                for (; index < sku.size(); index++) {
                    PendingProduct product = billingProxy.getProduct((String) sku.get(index));
                    if (product == null) {
                        Log.w("BenefitsScreen", "onSkuDetailsLoaded: Unable to load details for " + (String) sku.get(index));
                    } else if (productDetails.size() <= index) {
                        productDetails.add(BenefitScreen.createPlanItem(product));
                    } else {
                        productDetails.set(index, BenefitScreen.createPlanItem(product));
                    }
                }
                // The benefits screen is told to refresh (BenefitScreenTask 2) only when at least
                // one plan item exists.
                if (!benefitsView.productDetails.isEmpty()) {
                    benefitsView.post(new BenefitScreenTask(benefitsView, 2));
                }
                return;
            }
            case 5: {
                try {
                    EventLogger.flushToFirebase();
                    // A one-second pause separates the log flush from the full sync. An interrupt
                    // or any other exception ends the task silently.
                    Thread.sleep(1000L);
                    owner.userStore.startSyncAll();
                }
                catch (Exception e) {
                    // ignored
                }
                return;
            }
            case 6: {
                owner.getClass();
                // The resend runs on its own thread (taskId 8 reaches the default branch) while
                // this branch marks the code as sent and pushes the force-login screen.
                new Thread(new BenefitsTask(owner, 8)).start();
                owner.otpSent = true;
                owner.changeState(ScreenState.FORCELOGIN, ScreenTransition.PUSH_IN);
                if (owner.otpRetry) {
                    PopupFragment infoDialog = new PopupFragment("Code resent!", R.drawable.main_sent_mail, "Please make sure you are opening the most recent message. The code will be valid for a limited time. Check your Spam folder if you don\u2019t see it in your inbox.", null);
                    infoDialog.showInManager(owner.fragmentManager);
                }
                owner.otpRetry = false;
                return;
            }
            case 7: {
                owner.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.PUSH_IN);
                return;
            }
            default: {
                try {
                    // Each channel is tried only when its stored value is non-empty. Because one
                    // catch covers both, a failed email request also skips the phone request.
                    if (CloudUploader.getUserMail().length() > 0) {
                        CloudUploader userStore = owner.userStore;
                        String email = CloudUploader.getUserMail();
                        userStore.getClass();
                        CloudUploader.requestEmailOtp(email, false);
                    }
                    String userPhone = CloudUploader.getUserPhone();
                    if (userPhone.length() > 0) {
                        owner.userStore.getClass();
                        CloudUploader.requestPhoneOtp(userPhone, "");
                        EventLogger.logEvent("FORCELOGIN_SEND_OTP_SMS");
                    }
                }
                catch (Exception e) {
                    // ignored
                }
                return;
            }
        }
    }
}
