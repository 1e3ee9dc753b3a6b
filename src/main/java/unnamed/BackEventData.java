/*
 * Holds an immutable snapshot of a back gesture: touch position, progress, swipe edge and frame
 * time. It can be built from a platform BackEvent, from another state object or from raw values,
 * and it renders itself as text for logging.
 */
package unnamed;

import android.os.Build;
import android.window.BackEvent;

public final class BackEventData {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;
    public final long frameTimeMillis;

    public BackEventData(BackEvent backEvent) {
        // The frame time is read only on SDK level 36 and above. Older devices get 0, so a missing
        // frame time looks the same as a real zero.
        this(backEvent.getTouchX(), backEvent.getTouchY(), backEvent.getProgress(), backEvent.getSwipeEdge(),
                Build.VERSION.SDK_INT >= 36 ? backEvent.getFrameTimeMillis() : 0L);
    }

    public BackEventData(float touchX, float touchY, float progress, int swipeEdge, long frameTimeMillis) {
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
        this.frameTimeMillis = frameTimeMillis;
    }

    public BackEventData(BackEventState other) {
        this(other.touchX, other.touchY, other.progress, other.swipeEdge, other.frameTimeMillis);
    }

    @Override
    public final String toString() {
        // The text is labelled BackEventCompat rather than with the class name.
        StringBuilder sb = new StringBuilder("BackEventCompat(touchX=");
        sb.append(this.touchX);
        sb.append(", touchY=");
        sb.append(this.touchY);
        sb.append(", progress=");
        sb.append(this.progress);
        sb.append(", swipeEdge=");
        sb.append(this.swipeEdge);
        sb.append(", frameTimeMillis=");
        // The builder, the frame time and the closing ')' go to JsonBuilder.finish, which produces
        // the returned string.
        return JsonBuilder.finish(sb, this.frameTimeMillis, ')');
    }
}
