/*
 * Throttles and dispatches detection log events for one named module. The constructor looks up the
 * module's installed version through MODULE_INFO and starts two background tasks; the result of
 * detectorTask later supplies the model path. reportDetection asks shouldReport whether enough
 * time has passed for that event type, records the new time in lastEmittedTimes, builds the event
 * and hands it, with the model path, to LoggingExecutor. percentile is a standalone helper that
 * picks one element of a list by rank.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

public final class BarcodeDetectorWrapper {
    public static final ModuleMap MODULE_INFO;
    public static DetectorState sharedDetectorState;
    /**
     * Maps each EventType to the elapsedRealtime, in milliseconds, of its last accepted report;
     * shouldReport reads it and reportDetection writes it.
     */
    public final HashMap lastEmittedTimes;
    public final DetectorCallback callback;
    public final Pipeline config;
    public final ObservableTask detectorTask;
    public final ObservableTask fallbackTask;
    public final String moduleName;
    public final int moduleVersion;
    public final HashMap pendingRequests;
    public final String packageName;
    public final String appId;
    
    public BarcodeDetectorWrapper(final Context context, final DetectorCallback callback, final Pipeline config, final String moduleName) {
        this.lastEmittedTimes = new HashMap();
        this.pendingRequests = new HashMap();
        this.packageName = context.getPackageName();
        this.appId = AppInfo.getAppId(context);
        this.callback = callback;
        this.config = config;
        InitGuard.ensureInitialized();
        this.moduleName = moduleName;
        this.detectorTask = TaggedHolder.getHandlerInstance().SafeSubmitCallable(new IndexedCallable(8, this));
        this.fallbackTask = TaggedHolder.getHandlerInstance().SafeSubmitCallable(new CallbackCallable(callback, 1));
        final ModuleMap module_INFO = BarcodeDetectorWrapper.MODULE_INFO;
        int d;
        // Only names that MODULE_INFO contains get a looked-up version; any other name leaves
        // moduleVersion at -1.
        if (module_INFO.containsKey(moduleName)) {
            d = ModuleLoader.getModuleVersion(context, (String)module_INFO.get(moduleName), false);
        }
        else {
            d = -1;
        }
        this.moduleVersion = d;
    }
    
    // Value at the given percentile rank (nearest-rank) of the list.
    public static long percentile(final ArrayList list, final double n) {
        // Example: for 10 elements and n = 90, ceil(9.0) - 1 gives index 8; for n = 0 the index
        // would be -1, so it is clamped to 0. The list must not be empty.
        return (long)list.get(Math.max((int)Math.ceil(n / 100.0 * (double)list.size()) - 1, 0));
    }
    
    public final void reportDetection(final LogEventBuilder logEventBuilder, final EventType eventType) {
        // elapsedRealtime counts from boot and is not moved by wall-clock changes, so a clock
        // change cannot shorten or stretch the 30-second gap.
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        if (!this.shouldReport(eventType, elapsedRealtime)) {
            return;
        }
        // The time is stored before the event is built and queued, so a second call of the same
        // type inside the window is dropped even while the first is still waiting on the executor.
        this.lastEmittedTimes.put(eventType, elapsedRealtime);
        final AdapterHolder event = logEventBuilder.build();
        // The path is resolved on the calling thread, before the work moves to LoggingExecutor.
        final String modelPath = this.getModelPath();
        LoggingExecutor.INSTANCE.execute(new MultiTaskRunnable(this, event, eventType, modelPath, 17));
    }
    
    public final String getModelPath() {
        final ObservableTask detectorTask = this.detectorTask;
        // While detectorTask has not yet succeeded, or if it failed, the default path for
        // moduleName is used instead.
        if (detectorTask.isSuccessful()) {
            return (String)detectorTask.getResult();
        }
        return ModelPaths.DEFAULT.resolve(this.moduleName);
    }
    
    // Allows at most one report per event type every 30 seconds.
    public final boolean shouldReport(final EventType eventType, final long n) {
        final HashMap lastEmittedTimes = this.lastEmittedTimes;
        // Example: last report at 10,000 ms; a call at 40,000 gives a gap of 30,000, which is not
        // above 30,000, so it is refused, while 40,001 passes. A type with no entry always passes.
        return lastEmittedTimes.get(eventType) == null || n - (long)lastEmittedTimes.get(eventType) > 30000L;
    }
    
    static {
        final Object[] array = { "optional-module-barcode", "com.google.android.gms.vision.barcode" };
        array[0].getClass();
        array[1].getClass();
        // Built once during class initialization, so it exists before any constructor reads it.
        MODULE_INFO = new ModuleMap(0, array);
    }
}
