/*
 * Holds a logging behaviour, the fixed tag FacebookSDK.Request and an empty log buffer; dispatch
 * does nothing more than pass the behaviour to SdkSettings.checkBehavior.
 */
package unnamed;

import java.util.HashMap;

public final class GraphRequest {
    public StringBuilder logBuilder;
    public final LoggingBehavior request;

    public static final LoggerCompanion tagCache = new LoggerCompanion(10);
    public static final HashMap loggerCache = new HashMap();
    public final String tag;

    public GraphRequest(LoggingBehavior behavior) {
        request = behavior;
        this.tag = "FacebookSDK." + "Request";
        logBuilder = new StringBuilder();
    }

    public final void dispatch() {
        SdkSettings dispatcher = SdkSettings.INSTANCE;
        SdkSettings.checkBehavior(request);
    }
}
