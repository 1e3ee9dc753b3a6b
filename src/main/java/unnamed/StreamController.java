/*
 * Defines the contract for a stream controller. Subclasses create requests from a config; start,
 * stop, reset and release stream handles; and report state, stats, a timestamp and lifecycle
 * flags. The pause, resume, config and listener hooks do nothing by default, and the callback
 * handler defaults to a shared constant.
 */
package unnamed;

import java.util.Set;

public abstract class StreamController {

    public abstract StreamRequest createRequest(RequestConfig config);

    public TextStyle getCallbackHandler() {
        return StreamControllerDefaults.CALLBACK_HANDLER;
    }

    public abstract Context2 getStats();

    public abstract long getTimestamp();

    public abstract boolean isClosed();

    public abstract boolean isReady();

    public abstract boolean isStarted();

    public void onPause() {
    }

    public void onResume() {
    }

    public abstract void release(StreamHandle stream);

    public void setConfig(Composer config) {
    }

    public void setListener(ComposerImpl listener) {
    }

    public abstract void setTags(Set tags);

    public abstract void stop(StreamHandle stream);

    public abstract StreamState getState();

    public abstract void reset(StreamHandle stream);

    public abstract void start(StreamHandle stream, Function2 onReady);
}
