/*
 * Protobuf-lite message with no fields and no schema entries; its single DEFAULT_INSTANCE is
 * registered with GeneratedMessageLite when the class loads.
 */
package unnamed;

public final class ProtoMessage6 extends GeneratedMessageLite {
    private static final ProtoMessage6 DEFAULT_INSTANCE;
    private ProtoList unknownFields = ObjectArrayList.EMPTY_LIST;

    static {
        ProtoMessage6 protoMessage6 = new ProtoMessage6();
        DEFAULT_INSTANCE = protoMessage6;
        GeneratedMessageLite.registerDefaultInstance(ProtoMessage6.class, protoMessage6);
    }

    @Override
    public final Object o(int method) {
        // Dispatches on method minus one: 1 gives byte 1, 3 the empty schema info, 4 a new
        // instance, 5 a ProtoDefaultWrapper, 6 the default instance; 2 and any other code throw
        // NullPointerException.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[] {
                    ""
                });
            case 3:
                return new ProtoMessage6();
            case 4:
                return new ProtoDefaultWrapper(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                throw null;
        }
    }
}
