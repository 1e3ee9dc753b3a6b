/*
 * Lite protocol message with a config field and an enabled flag, plus a bit field; its static
 * block creates and registers a single default instance. dynamicMethod answers the runtime by
 * number: byte 1 for 1, a schema for 3, a new instance for 4, a builder for 5 and the default
 * instance for 6. Any other number, including 2, gives null.
 */
package unnamed;

public final class SettingsMessage2 extends LiteMessage implements LiteMessageView {
    private static final SettingsMessage2 DEFAULT_INSTANCE;
    private int bitField;
    private SettingsConfig config_;
    private boolean enabled_;

    static {
        SettingsMessage2 settingsMessage2 = new SettingsMessage2();
        DEFAULT_INSTANCE = settingsMessage2;
        LiteMessage.registerDefaultInstance(SettingsMessage2.class, settingsMessage2);
    }

    @Override
    public final Object dynamicMethod(int method, LiteMessage other) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageSchema(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new SettingsMessage2();
            case 4:
                return new LiteBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
