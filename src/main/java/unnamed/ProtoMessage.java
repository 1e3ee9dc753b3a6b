/*
 * Message type with fields for a header, timestamp, payload, extras, name and label, plus a
 * presence bit field. All generic operations go through dynamicMethod, which returns a new
 * instance, a builder-like adapter, schema info, the shared default instance or a lazily created
 * parser, depending on the operation code. The default instance is registered with Delegate when
 * the class loads.
 */
package unnamed;

public final class ProtoMessage extends Delegate {
    private static volatile MessageParser PARSER;
    private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
    private int bitField0_;
    private ClientInfo header_;
    private long timestamp_;
    private PayloadMessage payload_;
    private ExtrasMessage extras_;
    private String name_ = "";
    private String label_ = "";

    static {
        // Registration runs once at class load, before any dynamicMethod call can hand out
        // DEFAULT_INSTANCE.
        Delegate.registerDefault(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // i is 1-based: operation 1 reads ORDINALS[0]. Any mapped case outside 1 to 7 ends in
        // ThrowHelpers.failUnsupported.
        switch (ProtoMethodMapping.ORDINALS[i - 1]) {
            case 1:
                return new ProtoMessage();
            case 2:
                return new ExecutorAdapter(DEFAULT_INSTANCE);
            case 3:
                Object[] fieldInfo = {"", "", "", "", "", "", ""};
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "", fieldInfo);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                // Double-checked locking on the volatile PARSER. Concurrent first calls create
                // only one DefaultMessageParser, and later calls return it without taking the
                // lock.
                MessageParser parser = PARSER;
                if (parser == null) {
                    synchronized (ProtoMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultMessageParser();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                ThrowHelpers.failUnsupported();
                return null;
        }
    }
}
