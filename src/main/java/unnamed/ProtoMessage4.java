/*
 * A lite message type whose one shared default instance is registered with LiteMessage when the
 * class loads; dispatch answers requests by numeric variant.
 */
package unnamed;

public final class ProtoMessage4 extends LiteMessage implements MessageMarker {
    private static final ProtoMessage4 DEFAULT_INSTANCE;
    private int zzd;
    private NestedMessage zzf;
    private ProtoList zze = EmptyProtoList.EMPTY;
    private LinkedMessage zzg;

    static {
        ProtoMessage4 defaultInstance = new ProtoMessage4();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessage.registerDefault(ProtoMessage4.class, defaultInstance);
    }

    @Override
    public final Object dispatch(int variant, LiteMessage message) {
        // Variant is 1-based: 1 gives byte 1, 3 a FieldLayout, 4 a new message, 5 a builder, 6 the
        // default instance; 2 or unknown gives null.
        switch (variant - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new FieldLayout(DEFAULT_INSTANCE, "", new Object[]{"", "", SettingsMessage.class, "", ""});
            case 3:
                return new ProtoMessage4();
            case 4:
                return new ProtoMessage4Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
