/*
 * Lite protocol-buffer message with a repeated items list of SettingsItem, an optional config and
 * a bit field. It registers its default instance with GeneratedMessageLite while the class loads.
 */
package unnamed;

import java.util.List;

public final class SettingsMessage4 extends GeneratedMessageLite {

    private static final SettingsMessage4 DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new SettingsMessage4();
        GeneratedMessageLite.m(SettingsMessage4.class, DEFAULT_INSTANCE);
    }

    private ProtoList items;
    private SettingsConfig config;
    private int bitField;

    public SettingsMessage4() {
        // items starts as the shared ObjectArrayList.EMPTY_LIST.
        items = ObjectArrayList.EMPTY_LIST;
    }

    @Override
    public final Object o(int i) {
        // The argument is shifted down by one. 1 returns byte 1, 3 the schema info, 4 a new
        // message, 5 a wrapper around the default and 6 the default itself; 2 and every other
        // value throw.
        switch (i - 1) {
            case 0: {
                byte value = (byte) 1;
                return value;
            }
            case 2: {
                Object[] objs = new Object[]{"", "", SettingsItem.class, ""};
                SettingsMessage4 msg = DEFAULT_INSTANCE;
                return new MessageSchemaInfo(msg, "", objs);
            }
            case 3: {
                return new SettingsMessage4();
            }
            case 4: {
                return new ProtoDefaultWrapper(DEFAULT_INSTANCE);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            default:
                throw null;
        }
    }

    public final List getItemsList() {
        return items;
    }

    public final SettingsConfig getConfig() {
        SettingsConfig config = this.config;
        // Never returns null: an unset config yields SettingsConfig.defaultInstance().
        return config == null ? SettingsConfig.defaultInstance() : config;
    }
}
