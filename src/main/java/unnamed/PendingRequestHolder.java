/*
 * Reads the head of the store's queue without removing it and parses it into a PendingRequest when
 * it splits into exactly two parts on '!'. The method is synchronized on the holder, and the queue
 * is read under its own lock as well.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.regex.Pattern;

public final class PendingRequestHolder {

    public static WeakReference<PendingRequestHolder> instanceRef;

    public LocalBroadcastManager store;

    public final synchronized PendingRequest peekPendingRequest() {
        String request;
        LocalBroadcastManager actionDispatcher = this.store;
        // Locks the deque itself, so other code that locks the same deque cannot change it during
        // the peek.
        synchronized ((ArrayDeque) actionDispatcher.queue) {
            request = (String) ((ArrayDeque) actionDispatcher.queue).peek();
        }
        Pattern pattern = PendingRequest.pattern;
        PendingRequest pendingRequest = null;
        // peek on an empty queue gives null, which isEmpty treats like an empty string, so the
        // result is null.
        if (!TextUtils.isEmpty(request)) {
            // A limit of -1 keeps trailing empty parts, so "a!" gives two parts, "a" and "", and
            // is accepted, while "a!b!c" gives three and yields null.
            String[] split = request.split("!", -1);
            if (split.length == 2) {
                pendingRequest = new PendingRequest(split[0], split[1]);
            }
        }
        return pendingRequest;
    }
}
