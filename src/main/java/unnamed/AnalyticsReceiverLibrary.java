/*
 * Turns a broadcast into work picked by kind, reading the target, context and intent fields. Kind
 * 0 forwards app events to EventLogger as "bf_" events. Kind 5 sets a ConstraintTracker's state
 * from charging, battery or storage actions. Kind 8 works out a network type number for a
 * NetworkTypeMonitor, and the default kind passes measurement actions to an AnalyticsController.
 * Kinds 1, 2, 3 and 13 each hand off to their target in one call. getInstance gives out the shared
 * static instance, and finalize unregisters a kind 0 receiver. Every step that can fail reports to
 * CrashReporter and does not throw.
 */
package unnamed;

// Library receivers that R8 had merged into the app's AnalyticsReceiver (app events bridge, media
// capabilities, WorkManager constraints, network type, measurement): AnalyticsReceiver keeps the app's kinds
// (4, 6, 7, 9-12); these use classes that exist nowhere in the tree, so this file is left out of the build.

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.FrameLayout;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.ColorizeMainActivity;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

final class AnalyticsReceiverLibrary {
    /**
     * The shared receiver that getInstance returns as it is. It reads null until something assigns
     * it.
     */
    public static AnalyticsReceiver instance;

    /**
     * Holds the application context rather than the given one, so the receiver does not keep a
     * shorter-lived context alive.
     */
    public AnalyticsReceiver(Context context) {
        Context applicationContext;
        this.kind = 0;
        applicationContext = context.getApplicationContext();
        // getClass acts as a null check here. A null application context throws at this point,
        // before it could be stored as the target.
        applicationContext.getClass();
        target = applicationContext;
    }

    /**
     * Returns null once the class is listed in crashingObjects. Errors go to CrashReporter instead
     * of the caller.
     */
    public static final AnalyticsReceiver getInstance() {
        AnalyticsReceiver analyticsReceiver;
        // The check is made before the try, so once the class is in crashingObjects the field is
        // no longer read.
        if (CrashReporter.crashingObjects.contains(AnalyticsReceiver.class)) {
            return null;
        }
        try {
            analyticsReceiver = instance;
            return analyticsReceiver;
        } catch (Throwable th) {
            // The class itself is reported, not an instance, because this is a static method.
            CrashReporter.handleThrowable(th, AnalyticsReceiver.class);
            return null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        LocalBroadcastManager actionDispatcher;
        Set set;
        // Only kind 0 is tied to a LocalBroadcastManager, so only kind 0 unregisters. Every other
        // kind goes straight to the usual finalize.
        switch (this.kind) {
            case 0:
                set = CrashReporter.crashingObjects;
                if (!set.contains(this)) {
                    try {
                        if (!set.contains(this)) {
                            try {
                                // The manager is looked up from the stored application context.
                                // Any throwable here goes to CrashReporter, so finalization itself
                                // never throws.
                                actionDispatcher = LocalBroadcastManager.getInstance((Context) target);
                                actionDispatcher.getClass();
                                actionDispatcher.unregisterReceiver(this);
                            } catch (Throwable th) {
                                CrashReporter.handleThrowable(th, this);
                            }
                        }
                    } catch (Throwable th) {
                        CrashReporter.handleThrowable(th, this);
                    }
                }
                break;
            default:
                super.finalize();
                break;
        }
    }

    /**
     * Kind 14 matches no case in run, so this receiver always takes the default branch and treats
     * target as an AnalyticsController.
     */
    public AnalyticsReceiver(AnalyticsController controller) {
        this.kind = 14;
        this.target = controller;
    }

    /**
     * Each case casts target to the type its kind expects. A receiver built with a target of
     * another type throws ClassCastException in its case. Only kind 0 is wrapped in the crash
     * guard.
     */
    public final void run() {
        switch (this.kind) {
            case 0:
                if (!CrashReporter.crashingObjects.contains(this)) {
                    try {
                        // A new logger is made for each broadcast. It is not kept between calls.
                        EventLogger logger = new EventLogger(context, null);
                        // Event names always get the "bf_" prefix.
                        String eventName = Intrinsics.stringPlus("bf_", intent == null ? null : intent.getStringExtra("event_name"));
                        // Worked example: with a null intent, or no "event_name" extra, stringPlus
                        // appends the text "null", so the event name is "bf_null". The event is
                        // still built and can be logged.
                        BaseBundle eventArgs;
                        if (intent == null) {
                            eventArgs = null;
                        } else {
                            eventArgs = intent.getBundleExtra("event_args");
                        }
                        // When "event_args" is missing, parameters stays an empty Bundle. The
                        // event is then logged with no parameters.
                        Bundle parameters = new Bundle();
                        Set<String> keys = null;
                        if (eventArgs != null) {
                            keys = eventArgs.keySet();
                        }
                        if (keys != null) {
                            // Keys are reduced to letters, digits, space, '_' and '-', without leading or trailing spaces and dashes.
                            for (String key : keys) {
                                key.getClass();
                                // All three patterns are compiled again for every key. The order
                                // matters: characters are replaced first, so dashes made from bad
                                // characters at either end are trimmed afterwards.
                                Pattern pattern = Pattern.compile("[^0-9a-zA-Z _-]");
                                pattern.getClass();
                                // Worked example: " user.id!" becomes " user-id-", then
                                // "user-id-", then "user-id". Keys that clean to the same text
                                // overwrite one another in the Bundle.
                                String replaced = pattern.matcher(key).replaceAll("-");
                                replaced.getClass();
                                Pattern leading = Pattern.compile("^[ -]*");
                                leading.getClass();
                                String trimmedStart = leading.matcher(replaced).replaceAll("");
                                trimmedStart.getClass();
                                Pattern trailing = Pattern.compile("[ -]*$");
                                trailing.getClass();
                                String trimmed = trailing.matcher(trimmedStart).replaceAll("");
                                trimmed.getClass();
                                // A non-String value makes this cast throw. The catch below then
                                // drops the whole event, not just that key.
                                parameters.putString(trimmed, (String) eventArgs.get(key));
                            }
                        }
                        SdkSettings settings = SdkSettings.INSTANCE;
                        // Parameters are always built, but the event is logged only while auto
                        // logging is enabled.
                        if (SdkFlags.isAutoLogEnabled()) {
                            logger.logEvent(parameters, eventName);
                        }
                    } catch (Throwable th) {
                        CrashReporter.handleThrowable(th, this);
                    }
                }
                break;
            case 1: {
                FeatureManager manager = (FeatureManager) this.target;
                // Puts the manager's current target back into FeatureMode.NONE.
                manager.apply(manager.currentTarget, FeatureMode.NONE);
                break;
            }
            case 2:
                ((RefreshHandler) this.target).refresh();
                break;
            case 3:
                // Skips the sticky value replayed at registration, so only fresh broadcasts update
                // capabilities.
                if (!isInitialStickyBroadcast()) {
                    ActionStrip actionStrip = (ActionStrip) this.target;
                    // The new capabilities are built from the broadcast together with the strip's
                    // own config and device. They are handed back to the same strip.
                    actionStrip.onCapabilitiesChanged(Capabilities.fromIntent(context, intent, actionStrip.config, actionStrip.device));
                }
                break;
            case 5: {
                // Both context and intent must be non-null; getClass throws otherwise.
                context.getClass();
                intent.getClass();
                ConstraintTracker tracker = (ConstraintTracker) this.target;
                // tracker.kind 0 follows charging, 1 battery level, and anything else storage.
                // Each maps its pair of actions to true or false. Actions that are null or
                // unlisted change nothing.
                switch (tracker.kind) {
                    case 0: {
                        // With a null action no log line is written and the state is left as it
                        // was.
                        String action = intent.getAction();
                        if (action == null) {
                            break;
                        }
                        // Power connected and charging both give TRUE. Power disconnected and
                        // discharging both give FALSE. Two actions lead to each state.
                        AppLogger.getInstance().debug(ChargingLogTags.TAG, "Received ".concat(action));
                        switch (action) {
                            case "android.intent.action.ACTION_POWER_DISCONNECTED":
                                tracker.setState(Boolean.FALSE);
                                break;
                            case "android.os.action.DISCHARGING":
                                tracker.setState(Boolean.FALSE);
                                break;
                            case "android.os.action.CHARGING":
                                tracker.setState(Boolean.TRUE);
                                break;
                            case "android.intent.action.ACTION_POWER_CONNECTED":
                                tracker.setState(Boolean.TRUE);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 1: {
                        // The action is read again after the null check. The second null check
                        // below guards that second read.
                        if (intent.getAction() == null) {
                            break;
                        }
                        AppLogger.getInstance().debug(WorkerLogTags.TAG, "Received " + intent.getAction());
                        String action = intent.getAction();
                        if (action != null) {
                            switch (action) {
                                case "android.intent.action.BATTERY_LOW":
                                    tracker.setState(Boolean.FALSE);
                                    break;
                                case "android.intent.action.BATTERY_OKAY":
                                    tracker.setState(Boolean.TRUE);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    default: {
                        if (intent.getAction() == null) {
                            break;
                        }
                        // Storage low maps to FALSE and storage OK maps to TRUE. Each tracker kind
                        // logs under its own tag before it switches.
                        AppLogger.getInstance().debug(StorageLogTags.TAG, "Received " + intent.getAction());
                        String action = intent.getAction();
                        if (action != null) {
                            switch (action) {
                                case "android.intent.action.DEVICE_STORAGE_LOW":
                                    tracker.setState(Boolean.FALSE);
                                    break;
                                case "android.intent.action.DEVICE_STORAGE_OK":
                                    tracker.setState(Boolean.TRUE);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 8: {
                NetworkTypeMonitor monitor = (NetworkTypeMonitor) this.target;
                // The target must be a NetworkTypeMonitor.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                // Stays 0 when the network state cannot be read.
                int type = 0;
                resolveType:
                {
                    if (connectivityManager != null) {
                        NetworkInfo network;
                        try {
                            // Reading the active network needs a permission. When the permission
                            // is missing, the SecurityException leaves type at 0 and skips the
                            // rest of the block.
                            network = connectivityManager.getActiveNetworkInfo();
                        } catch (SecurityException e) {
                            break resolveType;
                        }
                        if (network != null && network.isConnected()) {
                            // Connectivity types 0, 4 and 5 go on to the subtype switch. Type 1
                            // gives 2, 6 gives 5, 9 gives 7, and any other gives 8.
                            int networkType = network.getType();
                            // Worked example: a connected network of type 1 gives 2 at once. Type
                            // 0 with subtype 13 reaches the switch below and gives 5. Type 7 gives
                            // 8.
                            if (networkType != 0) {
                                if (networkType == 1) {
                                    type = 0x2;
                                    break resolveType;
                                }
                                if (networkType != 4 && networkType != 5) {
                                    if (networkType != 6) {
                                        if (networkType != 9) {
                                            type = 8;
                                            break resolveType;
                                        }
                                        type = 7;
                                        break resolveType;
                                    }
                                    type = 5;
                                    break resolveType;
                                }
                            }
                            // Subtypes 1 and 2 give 3. Subtypes 3 to 12, 14, 15 and 17 give 4.
                            // Subtype 13 gives 5, 18 gives 2, and 20 is handled below. Any other
                            // subtype, including 0 and 16, gives 6.
                            switch (network.getSubtype()) {
                                case 1:
                                case 0x2:
                                    type = 0x3;
                                    break;
                                case 0x3:
                                case 0x4:
                                case 0x5:
                                case 0x6:
                                case 0x7:
                                case 0x8:
                                case 0x9:
                                case 0xa:
                                case 0xb:
                                case 0xc:
                                case 0xe:
                                case 0xf:
                                case 0x11:
                                    type = 0x4;
                                    break;
                                case 0xd:
                                    type = 0x5;
                                    break;
                                case 0x12:
                                    type = 0x2;
                                    break;
                                case 0x14:
                                    // Subtype 20 gives 9 only when sdkInt is 29 or more; otherwise
                                    // type stays 0.
                                    if (Dispatcher.sdkInt >= 0x1d) {
                                        type = 0x9;
                                    }
                                    break;
                                default:
                                    type = 0x6;
                                    break;
                            }
                        } else {
                            // No active network, or one not connected, gives 1.
                            type = 0x1;
                        }
                    }
                }
                // On sdkInt 31 or more, type 5 is not reported here directly. updateType with 5
                // runs only if registering the callback throws; otherwise the result is left to
                // DisplayInfoCallback.
                if (Dispatcher.sdkInt >= 0x1f && type == 0x5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        telephonyManager.getClass();
                        // The callback is registered on the main executor and then unregistered
                        // straight away. Any result therefore comes from the callback's own
                        // handling of that registration.
                        DisplayInfoCallback callback = new DisplayInfoCallback(monitor);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
                        telephonyManager.unregisterTelephonyCallback(callback);
                    } catch (RuntimeException e) {
                        // Only a RuntimeException here falls back to reporting 5 directly. Other
                        // throwables propagate out of run.
                        NetworkTypeMonitor.updateType(monitor, 0x5);
                    }
                } else {
                    NetworkTypeMonitor.updateType(monitor, type);
                }
                break;
            }
            case 13:
                ((IntentHandler) this.target).handle(intent);
                break;
            // Reached by the AnalyticsController constructor (kind 14) and by any other unlisted
            // kind.
            default: {
                // Each logger and scheduler is passed to checkInitialized before it is used. This
                // happens in every branch, including the warning paths.
                AnalyticsController controller = (AnalyticsController) this.target;
                if (intent == null) {
                    AnalyticsServices logger = controller.logger;
                    AnalyticsController.checkInitialized(logger);
                    logger.warn.log("App receiver called with null intent");
                } else {
                    String action = intent.getAction();
                    if (action == null) {
                        AnalyticsServices logger = controller.logger;
                        AnalyticsController.checkInitialized(logger);
                        logger.warn.log("App receiver called with null action");
                    } else {
                        // Only the two measurement actions do work. A null intent, a null action
                        // or any other action logs a warning and nothing more.
                        int hashCode = action.hashCode();
                        // The hash is checked first, then equals confirms the action. Any action
                        // not matched falls through to the unknown-action warning.
                        if (hashCode != -1928239649) {
                            if (hashCode == 1279883384
                                    && action.equals("com.google.android.gms.measurement.BATCHES_AVAILABLE")) {
                                AnalyticsServices logger = controller.logger;
                                AnalyticsController.checkInitialized(logger);
                                logger.verbose.log("[sgtm] App Receiver notified batches are available");
                                WorkScheduler scheduler = controller.scheduler;
                                AnalyticsController.checkInitialized(scheduler);
                                // The posted task gets this receiver, while the triggers task
                                // below gets the controller. The return skips the unknown-action
                                // warning at the end.
                                scheduler.post(new MeasurementTask(7, this));
                                return;
                            }
                        } else if (action.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
                            // The trigger flags are loaded before the config is asked about
                            // triggersFlag.
                            TriggerFlags.load();
                            // Triggers are dropped without a log while the flag is off.
                            if (!controller.config.isEnabled(null, FeatureFlags.triggersFlag)) {
                                return;
                            }
                            AnalyticsServices logger = controller.logger;
                            AnalyticsController.checkInitialized(logger);
                            logger.verbose.log("App receiver notified triggers are available");
                            WorkScheduler scheduler = controller.scheduler;
                            AnalyticsController.checkInitialized(scheduler);
                            // The return stops the matched triggers action from reaching the
                            // unknown-action warning at the end.
                            scheduler.post(new MeasurementTask(8, controller));
                            return;
                        }
                        AnalyticsServices logger = controller.logger;
                        AnalyticsController.checkInitialized(logger);
                        logger.warn.log("App receiver called with unknown action");
                    }
                }
                break;
            }
        }
    }
}
