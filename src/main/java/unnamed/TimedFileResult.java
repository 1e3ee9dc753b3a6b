/*
 * Immutable result that passes its code and message to AbstractResult and adds attempt count,
 * timestamp, priority, duration, status, path, size in bytes and an input stream.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

public final class TimedFileResult extends AbstractResult {
    public final int attempts;
    public final long timestampMillis;
    public final int priority;
    public final long durationMillis;
    public final int status;
    public final String path;
    public final long sizeBytes;
    /**
     * Closing this AutoCloseInputStream also closes the ParcelFileDescriptor it reads from.
     */
    public final ParcelFileDescriptor.AutoCloseInputStream stream;

    public TimedFileResult(int code, String message, int attempts, long timestampMillis, int priority, long durationMillis, int status, String path, long sizeBytes, ParcelFileDescriptor.AutoCloseInputStream stream) {
        super(code, message);
        this.attempts = attempts;
        this.timestampMillis = timestampMillis;
        this.priority = priority;
        this.durationMillis = durationMillis;
        this.status = status;
        this.path = path;
        this.sizeBytes = sizeBytes;
        this.stream = stream;
    }
}
