/*
 * Defines a message type with one shared default instance that is registered with dv7 once, when
 * the class initialises. Method m answers requests by number: 1 returns byte 1, 3 a u38 built from
 * the default instance and a schema array, 4 a fresh empty message, 5 a builder tied to the
 * default, 6 the default itself, and 2 or any other number null.
 */
package unnamed;

public final class SettingsMessage extends dv7 implements g28 {
    private static final SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();
    private int bitField0;
    private int bitField1;
    private HeaderMessage header;
    private LimitsMessage limits;
    private BillingMessage billing;
    private SessionMessage session;
    private AccountMessage account;
    private ProfileMessage profile;
    private MediaMessage media;
    private StorageMessage storage;
    private PreferencesMessage preferences;
    private ItemListMessage albums;
    private ItemListMessage trash;
    private ItemListMessage sharing;
    private DeviceMessage device;
    private NetworkMessage network;
    private ExtrasMessage extras;
    private boolean enabled;
    private boolean verified;
    private int memoizedSize = -1;

    public SettingsMessage() {
    }

    static {
        // Static initialisers run in textual order, so DEFAULT_INSTANCE is already assigned here;
        // swapping the two would register null.
        dv7.h(SettingsMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object m(int method, dv7 message) {
        // Subtracting one maps request numbers 1 to 6 onto cases 0 to 5; example: method 5 becomes
        // case 4 and yields a builder.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new u38(
                        DEFAULT_INSTANCE,
                        "",
                        new Object[]{"", "",
                                SettingsEnumVerifier.INSTANCE,
                                "", "", "", "", "", "", "", "", "", "",
                                "", "", "", "", "", "", "", ""});
            case 3:
                return new SettingsMessage();
            case 4:
                return new SettingsMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
