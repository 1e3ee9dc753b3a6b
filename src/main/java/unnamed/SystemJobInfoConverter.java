/*
 * Holds a time-source config and the ComponentName of WorkManager's SystemJobService, built from
 * the application context.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

public final class SystemJobInfoConverter {

    public static final String TAG;

    static {
        TAG = AppLogger.formatTag("SystemJobInfoConverter");
    }

    public final TimeSource config;
    public final ComponentName serviceComponent;

    public SystemJobInfoConverter(Context context, FacadeFactory config) {
        super();
        this.config = config;

        Context appContext = context.getApplicationContext();
        // ComponentName takes its package from the context, so any context of the same app yields
        // the same component.
        serviceComponent = new ComponentName(appContext, SystemJobService.class);
    }

}
