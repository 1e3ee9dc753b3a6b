package unnamed;

import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

/**
 * The side menu's settings page. Each setting opens a confirming popup (SettingsActionHandler);
 * the page is rebuilt from buildContent afterwards, so its On/Off labels follow the stored values.
 */
public final class SettingsFragment extends BaseSideMenuFragment {
    /**
     * Rebuilds the page when Google Photos connects or disconnects; registered while started.
     */
    public final AnalyticsReceiver googleConnectReceiver = new AnalyticsReceiver(9, this);

    public SettingsFragment(SideMenuFragment sideMenu) {
        super(sideMenu);
    }

    @Override
    public final AfterDismissCallback getActionListener() {
        return new SettingsActionHandler(this, requireActivity().getSupportFragmentManager());
    }

    @Override
    public final String buildContent() {
        HashMap replacements = new HashMap();
        // NoAutoFilter 1 means the filter is off.
        replacements.put("<FILTER_ONOFF>", Prefs.get(null).getInt(0, "NoAutoFilter") == 1 ? "Off" : "On");
        replacements.put("<ANIM_ONOFF>", Prefs.get(null).getBoolean("FancyAnim", false) ? "On" : "Off");
        replacements.put("<CLOUD_ONOFF>", CloudUploader.isCloudOnly() ? "On" : "Off");
        replacements.put("<BOTTOM>", GooglePhotos.getAccountFooter());
        return AssetUtils.loadJsonWithReplacements(requireActivity(), "memos/settings.json", replacements);
    }

    @Override
    public final View getHeaderView() {
        return createHeader("Settings");
    }

    @Override
    public final void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(googleConnectReceiver, new IntentFilter("com.dordanor.google_connect"));
    }

    @Override
    public final void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(googleConnectReceiver);
    }
}
