package com.dordanor;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dordanor.Views.WindowLayout;

/**
 * Activity of the other versions' screens: on the program's BaseActivity, it hosts a stack of
 * Controllers in its WindowLayout, passes the activity's lifecycle and back key to the top
 * controller, and runs permission requests for them.
 */
public class BaseActivity extends unnamed.BaseActivity {

    private static final int PERMISSIONS_REQUEST_CODE = 20439;

    private WindowLayout mWindowLayout;
    private ControllerStack mControllerStack;

    private boolean mBackDisabled;

    private PermissionsRequester mPendingRequester;
    private Runnable mPendingBlocked;

    /** The resumed activity when it is one of these, else null. */
    public static BaseActivity getCurrentActivity() {
        unnamed.BaseActivity current = unnamed.BaseActivity.getCurrentActivity();
        return current instanceof BaseActivity ? (BaseActivity) current : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWindowLayout = new WindowLayout(this);
        setContentView(mWindowLayout);
        mControllerStack = new ControllerStack(mWindowLayout);
    }

    public WindowLayout getWindowLayout() {
        return mWindowLayout;
    }

    public ControllerStack getControllerStack() {
        return mControllerStack;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Controller top = mControllerStack.getTopController();
        if (top != null) top.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Controller top = mControllerStack.getTopController();
        if (top != null) top.onResume();
    }

    @Override
    protected void onPause() {
        Controller top = mControllerStack.getTopController();
        if (top != null) top.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Controller top = mControllerStack.getTopController();
        if (top != null) top.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Controller top = mControllerStack.getTopController();
        if (top != null) top.onDestroy();
        super.onDestroy();
    }

    /**
     * The top controller handles back first; else it is popped, and the last one closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (mBackDisabled) {
            return;
        }
        Controller top = mControllerStack.getTopController();
        if (top != null && top.onBack()) {
            return;
        }
        if (mControllerStack.size() > 1) {
            mControllerStack.pop();
            return;
        }
        super.onBackPressed();
    }

    /** While set, the back key does nothing (a controller in transition). */
    public void setBackDisabled(boolean disabled) {
        mBackDisabled = disabled;
    }

    public void requestPermissionsIfNeeded(PermissionsRequester requester) {
        requestPermissionsIfNeeded(requester, null);
    }

    /**
     * Answers at once when the permissions are held (or none are needed); else asks the system.
     * A denial the system no longer asks about ("don't ask again") runs onBlocked when given.
     */
    public void requestPermissionsIfNeeded(PermissionsRequester requester, Runnable onBlocked) {
        String[] permissions = requester.requiredPermissions();
        if (permissions == null || PermissionsRequester.checkAllPermissions(this, permissions)) {
            requester.onGrantedPermissions(false);
            return;
        }
        mPendingRequester = requester;
        mPendingBlocked = onBlocked;
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE || mPendingRequester == null) {
            return;
        }
        PermissionsRequester requester = mPendingRequester;
        Runnable onBlocked = mPendingBlocked;
        mPendingRequester = null;
        mPendingBlocked = null;
        boolean granted = grantResults.length > 0;
        boolean blocked = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    blocked = true;
                }
            }
        }
        if (granted) {
            requester.onGrantedPermissions(true);
        } else if (blocked && onBlocked != null) {
            onBlocked.run();
        } else {
            requester.onDeniedPermissions(true);
        }
    }
}
