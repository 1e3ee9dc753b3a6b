/*
 * Implements a protobuf-lite message with a presence bitmask and two level codes. A default
 * instance is registered at class load, and dynamicMethod answers the runtime's schema, instance,
 * wrapper and default requests. The getters convert the stored codes to levels with
 * MetadataCallback.toLevel.
 */
package unnamed;

public final class TimeoutConfig extends GeneratedMessageLite {
    private static final TimeoutConfig DEFAULT_INSTANCE;
    private int flags;
    private int primaryLevel;
    private int secondaryLevel;

    static {
        TimeoutConfig cfg = new TimeoutConfig();
        DEFAULT_INSTANCE = cfg;
        GeneratedMessageLite.registerDefaultInstance(TimeoutConfig.class, cfg);
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Method 1 gives op 0 and returns the boxed byte 1. Methods 3 to 6 return the schema, a
        // new instance, a wrapper and the default in turn, and any other value, including 2,
        // throws.
        int op = method - 1;
        if (op != 0) {
            if (op != 2) {
                if (op != 3) {
                    if (op != 4) {
                        if (op != 5) {
                            throw null;
                        }
                        return DEFAULT_INSTANCE;
                    }
                    return new ProtoDefaultWrapper(DEFAULT_INSTANCE);
                }
                return new TimeoutConfig();
            }
            return new MessageSchemaInfo(DEFAULT_INSTANCE, 
                    "",
                    new Object[] {"", "", FieldType3.CODE_VERIFIER, "", FieldType3.CODE_VERIFIER});
        }
        byte b = 1;
        return b;
    }

    public final int getPrimaryLevel() {
        // A 0 result from toLevel is replaced by 1, so neither getter returns 0.
        int code = MetadataCallback.toLevel(this.primaryLevel);
        return code == 0 ? 1 : code;
    }

    public final int getSecondaryLevel() {
        int code = MetadataCallback.toLevel(this.secondaryLevel);
        return code == 0 ? 1 : code;
    }
}
