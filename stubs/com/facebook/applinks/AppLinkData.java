// Stand-in for the social SDK's deferred app links (no links service here): the fetch completes with no link.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import com.facebook.FacebookSdk;

public class AppLinkData {
    private final Uri targetUri;

    AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, final CompletionHandler completionHandler) {
        FacebookSdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(null);
            }
        });
    }
}
