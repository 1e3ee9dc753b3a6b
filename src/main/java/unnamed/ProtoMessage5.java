/*
 * Describes a lite message type whose shared default instance is created and registered when the
 * class loads. newMessage answers requests by their integer code. These return a byte marker, the
 * schema info, a new empty instance, a builder bound to the default, or the default itself.
 */
package unnamed;

public final class ProtoMessage5 extends LiteMessage implements LiteMessageView {
    private static final ProtoMessage5 DEFAULT_INSTANCE;

    static {
        // The default is registered before any other code can ask for it through newMessage.
        ProtoMessage5 defaultInstance = new ProtoMessage5();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessage.registerDefault(ProtoMessage5.class, defaultInstance);
    }

    private int count;
    private int hash;
    private String name = "";
    private int version;

    @Override
    public final Object newMessage(int methodToInvoke, LiteMessage arg) {
        // Shifted by one, so code 1 returns the byte 1, code 3 the schema info, code 4 a new
        // instance, code 5 a builder, and code 6 the shared default. Code 2 and any unknown code
        // return null.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new SchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", FieldVerifiers.DEFAULT, ""});
            case 3:
                return new ProtoMessage5();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
