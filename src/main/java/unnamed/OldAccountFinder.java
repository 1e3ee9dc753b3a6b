package unnamed;

import android.os.Process;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable that finds old account info by searching for accounts with the same backup identifier.
 */
public final class OldAccountFinder implements Runnable {
    /** The backup identifier to search for */
    public final String id;

    /** Original purchase date sent with the search */
    public final double date;

    /**
     * Creates an old account finder.
     * @param purchaseDate When the purchase was originally made
     * @param backupId The backup identifier to search for
     */
    public OldAccountFinder(double purchaseDate, String backupId) {
        this.id = backupId;
        this.date = purchaseDate;
    }

    @Override
    public final void run() {
        try {
            // Lower thread priority for background processing
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Execute command to get user by receipt
            JSONObject response = CloudColorizeClient.executeCommand("api/v2/user", "GetUserByReceipt", "BackupIdentifier", this.id, "BackupOrgPurchaseDate", new Long((long) this.date));
            // Log search event
            EventLogger.logEvent("OLD_ACCOUNT_SEARCH");

            // Process returned account data
            JSONArray arr = response.getJSONArray("Array");
            if (arr.length() > 0) {
                JSONObject oldAccountInfo = arr.getJSONObject(0);
                // Find the account with highest extracted count and most recent launch
                for (int i = 1; i < arr.length(); i++) {
                    JSONObject accountJson = arr.getJSONObject(i);
                    int quota1 = accountJson.optInt("RealExtractedCount");
                    int quota2 = oldAccountInfo.optInt("RealExtractedCount");
                    long lastLaunchDate1 = accountJson.optLong("LastLaunchDate");
                    long lastLaunchDate2 = oldAccountInfo.optLong("LastLaunchDate");
                    // Select account with higher count, or same count but more recent launch
                    if (quota1 > quota2 || (quota1 == quota2 && lastLaunchDate1 > lastLaunchDate2)) {
                        oldAccountInfo = accountJson;
                    }
                }

                // Validate the selected account
                if (oldAccountInfo.optString("UserId", null) != null) {
                    oldAccountInfo.put("BackupIdentifier", this.id);
                    // Store old account info in preferences
                    PrefsSection prefs = Prefs.getPrefs("Cloud");
                    synchronized (prefs) {
                        try {
                            // A failed put is ignored, but the prefs are still marked dirty and
                            // flushed.
                            prefs.json.put("OldAccountInfo", oldAccountInfo);
                        } catch (Exception ignored) {}
                        prefs.dirty = true;
                    }
                    // The flush runs outside the lock, after the change has been recorded.
                    prefs.flush();
                    // Log successful find
                    EventLogger.logEvent("OLD_ACCOUNT_DETECTED", "OtherUserId", oldAccountInfo.getString("UserId"));
                    return;
                }
                return;
            }
        } catch (Exception e) {
            // Every failure, including the network call and JSON parsing, is only logged here.
            Log.d("ivo", e.toString());
        }
    }
}
