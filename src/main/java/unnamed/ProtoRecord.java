/*
 * Message type with nine private fields and a shared default instance, which is registered with
 * Delegate when the class loads. dynamicMethod maps its argument through
 * ProtoMethodSwitch.indices[i - 1] and, by case, returns a new instance, a builder on the default,
 * message info, the default itself, a lazily made parser, the byte 1 or null. Any other index hits
 * ArgChecker.unreachable.
 */
package unnamed;

public final class ProtoRecord extends Delegate 
{
	private static final ProtoRecord DEFAULT_INSTANCE;
    /**
     * volatile, so the double-checked creation in case 5 publishes a fully built parser, and at
     * most one parser is created.
     */
    private static volatile ProtoParser PARSER;
    private int bitField0;
    private String name = "";
    private String source = "";
    private long startTime;
    private long endTime;
    private boolean active;
    private long duration;
    private int count;
    private boolean enabled;
    
    @Override
    public final Object dynamicMethod(final int i) {
        // i starts at 1; a value outside the table throws ArrayIndexOutOfBoundsException.
        switch (ProtoMethodSwitch.indices[i - 1]) {
            default: {
                ArgChecker.unreachable();
                return null;
            }
            case 7: {
                return null;
            }
            case 6: {
                return (byte)1;
            }
            case 5: {
                ProtoParser protoParser;
                if ((protoParser = ProtoRecord.PARSER) == null) {
                    synchronized (ProtoRecord.class) {
                        if ((protoParser = ProtoRecord.PARSER) == null) {
                            ProtoRecord.PARSER = (protoParser = new ProtoParserImpl());
                        }
                    }
                }
                return protoParser;
            }
            case 4: {
                return ProtoRecord.DEFAULT_INSTANCE;
            }
            case 3: {
                return new RawMessageInfo(ProtoRecord.DEFAULT_INSTANCE,
                        "",
                        new Object[] { "", "", "", "", FieldTable.getVerifier(), "", "", "", "", "" });
            }
            case 2: {
                return new ProtoBuilder(ProtoRecord.DEFAULT_INSTANCE);
            }
            case 1: {
                return new ProtoRecord();
            }
        }
    }
    
    static {
        DEFAULT_INSTANCE = new ProtoRecord();
        Delegate.registerDefaultInstance(ProtoRecord.class, ProtoRecord.DEFAULT_INSTANCE);
    }
}
