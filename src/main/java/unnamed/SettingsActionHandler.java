/*
 * Handles the actions of settings form rows by matching the action string case-insensitively. kind
 * selects one of two action sets: kind 0 wraps a SettingsFragment, kind 1 wraps a Context. Most
 * actions show a PopupFragment whose button label reflects the stored preference, with a listener
 * that gets the current value and the FormLayout so the setting can be applied and the row
 * refreshed. Unmatched actions do nothing.
 */
package unnamed;


import androidx.viewbinding.ViewBindings;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.card.MaterialCardView;
import com.dordanor.PushMessages.MyFirebaseMessagingService;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

public final class SettingsActionHandler extends BaseActionHandler {
    /**
     * Set to 0 by the SettingsFragment constructor and to 1 by the Context constructor. Any
     * non-zero value takes the default branch.
     */
    public final int kind;
    /**
     * Manager the popups are shown in. SORT and GenAIConsent use the activity's own manager
     * instead.
     */
    public final FragmentManager fragment;
    /**
     * A SettingsFragment when kind is 0, otherwise a Context. Branches cast it: SORT to
     * FragmentActivity, GenAIConsent and AI_TERMS to BaseActivity, so those actions need a target
     * of that type.
     */
    public final Object target;

    public SettingsActionHandler(SettingsFragment settingsFragment, FragmentManager fragment) {
        this.kind = 0;
        this.fragment = fragment;
        this.target = settingsFragment;
    }

    public SettingsActionHandler(FragmentManager fragment, Context context) {
        this.kind = 1;
        this.fragment = fragment;
        this.target = context;
    }

    @Override
    public final void handleAction(FormLayout formLayout, String action) {
        Object target = this.target;
        FragmentManager manager = this.fragment;
        switch (this.kind) {
            case 0:
                if (action.equalsIgnoreCase("ANIM")) {
                    SettingsFragment settingsFragment = (SettingsFragment) target;
                    // When FancyAnim is stored true, the button offers "Turn off". The toggle
                    // receives the value the popup was opened with.
                    boolean fancyAnim = Prefs.get(null).getBoolean("FancyAnim", false);
                    new PopupFragment(R.drawable.main_photo_cropping_animation, "Live-action cropping animation", "Photo cropping animation shows photo detection and cropping in real-time.", fancyAnim ? "Turn off" : "Turn on", "Cancel", new FancyAnimToggle(settingsFragment, fancyAnim, formLayout), null).showInManager(manager);
                } else if (action.equalsIgnoreCase("FILTER")) {
                    SettingsFragment settingsFragment = (SettingsFragment) target;
                    // The default comes first: an unset NoAutoFilter reads as 0, meaning the
                    // filter is on, so the button offers "Turn off".
                    int noAutoFilter = Prefs.get(null).getInt(0, "NoAutoFilter");
                    new PopupFragment(R.drawable.main_filter, "Automatic photo filter", "By default, the app applies an enhancement filter to your scanned photos. Choose this option if you want to disable this automatic setting.", noAutoFilter == 1 ? "Turn on" : "Turn off", "Close", new AutoFilterToggle(settingsFragment, noAutoFilter, formLayout), null).showInManager(manager);
                } else if (action.equalsIgnoreCase("CLOUDONLY")) {
                    SettingsFragment settingsFragment = (SettingsFragment) target;
                    Context context = settingsFragment.requireContext();
                    // When cloud-only is already active, only an information popup with a Close
                    // button is shown, with no listener.
                    if (CloudUploader.isCloudOnly()) {
                        new PopupFragment(R.drawable.main_cloud_freespace, "Free up space on this device", "The space saving process has been activated on this device, and is working in the background. Please note that deleting a photo in the app will result in the deletion of its backup copy as well.", null, "Close", null, null).showInManager(manager);
                    } else {
                        // The loading dialog appears first. CloudOnlyPrompt then runs on a new
                        // thread with the fragment, manager, context and form layout.
                        LoadingDialogFragment.showLoading(manager);
                        new Thread(new CloudOnlyPrompt(settingsFragment, manager, context, formLayout, 11)).start();
                    }
                } else if (action.equalsIgnoreCase("LOGOUT_GOOGLE_PHOTOS")) {
                    GooglePhotos.signOut();
                } else if (action.equalsIgnoreCase("LOGIN_GOOGLE_PHOTOS")) {
                    Context context = ((SettingsFragment) target).requireContext();
                    // Sign-in needs ColorizeMainActivity's galleryLauncher. Any other context is
                    // only logged.
                    if (context instanceof ColorizeMainActivity) {
                        GooglePhotos.requestSignIn(((ColorizeMainActivity) context).galleryLauncher);
                    } else {
                        Log.e("SettingsFragment", "Login to Google failed, unknown Context: " + context);
                    }
                }
                // Every kind-0 action returns here, whether matched or not.
                return;

            default:
                if (action.equalsIgnoreCase("ANIM")) {
                    boolean fancyAnim = Prefs.get(null).getBoolean("FancyAnim", false);
                    // The last argument selects the setting: 0 push, 1 cellular backup, 2 cropping
                    // animation, 3 Sharpy animation.
                    new PopupFragment(R.drawable.main_photo_cropping_animation, "Live-action cropping animation", "Photo cropping animation shows photo detection and cropping in real-time.", fancyAnim ? "Turn off" : "Turn on", "Cancel", new BooleanSettingListener(fancyAnim, formLayout, 2), null).showInManager(manager);
                } else if (action.equalsIgnoreCase("SHARPY_ANIM")) {
                    float[] levels = SharpyUtils.levels;
                    // A stored 0, which is also the default, means the animation is enabled.
                    boolean enabled = Prefs.get(null).getInt(0, "SharpySmallAnim") == 0;
                    String message = enabled ? "Photo sharpening animation shows face detection and sharpening in real-time." : "Enable photo sharpening animation to see face detection and sharpening in real-time.";
                    String toggleText = enabled ? "Turn off" : "Turn on";
                    new PopupFragment(R.drawable.main_sharpy, "Live-action Sharpy animation", message, toggleText, "Cancel", new BooleanSettingListener(enabled, formLayout, 3), null).showInManager(manager);
                } else if (action.equalsIgnoreCase("ADDMETA")) {
                    // Any value other than 1 is treated as 0.
                    int saveWithMeta = Prefs.get(null).getInt(0, "AlwaysSaveWithMeta") == 1 ? 1 : 0;
                    // IntSettingListener's last argument selects the setting: 0 for metadata
                    // saving, 1 for the filter.
                    new PopupFragment(R.drawable.main_save_with_metadata, "Saving photos with details", "Turn this on if you want to manually control this setting each time you save photos. Turn this off if you want the app to automatically save photos with their details.", saveWithMeta == 1 ? "Turn on" : "Turn off", "Close", new IntSettingListener(saveWithMeta, formLayout, 0), null).showInManager(manager);
                } else if (action.equalsIgnoreCase("FILTER")) {
                    int noAutoFilter = Prefs.get(null).getInt(0, "NoAutoFilter");
                    new PopupFragment(R.drawable.main_filter, "Automatic photo filter", "By default, the app applies an enhancement filter to your scanned photos. Choose this option if you want to disable this automatic setting.", noAutoFilter == 1 ? "Turn on" : "Turn off", "Close", new IntSettingListener(noAutoFilter, formLayout, 1), null).showInManager(manager);
                } else if (action.equalsIgnoreCase("PUSH")) {
                    int pushFlags = MyFirebaseMessagingService.DEFAULT_FLAGS;
                    boolean pushDisabled = Prefs.get(null).getBoolean("PushDisabled", false);
                    // The listener gets the enabled state, the inverse of the stored PushDisabled
                    // flag.
                    new PopupFragment(R.drawable.main_megaphone, "Lumora notifications", "Get instant tips, updates and special offers for the best Lumora experience.", !pushDisabled ? "Turn off" : "Turn on", "Cancel", new BooleanSettingListener(!pushDisabled, formLayout, 0), null).showInManager(manager);
                } else if (action.equalsIgnoreCase("CELL_DATA")) {
                    boolean backupOnCell = CloudUploader.isBackupOnCell();
                    new PopupFragment(R.drawable.main_device, "Cellular data backup", "Use cellular data to back up your photos.", backupOnCell ? "Turn off" : "Turn on", "Cancel", new BooleanSettingListener(backupOnCell, formLayout, 1), null).showInManager(manager);
                } else if (action.equalsIgnoreCase("CLOUDONLY")) {
                    Context context = (Context) target;
                    // The refresh task for the form is passed to the background task, not run
                    // here.
                    RefreshRunnable refreshRunnable = new RefreshRunnable(formLayout, 1);
                    if (CloudUploader.isCloudOnly()) {
                        new PopupFragment(R.drawable.main_cloud_freespace, "Free up space on this device", "The space saving process has been activated on this device, and is working in the background. Please note that deleting a photo in the app will result in the deletion of its backup copy as well.", null, "Close", null, null).showInManager(manager);
                    } else {
                        LoadingDialogFragment.showLoading(manager);
                        new Thread(new RunnableTask2(20, manager, context, refreshRunnable, false)).start();
                    }
                } else if (action.equalsIgnoreCase("SORT")) {
                    RefreshRunnable refreshRunnable = new RefreshRunnable(formLayout, 0);
                    FragmentActivity activity = (FragmentActivity) target;
                    SortMode sortMode = Prefs.getSortMode();
                    // Inflated without a parent. The root is cast to MaterialCardView once every
                    // row is found.
                    View sortView = LayoutInflater.from(activity).inflate(R.layout.album_sort, null, false);
                    // missingId names the next child looked up, so a failure reports the first
                    // absent row. For example, if name and time are found but year is not, the
                    // message names R.id.year.
                    int missingId = R.id.name;
                    LocalizedTextView nameRow = (LocalizedTextView) ViewBindings.findChildViewById(sortView, R.id.name);
                    if (nameRow != null) {
                        missingId = R.id.time;
                        LocalizedTextView timeRow = (LocalizedTextView) ViewBindings.findChildViewById(sortView, R.id.time);
                        if (timeRow != null) {
                            missingId = R.id.year;
                            LocalizedTextView yearRow = (LocalizedTextView) ViewBindings.findChildViewById(sortView, R.id.year);
                            if (yearRow != null) {
                                MaterialCardView materialCardView = (MaterialCardView) sortView;
                                // The current SortMode decides which single row shows the checked
                                // icon.
                                yearRow.setLeadingIcon(sortMode == SortMode.SORT_YEAR ? R.drawable.item_checkbox_on : R.drawable.item_checkbox_off);
                                nameRow.setLeadingIcon(sortMode == SortMode.SORT_NAME ? R.drawable.item_checkbox_on : R.drawable.item_checkbox_off);
                                timeRow.setLeadingIcon(sortMode == SortMode.SORT_TIME ? R.drawable.item_checkbox_on : R.drawable.item_checkbox_off);

                                PopupFragment popupFragment = new PopupFragment(R.drawable.main_sort, "Sort albums by:", "", "", "Close", null, null);
                                // The card becomes the popup's media view before the popup is
                                // shown.
                                popupFragment.mediaView = materialCardView;
                                popupFragment.show(activity.getSupportFragmentManager(), "SORT");
                                // The last argument selects the order: 0 name, 1 year, 2 time.
                                // Each listener also gets the popup and the form refresh.
                                nameRow.setOnClickListener(new SortOptionListener(popupFragment, refreshRunnable, 0));
                                yearRow.setOnClickListener(new SortOptionListener(popupFragment, refreshRunnable, 1));
                                timeRow.setOnClickListener(new SortOptionListener(popupFragment, refreshRunnable, 2));
                                EventLogger.logEvent("ALBUMS_SORT_SHOW");
                                return;
                            }
                        }

                    }
                    // Reached only when a required row is missing from the inflated layout.
                    ThrowHelpers.fail("Missing required view with ID: ".concat(sortView.getResources().getResourceName(missingId)));
                } else if (action.equalsIgnoreCase("AI_TERMS")) {
                    BaseActivity baseActivity = (BaseActivity) target;
                } else if (action.equalsIgnoreCase("GenAIConsent")) {
                    PopupDialogFragment consentFragment = new GenAiConsentFragment();
                    // The callback gets the form layout, so the row can update after the consent
                    // dialog closes.
                    consentFragment.onDismissListener = new DismissCallback(3, formLayout);
                    consentFragment.show(((BaseActivity) target).getSupportFragmentManager(), "GenAIConsent");
                } else if (action.equalsIgnoreCase("LOGOUT_GOOGLE_PHOTOS")) {
                    GooglePhotos.signOut();
                } else if (action.equalsIgnoreCase("LOGIN_GOOGLE_PHOTOS")) {
                    Context context = (Context) target;
                    if (context instanceof ColorizeMainActivity) {
                        GooglePhotos.requestSignIn(((ColorizeMainActivity) context).galleryLauncher);
                    } else {
                        Log.e("UserProfile", "Login to Google failed, unknown Context: " + context);
                    }
                }
                return;

        }
    }
}
