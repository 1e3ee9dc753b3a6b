package unnamed;

import java.util.ArrayList;

/**
 * Holds a {@link RequestCore} together with a token object and a list of pending entries.
 */
public final class WrappedRequest implements RequestHolder {
    /** The core request details */
    public final RequestCore core;

    public final ArrayList pending;

    public final Object value;

    /**
     * count starts at 0 and attempted starts at false.
     */
    public int count;

    public boolean attempted;

    /**
     * Creates a wrapped request.
     *
     * @param config The config to read
     * @param flag Control flag for the request
     */
    public WrappedRequest(RequestConfig config, boolean flag) {
        core = new RequestCore(config, flag);
        pending = new ArrayList();
        // Each request gets its own new token object, so getValue identifies this request by
        // reference.
        value = new Object();
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final ConfigHolder getConfig() {
        // The config returned is always the core's config.
        return core.config;
    }
}
