/*
 * Routes a click to one of several UI actions, chosen by the action code given at construction.
 * Each case casts target to the class it works on, so the code and the target's class must agree.
 * Most cases dismiss a dialog, some only after a check. One case starts a login and one starts a
 * purchase. Another builds a popup offering to copy the selected photos to a companion app.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.ColorizeSinglePhotoActivity;
import com.dordanor.colorize.R;
import com.dordanor.share.ShareSelectionToDordanorActivity;
import com.dordanor.share.ShareSinglePhotoActivity;

import kotlin.jvm.internal.Intrinsics;


public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1, 3, 6, 10, 11, 12, 19, 20, 26, 27 and 28 have their own
     * case, and every other value reaches the default.
     */
    public final int action;
    /**
     * The object the chosen branch acts on; its runtime class must match that branch's cast or
     * onClick throws ClassCastException.
     */
    public final Object target;

    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.action) {
            case 0: {
                VoiceRecordingDialogFragment recordingDialog = (VoiceRecordingDialogFragment) obj;
                // A busy voice view keeps the dialog open, so the tap then does nothing.
                if (!recordingDialog.voiceView.isBusy()) {
                    recordingDialog.dismiss();
                }
                break;
            }
            case 1: {
                ActionGridLayout gridLayout = (ActionGridLayout) obj;
                Uri privacyUri = Uri.parse("https://acme.example/privacy-policy");
                // Starts a generic VIEW intent from the grid's context, so the system picks an app
                // that can open the page.
                gridLayout.getContext().startActivity(new Intent("android.intent.action.VIEW", privacyUri));
                break;
            }
            case 3:
                ((BaseAlbumFragment) obj).setSelectionMode(false, true);
                break;
            case 6: {
                PhotoTagPanel tagPanel = (PhotoTagPanel) obj;
                // Scrolls to the index one past the last tag, e.g. 4 tags (indexes 0 to 3) give
                // position 4.
                tagPanel.facesList.scrollToPosition(tagPanel.tags.size());
                break;
            }
            case 10: {
                ColorizeSinglePhotoActivity photoActivity = (ColorizeSinglePhotoActivity) obj;
                // Saving is skipped until resultReady is set, so earlier taps do nothing.
                if (photoActivity.resultReady) {
                    photoActivity.saveResult();
                }
                break;
            }
            case 11:
                ((CountryCodeFragment) obj).dismissAnimated();
                break;
            case 12:
                ((ComputerAccessFragment) obj).dismiss();
                break;
            case 19: {
                EmailPromptDialog emailDialog = (EmailPromptDialog) obj;
                EmailFieldBinding binding = emailDialog.emailBinding;
                // An unset binding throws UninitializedPropertyAccessException naming
                // emailBinding, so the throw null after it is not reached.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("emailBinding");
                    throw null;
                }
                CharSequence email = binding.emailInput.getText();
                // Null or empty input does nothing; any other text, even spaces only, is passed as
                // the email with the dialog's subtitle and emailShown flag.
                if (email != null && email.length() != 0) {
                    AccountView.loginWithEmail(emailDialog.requireActivity(), new TaskRunner4(23, emailDialog), null, email.toString(), emailDialog.subtitle, emailDialog.emailShown, true);
                }
                break;
            }
            case 20:
                ((PinEntryView) obj).focusFirstEmpty();
                break;
            case 26: {
                PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) obj;
                // Reads host and selected before dismissing; selected must be set when the tap
                // arrives or the productId read throws.
                purchaseDialog.host.purchaseProduct(purchaseDialog.selected.productId);
                purchaseDialog.dismiss();
                break;
            }
            case 27: {
                PopupDialogFragment qrDialog = (QrReaderDialog) obj;
                // The cancel event is logged before the dismissal starts.
                EventLogger.logEvent("QR_CANCELED");
                qrDialog.dismissAnimated();
                break;
            }
            case 28: {
                Object[] formatArgs = new Object[1];
                ShareSelectionToDordanorActivity shareActivity = (ShareSelectionToDordanorActivity) obj;
                // The selected photo count is the only format argument and fills %d, e.g. 3
                // selected photos put 3 there.
                formatArgs[0] = shareActivity.getSelectedPhotos().size();
                String title = Strings.localize("Copy %d photos to Dordanor", formatArgs);
                Intent importIntent = new Intent();
                importIntent.setAction("com.dordanor.action.IMPORT");
                importIntent.setPackage("com.dordanor");
                // Names one service by package and class, so the query below can match only that
                // service.
                importIntent.setComponent(ComponentName.createRelative("com.dordanor", ".PhotoImportService"));
                // Checks whether the companion app that can import the photos is installed.
                boolean noImportService = shareActivity.getPackageManager().queryIntentServices(importIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
                // A found service makes the positive button the copy action, an empty result
                // offers to get the app, and the same flag is handed to ImportAppAction.
                String positiveLabel = !noImportService ? "Copy to Acme" : "Get the app";
                ImportAppAction importAction = new ImportAppAction(shareActivity, !noImportService);
                // Shown on the activity's support fragment manager; the Close button gets a null
                // action.
                new PopupFragment(R.drawable.main_dordanor, title,
                        "Copying photos to the Acme app makes it possible to organize photos in albums and add details to photos.",
                        positiveLabel, "Close", importAction, null).showInManager(shareActivity.getSupportFragmentManager());
                break;
            }
            default: {
                // Reached by every code without its own case; the target must be a
                // ShareSinglePhotoActivity, which is finished.
                Activity activity = (ShareSinglePhotoActivity) obj;
                activity.finish();
            }
        }

    }
}
