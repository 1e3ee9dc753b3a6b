/*
 * Builds a NetworkState snapshot from a ConnectivityManager with four flags: connected, validated,
 * metered and not roaming. Validation comes from the active network's capabilities and counts as
 * false when no capabilities are returned or reading them throws SecurityException, which is
 * logged.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public abstract class NetworkStateReader {
    public static final String TAG = AppLogger.formatTag("NetworkStateTracker");

    public static final NetworkState getNetworkState(ConnectivityManager connectivityManager) {
        boolean isConnected;
        boolean isValidated;
        connectivityManager.getClass();
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNotRoaming = true;
        // Connected only when active network info exists and reports itself connected.
        isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        try {
            NetworkCapabilities capabilities = NetworkCapabilitiesCompat.getCapabilities(connectivityManager, ActiveNetworkCompat.getActiveNetwork(connectivityManager));
            if (capabilities != null) {
                // Capability 16 on the active network decides isValidated.
                isValidated = NetworkCapabilitiesCompat.hasCapability(capabilities, 16);
            } else {
                isValidated = false;
            }
        } catch (SecurityException e) {
            AppLogger.getInstance().errorWithThrowable(TAG, "Unable to validate active network", e);
            isValidated = false;
        }
        boolean isMetered = connectivityManager.isActiveNetworkMetered();
        // No active network info clears isNotRoaming just as roaming does.
        if (activeNetworkInfo == null || activeNetworkInfo.isRoaming()) {
            isNotRoaming = false;
        }
        return new NetworkState(isConnected, isValidated, isMetered, isNotRoaming);
    }
}
