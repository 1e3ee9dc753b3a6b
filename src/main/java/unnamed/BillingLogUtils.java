/*
 * Builds logging messages for billing results and broadcast actions, and shortens exceptions into
 * short text for those logs. Each builder method fills a fresh builder and calls copyOnWrite
 * before each direct setter on builder.instance. Any failure becomes a warning under the
 * "BillingLogger" tag and a null return, so callers must accept null instead of an exception.
 * Optional parts are added only when present: a sub code other than zero, a non-null detail or
 * message, and an action other than BROADCAST_ACTION_UNSPECIFIED.
 */
package unnamed;

public abstract class BillingLogUtils {
    public static final int SUBTYPE_ANDROID;

    static {
        SUBTYPE_ANDROID = 0;
        // Reading the field makes sure its class is initialized
        final int defaultValue = BillingDefaults.value;
    }

    /**
     * Copies result's a field into the code, c into the message and b into the sub code. A null
     * action or result throws inside the try, so the method returns null instead of failing.
     */
    public static LogEvent createLogEvent(final ResultDetail detail, final int type, final ta0 result, final String message, final BroadcastAction action) {
        try {
            final ResultProtoBuilder builder = ResultProto.newBuilder();
            builder.setCode(result.a);
            final String debugMessage = result.c;
            builder.copyOnWrite();
            ResultProto.setMessage((ResultProto)builder.instance, debugMessage);
            final int subCode = result.b;
            if (subCode != 0) {
                builder.copyOnWrite();
                ResultProto.setSubCode((ResultProto)builder.instance, subCode);
            }
            if (detail != null) {
                builder.setDetail(detail);
            }
            if (message != null) {
                builder.copyOnWrite();
                ResultProto.setExtraMessage((ResultProto)builder.instance, message);
            }
            final LogEventBuilder eventBuilder = LogEvent.newBuilder();
            eventBuilder.setResult(builder);
            eventBuilder.setType(type);
            if (!action.equals(BroadcastAction.BROADCAST_ACTION_UNSPECIFIED)) {
                eventBuilder.copyOnWrite();
                LogEvent.setBroadcastAction((LogEvent)eventBuilder.instance, action);
            }
            return (LogEvent)eventBuilder.build();
        }
        catch (final Throwable t) {
            BillingLog.warn("BillingLogger", "Unable to create logging payload", t);
            return null;
        }
    }

    public static SettingsMessage3 createLogPayload(final int level, final BroadcastAction action) {
        try {
            final SettingsMessage3Builder newBuilder = SettingsMessage3.newBuilder();
            newBuilder.copyOnWrite();
            SettingsMessage3.setLevel((SettingsMessage3)newBuilder.instance, level);
            if (!action.equals(BroadcastAction.BROADCAST_ACTION_UNSPECIFIED)) {
                newBuilder.copyOnWrite();
                SettingsMessage3.setStatus((SettingsMessage3)newBuilder.instance, action);
            }
            return (SettingsMessage3)newBuilder.build();
        }
        catch (final Exception ex) {
            BillingLog.warn("BillingLogger", "Unable to create logging payload", ex);
            return null;
        }
    }

    /**
     * Returns "SimpleName:message" cut to its first 40 characters. The message part is empty when
     * getMessage is null, and the result is null for a null exception or any failure.
     */
    public static String describeException(final Exception ex) {
        if (ex == null) {
            return null;
        }
        try {
            final String simpleName = ex.getClass().getSimpleName();
            final String message = ex.getMessage();
            String string = simpleName + ":" + ((message == null) ? "" : message);
            final int logLevel = BillingLog.level;
            // For example, an IllegalStateException with message "Billing service disconnected"
            // gives "IllegalStateException:Billing service di", which is 21 + 1 + 18 characters.
            if (string.length() > 40) {
                string = string.substring(0, 40);
            }
            return string;
        }
        catch (final Throwable t) {
            BillingLog.warn("BillingLogger", "Unable to get truncated exception info", t);
            return null;
        }
    }
}
