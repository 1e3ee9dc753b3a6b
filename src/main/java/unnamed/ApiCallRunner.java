/*
 * Runs one pending API call against a client and reports how it ends. runOnClient runs the call on
 * the client held by an ApiClientHolder. The two error hooks turn failures into a Status that is
 * set on that same call. setResult records the call and its success flag in a tracker's map, then
 * hands the call a ResultRemovalListener. If reporting a failure throws IllegalStateException, it
 * is logged, not rethrown.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Map;

public final class ApiCallRunner extends AbstractSerializer {
    /**
     * The call being run; it is also the BasePendingResult whose outcome is reported and tracked.
     */
    public final PendingApiCall resultSetter;

    public ApiCallRunner(int taskType, PendingApiCall resultSetter) {
        super(taskType);
        this.resultSetter = resultSetter;
    }

    @Override
    public final void onStatusError(Status status) {
        try {
            this.resultSetter.setFailedResult(status);
        } catch (IllegalStateException e) {
            Log.w("ApiCallRunner", "Exception reporting failure", e);
        }
    }

    @Override
    public final void onException(Exception exception) {
        // Builds text such as "IllegalStateException: closed" and reports it with status code 10.
        String message = StringUtils.concat(exception.getClass().getSimpleName(), ": ", exception.getLocalizedMessage());
        Status status = new Status(10, message, null, null);
        try {
            this.resultSetter.setFailedResult(status);
        } catch (IllegalStateException e) {
            Log.w("ApiCallRunner", "Exception reporting failure", e);
        }
    }

    @Override
    public final void runOnClient(ApiClientHolder client) throws DeadObjectException {
        try {
            PendingApiCall pendingResult = this.resultSetter;
            ApiClient callbacks = client.client;
            try {
                pendingResult.run(callbacks);
            } catch (DeadObjectException e) {
                pendingResult.setFailedResult(new Status(8, e.getLocalizedMessage(), null, null));
                throw e;
            } catch (RemoteException e2) {
                pendingResult.setFailedResult(new Status(8, e2.getLocalizedMessage(), null, null));
                return;
            }
        } catch (RuntimeException e3) {
            onException(e3);
            return;
        }
    }

    @Override
    public final void setResult(PendingResultTracker resultHolder, boolean isSuccessful) {
        Map resultMap = (Map) resultHolder.pendingResults;
        Boolean successFlag = isSuccessful;
        BasePendingResult pendingResult = this.resultSetter;
        // The map key is the call itself, so tracking the same call twice overwrites its earlier
        // flag.
        resultMap.put(pendingResult, successFlag);
        pendingResult.a(new ResultRemovalListener(resultHolder, pendingResult));
    }
}
