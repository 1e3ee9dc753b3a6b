package unnamed;

import android.app.Dialog;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanor.colorize.R;

import io.intercom.android.sdk.activities.IntercomCarouselActivity;
import io.intercom.android.sdk.databinding.IntercomActivityArticleSearchBinding;
import io.intercom.android.sdk.helpcenter.search.IntercomArticleSearchActivity;

/**
 * The branches of ClickHandler that no present caller constructs (library widgets' clicks:
 * material end icons, Intercom, media3 player controls; and a few app kinds nothing builds). Kept
 * here unchanged, out of the build.
 */
public final class ClickHandlerLibrary implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickHandlerLibrary(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.action) {
            case 8: {
                ColorizeSavePopup savePopup = (ColorizeSavePopup) obj;
                EventLogger.logEvent("COLORIZE_SAVE");
                PopupListener listener = savePopup.listener;
                if (listener != null) {
                    listener.onResult(true);
                }
                break;
            }
            case 2:
                ((SimplePopupFragment) obj).dismissAnimated();
                break;
            case 5: {
                OnboardingController onboarding = (OnboardingController) obj;
                if (Prefs.forName("Cloud").getAccount() != null) {
                    EventLogger.logEvent("OLDACCOUNT_LOGIN_SKIP");
                }

                EventLogger.logEvent("ONBOARD_SHOW_BENEFITS_SKIP");
                String message = Strings.localize("Enjoy {APP} and watch ads to unlock premium features. Upgrade and become a {APP} Member to access every feature ad-free.").replace("{APP}", BaseApplication.instance.getAppLabel());
                BaseApplication.instance.getStore();
                String title = Strings.localize("You’re about to use {APP} Basic").replace("{APP}", BaseApplication.instance.getAppLabel());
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
            case 9:
                ((ColorizeDialogFragment) obj).dismissDialog();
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
            default:
                break;
        }
    }
}
