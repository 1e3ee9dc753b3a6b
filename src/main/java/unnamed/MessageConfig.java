/*
 * Implements a protobuf-lite message holding a presence bitmask, a level code, an enabled flag, a
 * label and a list of items. One default instance is registered when the class loads, and
 * dynamicMethod answers the runtime's requests for schema, new instances, a wrapper and the
 * default. The accessors read fields directly, while getLevel turns the stored code into a level
 * from 1 to 7.
 */
package unnamed;

public final class MessageConfig extends GeneratedMessageLite {
    private static final MessageConfig DEFAULT_INSTANCE;
    private int flags;
    private int levelCode;
    private boolean enabled;
    private String label;
    private ProtoList items;

    static {
        MessageConfig cfg = new MessageConfig();
        DEFAULT_INSTANCE = cfg;
        GeneratedMessageLite.registerDefaultInstance(MessageConfig.class, cfg);
    }

    /**
     * A fresh message starts with an empty label and the shared empty list, so getLabel and
     * getItems return non-null values on a new instance.
     */
    public MessageConfig() {
        this.label = "";
        this.items = ProtoArrayList.EMPTY;
    }

    public static MessageConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // The argument is shifted down by one, so method 1 becomes op 0. Ops 0, 2, 3, 4 and 5 are
        // handled and any other op, including op 1, throws. For example, method 4 gives op 3 and
        // returns a new MessageConfig.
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
                return new MessageConfig();
            }
            return new MessageSchemaInfo(DEFAULT_INSTANCE, 
                    "",
                    new Object[] {"", "", FieldType3.LEVEL_VERIFIER, "", "", ""});
        }
        // Op 0 answers with the byte 1, boxed as an Object.
        byte b = 1;
        return b;
    }

    /**
     * Tests bit 1 of flags, while hasSecondary and hasTertiary test bits 2 and 4.
     */
    public final boolean hasPrimary() {
        return (this.flags & 1) != 0;
    }

    public final boolean hasSecondary() {
        return (this.flags & 2) != 0;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean hasTertiary() {
        return (this.flags & 4) != 0;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final ProtoList getItems() {
        return this.items;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final int getLevel() {
        // Codes 0 to 6 map to levels 1 to 7. Any other code, including negatives, falls to 0,
        // which the return turns into 1. So code 3 gives level 4 and code 9 gives level 1.
        int code = this.levelCode;
        int level;
        switch(code) {
            case 0: level = 1; break;
            case 1: level = 2; break;
            case 2: level = 3; break;
            case 3: level = 4; break;
            case 4: level = 5; break;
            case 5: level = 6; break;
            case 6: level = 7; break;
            default: level = 0; break;
        }
        return level == 0 ? 1 : level;
    }
}
