/*
 * Describes a component that needs runtime permissions and gets told whether they were granted,
 * plus static helpers to check and request them. requestPermissionOutsideActivity passes the
 * request to a BaseActivity. For any other activity it reports success at once when everything is
 * already granted. Otherwise it registers app-wide lifecycle callbacks, asks the system for the
 * permissions, and decides the outcome by checking again when that same activity next resumes. The
 * callbacks unregister themselves on that resume or when the activity is destroyed.
 */
package com.dordanor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

public interface PermissionsRequester {

    /**
     * The flag is true when the answer came after the system permission dialog, false when the
     * permissions were already granted.
     */
    void onGrantedPermissions(boolean afterSystemPermissionManager);

    void onDeniedPermissions(boolean afterSystemPermissionManager);

    String[] requiredPermissions();

    static boolean checkAllPermissions(@NonNull Activity activity, @NonNull String[] permissions) {
        // Checks every permission without stopping early; an empty array yields true.
        boolean result = true;
        for (String perm : permissions) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }

    static void requestPermissionOutsideActivity(Activity activity, PermissionsRequester permReq) {
        Log.d("PermissionRequester", "requestPermissionOutsideActivity");
        // BaseActivity runs its own request flow, so nothing below is used for it.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).requestPermissionsIfNeeded(permReq);
            return;
        }

        if (checkAllPermissions(activity, permReq.requiredPermissions())) {
            permReq.onGrantedPermissions(false);
            return;
        } else {
            final Activity requestingActivity = activity;
            Application.get().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity1) {
                    // Here activity is the requesting activity captured from the outer method. Any
                    // resume of it counts, and it unregisters first so the answer is given only
                    // once.
                    if (activity.equals(activity1)) {
                        Application.get().unregisterActivityLifecycleCallbacks(this);
                        if (checkAllPermissions(activity, permReq.requiredPermissions())) {
                            permReq.onGrantedPermissions(true);
                        } else {
                            permReq.onDeniedPermissions(true);
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // The requesting instance will not resume: stop waiting for it, so it is not
                    // held, and no result reaches a requester whose screen is gone.
                    if (requestingActivity.equals(activity)) {
                        Application.get().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
            // The outcome is read in onActivityResumed by checking again, not from this request
            // code.
            activity.requestPermissions(permReq.requiredPermissions(), 20439);
        }
    }
}
