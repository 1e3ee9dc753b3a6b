/*
 * Lifecycle callbacks with two modes fixed by the constructor used, each reading the untyped owner
 * and state fields in its own way. Mode 0 counts started activities in an AtomicInteger. The start
 * taking the count from 0 to 1 opens a session: launch count, renewal check, uploader window and
 * autosave. The stop taking it back to 0 closes it: end time, upload thread and autosave timer
 * cancel. Mode 1 waits for one given activity to resume, unregisters itself from
 * BaseApplication.instance and reports whether WRITE_EXTERNAL_STORAGE is granted. Every other
 * callback does nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * mode 0 tracks application sessions by counting started activities;
 * mode 1 waits for one activity to resume and then checks the storage permission.
 */
public final class LifecycleSessionCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * BaseApplication in mode 0, PermissionCallback in mode 1.
     */
    public final Object owner;
    /**
     * The started-activity counter in mode 0, the awaited Activity in mode 1.
     */
    public final Object state;
    public final int mode;

    public LifecycleSessionCallbacks(BaseApplication baseApplication) {
        this.mode = 0;
        this.owner = baseApplication;
        this.state = new AtomicInteger(0);
    }

    public LifecycleSessionCallbacks(Activity activity, PermissionCallback taskOwner) {
        this.mode = 1;
        this.state = activity;
        this.owner = taskOwner;
    }

    private final void handleCreate(Activity activity, Bundle bundle) {
    }

    private final void handleStart(Activity activity) {
    }

    private final void handleResume(Activity activity) {
    }

    private final void handlePause(Activity activity) {
    }

    private final void handleStop(Activity activity) {
    }

    private final void handleSaveState(Activity activity, Bundle bundle) {
    }

    private final void handleDestroy(Activity activity) {
    }

    private final void handleCreateWithState(Activity activity, Bundle bundle) {
    }

    private final void handleRestoreState(Activity activity, Bundle bundle) {
    }

    private final void handleFinish(Activity activity) {
    }

    private final void handleTeardown(Activity activity) {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        if (this.mode != 0) {
            return;
        }
        // getAndIncrement returns the count before this start, so only a start after no activity
        // was started runs this block; moving between activities keeps the count above 0.
        if (((AtomicInteger) this.state).getAndIncrement() == 0) {
            BaseApplication baseApplication = (BaseApplication) this.owner;
            Log.d(baseApplication.getClass().getSimpleName(), "Application.onApplicationStarted: " + baseApplication.scale);
            EventLogger.logEvent("SESSION_START");
            PrefsSection prefs = Prefs.getInstance(null);
            // LaunchCount is stored one higher than the value read, then committed.
            prefs.putInt(prefs.getInt(0, "LaunchCount") + 1, "LaunchCount");
            prefs.commit();
            // scale holds the ReferenceDateClock seconds recorded at the last session end. More than 300 s
            // since then, with a recorded end (scale > 0), triggers renewal. Example: ended at
            // 1000, started at 1400, 400 > 300 means renew.
            double nowSeconds = ReferenceDateClock.currentSeconds();
            double lastEndSeconds = baseApplication.scale;
            boolean renewExpiredCredentials = (nowSeconds - lastEndSeconds > 300.0 && lastEndSeconds > 0.0);
            CloudUploader cloudUploader = CloudUploader.instance;
            // More than 120 s since cloudUploader.startTime restarts its window, with a new start
            // time, syncIdle set and the pending upload times dropped.
            if ((long) ReferenceDateClock.currentSeconds() - cloudUploader.startTime > 120) {
                cloudUploader.startTime = (long) ReferenceDateClock.currentSeconds();
                cloudUploader.syncIdle = true;
                cloudUploader.pendingUploadTimes.clear();
            }
            Log.d("dana", renewExpiredCredentials ? "application resume: renew" : "application resume");
            // Renewal only flags firstRun; otherwise AFTER_GOT_NEW_CREDENTIALS is broadcast with
            // an empty payload.
            if (renewExpiredCredentials) {
                cloudUploader.firstRun = true;
            } else {
                cloudUploader.broadcast("CloudUploader.AFTER_GOT_NEW_CREDENTIALS", "");
            }
            // Paired with the timer cancel in onActivityStopped.
            Prefs.getInstance(null).scheduleAutoSave();
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (this.mode != 0) {
            PermissionCallback taskOwner = (PermissionCallback) this.owner;
            // Resumes of other activities are ignored.
            if (this.state.equals(activity)) {
                // Unregistering before the check means this registration reports at most once.
                BaseApplication.instance.unregisterActivityLifecycleCallbacks(this);
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                // Any result other than PERMISSION_GRANTED is reported as denied.
                if (((Activity) this.state).checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    taskOwner.onPermissionDenied();
                    return;
                }
                taskOwner.onPermissionGranted();
            }
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        if (this.mode != 0) {
            return;
        }
        // decrementAndGet reaching 0 means the last started activity has stopped, which ends the
        // session.
        if (((AtomicInteger) this.state).decrementAndGet() == 0) {
            BaseApplication baseApplication = (BaseApplication) this.owner;
            Log.d(baseApplication.getClass().getSimpleName(), "Application.onApplicationStopped: ");
            EventLogger.logEvent("SESSION_END");
            PrefsSection prefs = Prefs.getInstance(null);
            prefs.putLong((long) ReferenceDateClock.currentSeconds(), "LastLaunchDate");
            prefs.commit();
            // Stored as the session end that onActivityStarted compares with the 300 s limit.
            baseApplication.scale = ReferenceDateClock.currentSeconds();
            CloudUploader cloudUploader = CloudUploader.instance;
            if (cloudUploader.accessToken != null) {
                // An upload pass runs on a new thread only when an access token is held.
                new Thread(new UploaderTask(cloudUploader, 0)).start();
            }
            PrefsSection lockedPrefs = Prefs.getInstance(null);
            // Cancels the timer that scheduleAutoSave set at session start, holding the prefs
            // object's lock while reading and clearing saveTimer.
            synchronized (lockedPrefs) {
                Timer timer = lockedPrefs.saveTimer;
                if (timer != null) {
                    timer.cancel();
                    lockedPrefs.saveTimer = null;
                }
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
