/*
 * Tracks frames whose format is -1 and logs a throttled warning when they come often: five of them
 * within 5000 ms trigger it, and at most one warning is logged per 5000 ms.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedList;

public final class StreamingFormatChecker {
    public static final TaggedLogger logger = new TaggedLogger("StreamingFormatChecker", "");
    /**
     * Up to five elapsed-realtime timestamps, oldest first, of frames with format -1; other frames
     * leave it untouched.
     */
    public final LinkedList recentFrameTimes = new LinkedList();
    /**
     * -1 means no warning has been logged yet.
     */
    public long lastWarningTime = -1;

    public final void checkFrame(ImageFrame imageFrame) {
        if (imageFrame.format == -1) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Long valueOf = Long.valueOf(elapsedRealtime);
            LinkedList linkedList = this.recentFrameTimes;
            linkedList.add(valueOf);
            if (linkedList.size() > 5) {
                linkedList.removeFirst();
            }
            if (linkedList.size() == 5) {
                Long l = (Long) linkedList.peekFirst();
                MatrixScratch.checkNotNull(l);
                // Example: frames at 0, 1000, 2000, 3000 and 4000 ms span 4000 < 5000, so a
                // warning is logged and lastWarningTime becomes 4000; another such frame at 4500
                // is held back, and the next warning can come at 9000 or later.
                if (elapsedRealtime - l.longValue() < 5000) {
                    long j = this.lastWarningTime;
                    if (j == -1 || elapsedRealtime - j >= 5000) {
                        this.lastWarningTime = elapsedRealtime;
                        TaggedLogger logger = StreamingFormatChecker.logger;
                        // Level 5 is Log.WARN; lastWarningTime is updated even when the tag is not
                        // loggable.
                        if (Log.isLoggable(logger.tag, 5)) {
                            Log.w("StreamingFormatChecker",
                                    logger.withPrefix("ML Kit has detected that you seem to pass camera frames to the detector as a Bitmap object. This is inefficient. Please use YUV_420_888 format for camera2 API or NV21 format for (legacy) camera API and directly pass down the byte array to ML Kit."));
                        }
                    }
                }
            }
        }
    }
}
