/*
 * Helpers around an S3 TransferUtility. purgeStaleTransfers deletes the records of transfers of
 * one type that have ended, logging what it finds through logSyncStatus. logSyncStatus caps debug
 * events per key with a static counter map shared by all callers. isIgnoredFile sorts object keys
 * by their suffixes.
 */
package unnamed;

import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class TransferSyncUtil {
    /**
     * Any state not listed here counts as inactive.
     */
    public static final TransferState[] activeStates = new TransferState[]{TransferState.IN_PROGRESS, TransferState.WAITING, TransferState.WAITING_FOR_NETWORK, TransferState.RESUMED_WAITING};
    public static final TransferState[] finishedStates = new TransferState[]{TransferState.FAILED, TransferState.COMPLETED, TransferState.CANCELED};
    public static final HashMap logCounts;

    public static final boolean purgeStaleTransfers(TransferUtility utility, TransferType type) {
        List transfers = utility.getTransfersWithType(type);
        // Returns false only when no transfers of this type exist; otherwise true, even if the
        // scan below threw.
        if (transfers.isEmpty()) {
            return false;
        } else {
            try {
                List inactive = new ArrayList();
                for (Object transfer : transfers) {
                    TransferState state = ((TransferObserver) transfer).getState();
                    if (!Arrays.asList(activeStates).contains(state)) {
                        inactive.add(transfer);
                    }
                }

                if (!inactive.isEmpty()) {
                    logSyncStatus("INACTIVE_TRANSFERS", "Source", AppUtils.getCallerLocation(), "Count", inactive.size(), "Type", type.name());
                    // Only failed, completed or canceled transfers are deleted. Inactive states
                    // listed in neither array, such as PAUSED, are logged but kept.
                    List stale = new ArrayList();
                    for (Object transfer : inactive) {
                        if (Arrays.asList(finishedStates).contains(((TransferObserver) transfer).getState())) {
                            stale.add(transfer);
                        }
                    }

                    if (!stale.isEmpty()) {
                        logSyncStatus("PURGE_STALE_TRANSFERS", "Count", stale.size(), "Type", type.name());
                        for (Object transfer : stale) {
                            utility.deleteTransferRecord(((TransferObserver) transfer).getId());
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception during the scan or the deletes is logged, and the method still
                // returns true.
                EventLogger.logCloudError("CheckForStaleTransfers", e.getMessage(), "Type", type.name());
            }

            return true;
        }
    }

    public static final void logSyncStatus(String key, Object... params) {
        HashMap counts = logCounts;
        Integer storedCount = (Integer) counts.getOrDefault(key, 0);
        int count = storedCount.intValue();
        // Counts 0 through 50 pass, so 51 events per key are sent before later ones are skipped.
        if (count > 50) {
            Log.d("AcmeSync", "Too many sync_status logs for " + key + ". Skipping...");
        } else {
            // The key goes in front as a pair: ("A", "Count", 3) becomes ["Value", "A", "Count",
            // 3].
            Object[] values = new Object[params.length + 2];
            values[0] = "Value";
            values[1] = key;
            if (!(params.length == 0)) {
                System.arraycopy(params, 0, values, 2, params.length);
            }

            counts.put(key, count + 1);
            EventLogger.logDebug("SYNC_STATUS", Arrays.copyOf(values, values.length));
        }
    }

    public static final boolean isIgnoredFile(String key) {
        // Keys ending in metadata.txt, faces.txt or reorder.txt are ignored, as are _thumb.jpg
        // keys containing "inner" and _quads.txt keys without "potential". So
        // "x/potential_quads.txt" is kept.
        boolean result = key.endsWith("metadata.txt") || key.endsWith("faces.txt");
        boolean ignored = true;
        if (!result && !key.endsWith("faces.txt")) {
            matched: {
                if (!key.endsWith("reorder.txt")) {
                    if (key.endsWith("_thumb.jpg") && key.contains("inner")) {
                        break matched;
                    }

                    result = key.endsWith("_quads.txt");
                    if (result) {
                        result = ignored;
                        if (!key.contains("potential")) {
                            return result;
                        }
                    }

                    result = false;
                    return result;
                }
            }

            result = true;
        }

        return result;
    }

    static {
        // The counter map is created once and lives for the process.
        logCounts = new HashMap();
    }
}
