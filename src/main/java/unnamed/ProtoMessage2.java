/*
 * Protobuf-lite message holding an id, a name, an info message and three boolean flags, with one
 * default instance built and registered when the class loads. bitField0 records which optional
 * fields are set: bit 1 for id, bit 2 for name, bit 32 for info.
 */
package unnamed;

public final class ProtoMessage2 extends GeneratedMessageLite {
    private static final ProtoMessage2 DEFAULT_INSTANCE;
    private boolean active;
    private int bitField0;
    private boolean enabled;
    private int id;
    private InfoMessage info;
    private String name = "";
    private boolean verified;

    static {
        // newBuilder and dispatch both read DEFAULT_INSTANCE, so it must be assigned here before
        // either is used.
        ProtoMessage2 defaultInstance = new ProtoMessage2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ProtoMessage2.class, defaultInstance);
    }

    public static ProtoMessage2Builder newBuilder() {
        return (ProtoMessage2Builder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dispatch(int i) {
        // Codes are 1-based: 1 returns byte 1, 3 the schema info, 4 a new empty message, 5 a
        // builder on the default instance and 6 the default instance; any other code throws
        // NullPointerException.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", ""});
            case 3:
                return new ProtoMessage2();
            case 4:
                return new ProtoMessage2Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }

    public final InfoMessage getInfo() {
        InfoMessage info = this.info;
        // An unset info reads as InfoMessage's default instance, not null; hasInfo tells the two
        // apart.
        return info == null ? InfoMessage.getDefaultInstance() : info;
    }

    public final String getName() {
        return this.name;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean hasId() {
        return (this.bitField0 & 1) != 0;
    }

    public final boolean hasInfo() {
        return (this.bitField0 & 32) != 0;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isVerified() {
        return this.verified;
    }

    public final void setName(String str) {
        this.bitField0 |= 2;
        this.name = str;
    }
}
