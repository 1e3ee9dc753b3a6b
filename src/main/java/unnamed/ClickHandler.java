package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.ColorizeSinglePhotoActivity;
import com.dordanor.colorize.R;
import com.dordanor.share.ShareSelectionToDordanorActivity;
import com.dordanor.share.ShareSinglePhotoActivity;

import io.intercom.android.sdk.activities.IntercomCarouselActivity;
import io.intercom.android.sdk.databinding.IntercomActivityArticleSearchBinding;
import io.intercom.android.sdk.helpcenter.search.IntercomArticleSearchActivity;

/**
 * A single listener shared by many views. The action number picks the branch, and target must be
 * the type that branch casts to, or the click throws ClassCastException. Unknown actions fall to
 * the default branch.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int action;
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
                // A click is ignored while the voice view is busy.
                if (!recordingDialog.voiceView.isBusy()) {
                    recordingDialog.dismissDialog();
                }
                break;
            }
            case 1: {
                ActionGridLayout gridLayout = (ActionGridLayout) obj;
                Uri privacyUri = Uri.parse("https://acme.example/privacy-policy");
                gridLayout.getContext().startActivity(new Intent("android.intent.action.VIEW", privacyUri));
                break;
            }
            case 2:
                ((SimplePopupFragment) obj).dismissAnimated();
                break;
            case 3:
                ((BaseAlbumFragment) obj).setSelectionMode(false, true);
                break;
            case 4: {
                ColorizeMainActivity mainActivity = (ColorizeMainActivity) obj;
                // The flag is cleared on every click, but the popup is dismissed only for
                // subscribers.
                mainActivity.termsPopupShown = false;
                if (CloudUploader.isSubscribed()) {
                    EventLogger.logEvent("TERMS_OF_USE_DISMISS");
                    PopupFragment.dismissPopupByTag(mainActivity.getSupportFragmentManager(), "TERMS_POPUP");
                }
                break;
            }
            case 5: {
                OnboardingController onboarding = (OnboardingController) obj;
                if (Prefs.get("Cloud").getAccount() != null) {
                    EventLogger.logEvent("OLDACCOUNT_LOGIN_SKIP");
                }

                EventLogger.logEvent("ONBOARD_SHOW_BENEFITS_SKIP");
                String message = StringsLocalizer.localize("Enjoy {APP} and watch ads to unlock premium features. Upgrade and become a {APP} Member to access every feature ad-free.").replace("{APP}", BaseApplication.instance.getAppLabel());
                BaseApplication.instance.getStore();
                String title = StringsLocalizer.localize("You’re about to use {APP} Basic").replace("{APP}", BaseApplication.instance.getAppLabel());
                OnboardingPopupAction continueAction = new OnboardingPopupAction(onboarding, 0);
                OnboardingPopupAction upgradeAction = new OnboardingPopupAction(onboarding, 1);
                PopupFragment popup = new PopupFragment(R.drawable.main_slider, title, message, "Continue", "Upgrade now", continueAction, upgradeAction);
                // The popup is made non-cancelable on the fragment and also on its dialog, if that
                // dialog already exists.
                popup.cancelable = false;
                Dialog popupDialog = popup.dialog;
                if (popupDialog != null) {
                    popupDialog.setCancelable(false);
                }
                popup.show(onboarding.activity.getSupportFragmentManager(), "SUBSCRIBE_LATER_FRAGMENT_TAG");
                break;
            }
            case 6: {
                PhotoTagPanel tagPanel = (PhotoTagPanel) obj;
                // Scrolls to the index one past the last tag.
                tagPanel.listView.scrollToPosition(tagPanel.tags.size(), true, null);
                break;
            }
            case 7: {
                ClearTextEndIconDelegate clearDelegate = (ClearTextEndIconDelegate) obj;
                EditText editText = clearDelegate.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }

                    // The icon state is refreshed after clearing so it matches the now-empty
                    // field.
                    clearDelegate.refreshIconState();
                }
                break;
            }
            case 8: {
                ColorizeSavePopup savePopup = (ColorizeSavePopup) obj;
                EventLogger.logEvent("COLORIZE_SAVE");
                PopupListener listener = savePopup.listener;
                if (listener != null) {
                    listener.onResult(true);
                }
                break;
            }
            case 9:
                ((ColorizeDialogFragment) obj).dismissDialog();
                break;
            case 10: {
                ColorizeSinglePhotoActivity photoActivity = (ColorizeSinglePhotoActivity) obj;
                if (photoActivity.resultReady) {
                    photoActivity.saveResult();
                }
                break;
            }
            case 11:
                ((CountryCodeFragment) obj).dismissAnimated();
                break;
            case 12:
                ((ComputerAccessFragment) obj).dismissDialog();
                break;
            case 13:
                ((ExposedDropdownMenuDelegate) obj).toggleDropdown();
                break;
            case 14:
                PromptUtils.showManageSubscription(((HelpSupportFragment) obj).requireActivity());
                break;
            case 15:
                IntercomArticleSearchActivity.I((IntercomArticleSearchActivity) obj, view);
                break;
            case 16:
                IntercomArticleSearchActivity.J((IntercomActivityArticleSearchBinding) obj, view);
                break;
            case 17:
                IntercomCarouselActivity.H((IntercomCarouselActivity) obj, view);
                break;
            case 18: {
                PasswordToggleEndIconDelegate toggleDelegate = (PasswordToggleEndIconDelegate) obj;
                TextView textField = toggleDelegate.textField;
                if (textField != null) {
                    // Changing the transformation method resets the cursor, so the previous
                    // selection end is saved and restored. A negative value means there was no
                    // selection to restore.
                    int selectionEnd = textField.getSelectionEnd();
                    boolean passwordHidden;
                    if (toggleDelegate.textField != null && toggleDelegate.textField.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        passwordHidden = true;
                    } else {
                        passwordHidden = false;
                    }

                    if (passwordHidden) {
                        toggleDelegate.textField.setTransformationMethod(null);
                    } else {
                        toggleDelegate.textField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    if (selectionEnd >= 0) {
                        toggleDelegate.textField.setSelection(selectionEnd);
                    }

                    toggleDelegate.refreshIconState();
                }
                break;
            }
            case 19: {
                EmailPromptDialog emailDialog = (EmailPromptDialog) obj;
                EmailInputBinding binding = emailDialog.emailBinding;
                if (binding == null) {
                    // A missing binding throws instead of continuing. An empty email is ignored.
                    Objects2.throwUninitializedProperty("emailBinding");
                    throw null;
                }
                CharSequence email = ((EditText) binding.emailInput).getText();
                if (email != null && email.length() != 0) {
                    AccountView.submitEmail(emailDialog.requireActivity(), new TaskRunner4(23, emailDialog), null, email.toString(), emailDialog.subtitle, emailDialog.emailShown, true);
                }
                break;
            }
            case 20:
                ((PinEntryView) obj).focusFirstEmpty();
                break;
            case 21:
                PlayerControls.handleSettingsClick((PlayerControls) obj);
                break;
            case 22: {
                PlayerControls controls = ((TrackSelectionAdapter) obj).controlView;
                PlayerHandle player = controls.player;
                // Track parameters change only when command 29 is available. Otherwise the
                // settings window stays open.
                if (player != null && ((PlayerImpl) player).isCommandAvailable(29)) {
                    TrackParameters parameters = ((PlayerImpl) controls.player).getTrackParameters();
                    PlayerHandle currentPlayer = controls.player;
                    TrackParametersBuilder builder = new TrackParametersBuilder(parameters);
                    builder.clearOverridesOfType(1);
                    builder.enableTrackType(1);
                    ((PlayerImpl) currentPlayer).setTrackParameters(new TrackParameters(builder));
                    // Row 1 of the settings list then shows the "auto" label.
                    controls.settingsAdapter.subtitles[1] = controls.getResources().getString(R.string.exo_track_selection_auto);
                    controls.settingsWindow.dismiss();
                }
                break;
            }
            case 23: {
                TrackItemViewHolder holder = (TrackItemViewHolder) obj;
                PlayerControls controls = holder.adapter;
                int position = holder.getBindingAdapterPosition();
                View anchor = controls.settingsButton;
                // Row 0 opens the speed list and row 1 the track list. Any other row closes the
                // window.
                if (position == 0) {
                    controls.showSettingsWindow(controls.speedAdapter, anchor);
                } else if (position == 1) {
                    controls.showSettingsWindow(controls.trackAdapter, anchor);
                } else {
                    controls.settingsWindow.dismiss();
                }
                break;
            }
            case 24: {
                PlayerControls controls = ((TrackSelectionAdapter) obj).controlView;
                PlayerHandle player = controls.player;
                if (player != null && ((PlayerImpl) player).isCommandAvailable(29)) {
                    TrackParameters parameters = ((PlayerImpl) controls.player).getTrackParameters();
                    PlayerHandle currentPlayer = controls.player;
                    TrackParametersBuilder builder = new TrackParametersBuilder(parameters);
                    builder.clearOverridesOfType(3);
                    builder.ignoredFlags = -3;
                    ((PlayerImpl) currentPlayer).setTrackParameters(new TrackParameters(builder));
                    controls.settingsWindow.dismiss();
                }
                break;
            }
            case 25: {
                OverflowController overflow = (OverflowController) obj;
                // The hide timer is reset on every click, before the animation starts.
                overflow.resetHideTimer();
                if (view.getId() == R.id.exo_overflow_show) {
                    overflow.showAnimator.start();
                } else if (view.getId() == R.id.exo_overflow_hide) {
                    overflow.hideAnimator.start();
                }
                break;
            }
            case 26: {
                PurchaseDialogFragment purchaseDialog = (PurchaseDialogFragment) obj;
                // The product is passed on before the dialog is dismissed.
                purchaseDialog.host.onProductSelected(purchaseDialog.selected.productId);
                purchaseDialog.dismissDialog();
                break;
            }
            case 27: {
                PopupDialogFragment qrDialog = (QrReaderDialog) obj;
                EventLogger.logEvent("QR_CANCELED");
                qrDialog.dismissAnimated();
                break;
            }
            case 28: {
                Object[] formatArgs = new Object[1];
                ShareSelectionToDordanorActivity shareActivity = (ShareSelectionToDordanorActivity) obj;
                formatArgs[0] = shareActivity.getSelectedPhotos().size();
                String title = StringsLocalizer.localize("Copy %d photos to Dordanor", formatArgs);
                Intent importIntent = new Intent();
                importIntent.setAction("com.dordanor.action.IMPORT");
                importIntent.setPackage("com.dordanor");
                // The intent names its package and component explicitly.
                importIntent.setComponent(ComponentName.createRelative("com.dordanor", ".PhotoImportService"));
                // Checks whether the companion app that can import the photos is installed.
                boolean noImportService = shareActivity.getPackageManager().queryIntentServices(importIntent, 65536).isEmpty();
                String positiveLabel = !noImportService ? "Copy to Acme" : "Get the app";
                ImportAppAction importAction = new ImportAppAction(shareActivity, !noImportService);
                new PopupFragment(R.drawable.main_dordanor, title,
                        "Copying photos to the Acme app makes it possible to organize photos in albums and add details to photos.",
                        positiveLabel, "Close", importAction, null).showInManager(shareActivity.getSupportFragmentManager());
                break;
            }
            default: {
                // Every action number not listed above finishes the target activity.
                Activity activity = (ShareSinglePhotoActivity) obj;
                activity.finish();
            }
        }

    }
}
