package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Hears an asset pack fetch (AssetUtils), by kind: 0 the fetch of packName ended, 1 it succeeded,
 * 2 it failed; 5, 6 and 7 the same for the colorize network, which is also logged as an event.
 */
public final class AssetPackCallback implements OnCompleteListener, OnSuccessListener, OnFailureListener {
    public final String packName;
    public final int kind;

    public AssetPackCallback(String packName, int kind) {
        this.packName = packName;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        Log.i("AssetUtils", "Fetch of " + packName + " ended, success " + task.isSuccessful());
    }

    @Override
    public void onSuccess(Object states) {
        Log.i("AssetUtils", "Fetched " + packName);
        if (kind == 6) {
            EventLogger.logEvent("COLORIZE_NETWORK_FETCHED");
        }
    }

    @Override
    public void onFailure(Exception e) {
        Log.w("AssetUtils", "Fetching " + packName + " failed", e);
        if (kind == 7) {
            EventLogger.logEvent("COLORIZE_NETWORK_FETCH_FAILED", "Message", String.valueOf(e.getMessage()));
        }
    }
}
