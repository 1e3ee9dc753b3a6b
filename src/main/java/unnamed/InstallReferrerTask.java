/*
 * Handles the install referrer once its connection is ready. It reads the referrer string and
 * parses it as a query string. A "pmt" token starts a link-data download and processing goes on. A
 * "cpp" campaign is stored and logged, and processing stops there. Otherwise a deferred app-link
 * fetch is queued on the app executor. The two untyped fields must hold the ClientKey and the
 * connected InstallReferrerClient, in that order.
 */
package unnamed;

import com.facebook.applinks.AppLinkData;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;

import java.util.HashMap;

/**
 * Reads the install referrer once its connection is set up (ClientKey kind 4): logs it, fetches
 * the link data a "pmt" token names, registers a "cpp" campaign with the account, else starts the
 * deferred app-link lookup. The connection is ended in every case. (DispatchRunnable3 kind 10.)
 */
public final class InstallReferrerTask implements Runnable {
    /**
     * Must be a ClientKey whose payload is a BaseApplication, or the casts in run throw.
     */
    public final Object first;
    public final Object second;

    public InstallReferrerTask(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // The single-pass loop lets the "cpp" branch break out and skip the app-link lookup, while
        // the finally block still ends the connection.
        do {
                ClientKey clientKey = (ClientKey) this.first;
                InstallReferrerClient referrerClient = (InstallReferrerClient) this.second;
                try {
                    String referrerData = referrerClient.getInstallReferrer().getInstallReferrer();
                    EventLogger.logInstallReferrer(referrerData);
                    CommonUtils.logDebug("RefLog", "Got referrer data : " + referrerData, null);
                    HashMap<String, String> installData = CommonUtils.parseQueryString(referrerData);
                    // A "pmt" token does not stop the run. For "pmt=ab&cpp=x", the link data is
                    // downloaded and the campaign is also registered.
                    if (installData.containsKey("pmt")) {
                        boolean debugMode = PromptUtils.isDebuggable();
                        String token = installData.get("pmt");
                        PromptUtils.downloadLinkData((debugMode ? "https://download-dev.app.example/install/" : "https://download.app.example/install/") + token);
                    }
                    if (installData.containsKey("cpp")) {
                        // Alternating key/value pairs: "identifier" is the campaign, and "Source"
                        // names where it came from.
                        Object[] cleanEventDataArray = new Object[4];

                        String cpp = installData.get("cpp");

                        cleanEventDataArray[0] = "identifier";
                        cleanEventDataArray[1] = cpp;
                        cleanEventDataArray[2] = "Source";
                        cleanEventDataArray[3] = "Install Referrer";

                        CloudUploader.updateCpp(cpp);
                        EventLogger.logEvent("CPP_REGISTERED", cleanEventDataArray);
                        break;
                    }
                    CommonUtils.logDebug("RefLog", "Application.onInstallReferrerSetupFinished : starting FB onDeferredAppLinkDataFetched", null);
                    Context context = ((BaseApplication) clientKey.payload);
                    IntercomLoginCallback callback = new IntercomLoginCallback(5);
                    String appName = AppUtils.getAppName();
                    Context applicationContext = context.getApplicationContext();
                    AppUtils.getExecutor().execute(() -> AppLinkData.fetchDeferredAppLinkData(applicationContext, appName, callback));
                } catch (RemoteException remoteException) {
                    EventLogger.logCloudError("Facebook AppLinks", remoteException.getMessage());
                    remoteException.printStackTrace();
                } finally {
                    // Runs on every path, including the cpp break and exceptions.
                    referrerClient.endConnection();
                }
        } while (false);
    }
}
