/*
 * Deferred work in one of two modes, chosen by which constructor built it. Mode 0 builds a
 * prefixed log line from a level, a tag and three arguments, caps it at 1024 characters and keeps
 * one sampled line in SharedPreferences. Before that it lazily computes the logger's process
 * marker and log version, which later runs reuse. Mode 1 passes a network result straight to
 * StateHolder3.handleResult. The four Object fields hold different things in each mode.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

public final class PersistedLogRunnable implements Runnable {
    /**
     * 0 means a log write and 1 means result delivery; run treats any value other than 0 as
     * delivery.
     */
    public final int mode;
    public final int level;
    public final String tag;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Holds the ServiceLogger in mode 0 and the response header map in mode 1.
     */
    public final Object fourth;

    public PersistedLogRunnable(ServiceLogger serviceLogger, int i, String str, Object obj, Object obj2, Object obj3) {
        this.mode = 0;
        this.level = i;
        this.tag = str;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = serviceLogger;
    }

    public PersistedLogRunnable(String str, StateHolder3 stateHolder3, int i, IOException iOException, byte[] bArr, Map map) {
        this.mode = 1;
        // The handler is null-checked at construction, so a missing handler fails here rather than
        // later in run.
        MatrixScratch.checkNotNull(stateHolder3);
        this.first = stateHolder3;
        this.level = i;
        this.second = iOException;
        this.third = bArr;
        this.tag = str;
        this.fourth = map;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ServiceLogger this$0 = (ServiceLogger) this.fourth;
                SessionSettings settings = ((AppMeasurementProvider) this$0.owner).settings;
                AppMeasurementProvider.checkInitialized(settings);
                if (settings.initialized) {
                    // A marker of 0 means not yet computed. After the first run the marker is 'C'
                    // or 'c' and this block is skipped.
                    if (this$0.processMarker == 0) {
                        AppSettings o = ((AppMeasurementProvider) this$0.owner).appSettings;
                        if (o.mainProcess == null) {
                            // Double-checked under the settings object's lock, so concurrent runs
                            // compute the main-process flag only once.
                            synchronized (o) {
                                if (o.mainProcess == null) {
                                    AppMeasurementProvider appMeasurementProvider = (AppMeasurementProvider) o.owner;
                                    ApplicationInfo applicationInfo = appMeasurementProvider.context.getApplicationInfo();
                                    String processName = ProcessNames.current();
                                    if (applicationInfo != null) {
                                        String str = applicationInfo.processName;
                                        // This is the main process only when the running process
                                        // name equals the application's declared process name; a
                                        // null declared name counts as false.
                                        o.mainProcess = Boolean.valueOf(str != null && str.equals(processName));
                                    }
                                    // With no application info the flag is still unset. It then
                                    // defaults to true and a warning is logged.
                                    if (o.mainProcess == null) {
                                        o.mainProcess = Boolean.TRUE;
                                        ServiceLogger serviceLogger = appMeasurementProvider.logger;
                                        AppMeasurementProvider.checkLogger(serviceLogger);
                                        serviceLogger.warnings.log("My process not in the list of running processes");
                                    }
                                }
                            }
                        }
                        if (o.mainProcess.booleanValue()) {
                            this$0.processMarker = 'C';
                        } else {
                            this$0.processMarker = 'c';
                        }
                    }
                    // A negative version means uncomputed. Settings are prepared once, and then
                    // the version is fixed at 133005.
                    if (this$0.logVersion < 0) {
                        AppSettings d = ((AppMeasurementProvider) this$0.owner).appSettings;
                        d.prepare();
                        this$0.logVersion = 133005;
                    }
                    int i = this.level;
                    // The level indexes this table, so level 2 gives 'V' and level 6 gives 'E'. A
                    // level above 8 or below 0 throws StringIndexOutOfBoundsException.
                    char charAt = "01VDIWEA?".charAt(i);
                    char c2 = this$0.processMarker;
                    long j = this$0.logVersion;
                    String str2 = this.tag;
                    Object obj = this.first;
                    Object obj2 = this.second;
                    Object obj3 = this.third;
                    String A = ServiceLogger.formatMessage(true, str2, obj, obj2, obj3);
                    // Capacity covers the message, the one-character level, the marker, the
                    // version digits and two literal characters. For level 6 in the main process
                    // the prefix is "2EC133005:".
                    StringBuilder sb = new StringBuilder(A.length() + String.valueOf(charAt).length() + 1 + String.valueOf(c2).length() + String.valueOf(j).length() + 1);
                    sb.append("2");
                    sb.append(charAt);
                    sb.append(c2);
                    sb.append(j);
                    sb.append(":");
                    sb.append(A);
                    String valueOf = String.valueOf(sb.toString());
                    // Caps the stored line at its first 1024 characters.
                    if (valueOf.length() > 1024) {
                        valueOf = valueOf.substring(0, 1024);
                    }
                    SampledLogStore store = settings.logStore;
                    if (store != null) {
                        String valueKey = (String) store.valueKey;
                        SessionSettings storeSettings = (SessionSettings) store.settings;
                        storeSettings.checkAccess();
                        // A stored start value of 0 means sampling has not begun, so the start is
                        // reset before counting.
                        if (((SessionSettings) store.settings).getPreferences().getLong((String) store.startKey, 0L) == 0L) {
                            store.resetStart();
                        }
                        SharedPreferences preferences = storeSettings.getPreferences();
                        String countKey = (String) store.countKey;
                        long count = preferences.getLong(countKey, 0L);
                        // The first line after a reset is always stored, and the count becomes 1.
                        if (count <= 0L) {
                            SharedPreferences.Editor editor = storeSettings.getPreferences().edit();
                            editor.putString(valueKey, valueOf);
                            editor.putLong(countKey, 1L);
                            editor.apply();
                        } else {
                            MeasurementUtils utils = ((AppMeasurementProvider) storeSettings.owner).utils;
                            AppMeasurementProvider.checkInitialized(utils);
                            // Clearing the sign bit gives a uniform value from 0 to
                            // Long.MAX_VALUE.
                            long sample = utils.getRandom().nextLong() & 0x7fffffffffffffffL;
                            long newCount = count + 1L;
                            // For example, with 3 lines already counted, newCount is 4 and the
                            // threshold is Long.MAX_VALUE / 4, so about one sample in four falls
                            // below it.
                            long threshold = Long.MAX_VALUE / newCount;
                            SharedPreferences.Editor editor = storeSettings.getPreferences().edit();
                            // Keeps the new entry with probability 1 / newCount, so every entry is equally likely to be stored.
                            if (sample < threshold) {
                                editor.putString(valueKey, valueOf);
                            }
                            // The count grows on every call, whether or not the new line replaced
                            // the stored one.
                            editor.putLong(countKey, newCount);
                            editor.apply();
                        }
                    }
                } else {
                    // Priority 6 is Log.ERROR; without initialized settings the line is dropped
                    // and only this notice is printed.
                    Log.println(6, this$0.getTag(), "Persisted config not initialized. Not logging error/warn");
                }
                return;
            }
            // Delivery mode passes the tag as the URL string, the level as the status code, then
            // the exception, body bytes and headers.
            default:
                ((StateHolder3) this.first).handleResult(this.tag, this.level, (Throwable) this.second, (byte[]) this.third, (Map) this.fourth);
                return;
        }
    }
}
