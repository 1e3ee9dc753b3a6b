/*
 * A message class with two int fields, level and status, whose presence is recorded in bitField0,
 * and a one-of slot holding a text, image or color value. The static setters write fields directly
 * and set a presence bit, or set valueCase for the one-of slot. dispatch answers runtime requests
 * by number. newBuilder builds from the shared default instance.
 */
package unnamed;

public final class SettingsMessage3 extends ProtoBase
{
    private static final SettingsMessage3 defaultInstance;
    private int bitField0;
    private int level;
    private Object oneofValue;
    private int status;
    private int valueCase;
    
    static {
        // The default instance is created and registered once. newBuilder and dispatch both reuse
        // it.
        ProtoBase.registerDefaultInstance(SettingsMessage3.class, defaultInstance = new SettingsMessage3());
    }
    
    public SettingsMessage3() {
        this.valueCase = 0;
    }
    
    public static void setLevel(final SettingsMessage3 message3, final int level) {
        // The level is stored minus one: setLevel(m, 3) stores 2 and sets presence bit 0x1.
        message3.level = level - 1;
        message3.bitField0 |= 0x1;
    }
    
    public static SettingsBuilder newBuilder() {
        return (SettingsBuilder)SettingsMessage3.defaultInstance.createBuilder();
    }
    
    public static void setStatus(final SettingsMessage3 message3, final SettingsStatus status) {
        // The enum's number is stored, not the enum itself, and bit 0x2 marks status as set.
        message3.status = status.getNumber();
        message3.bitField0 |= 0x2;
    }
    
    public static void setTextValue(final SettingsMessage3 message3, final TextValue oneofValue) {
        message3.oneofValue = oneofValue;
        // valueCase 2 is text, 3 is image and 4 is color. Each setter overwrites any earlier
        // one-of value.
        message3.valueCase = 2;
    }
    
    public static void setColorValue(final SettingsMessage3 message3, final ColorValue oneofValue) {
        message3.oneofValue = oneofValue;
        message3.valueCase = 4;
    }
    
    public static void setImageValue(final SettingsMessage3 message3, final ImageValue oneofValue) {
        message3.oneofValue = oneofValue;
        message3.valueCase = 3;
    }
    
    @Override
    public final Object dispatch(final int n) {
        // The code is shifted down by one: n = 6 returns the default instance, 5 a builder, 4 a
        // new message, 3 the schema, and 1 the byte 1. Any other n, including 2, throws a
        // NullPointerException through throw null.
        switch (n - 1) {
            default: {
                throw null;
            }
            case 5: {
                return SettingsMessage3.defaultInstance;
            }
            case 4: {
                return new SettingsBuilder(SettingsMessage3.defaultInstance);
            }
            case 3: {
                return new SettingsMessage3();
            }
            case 2: {
                return new MessageSchemaInfo(SettingsMessage3.defaultInstance, "", new Object[] { "", "", "", "", EnumVerifiers.LEVEL_VERIFIER, TextValue.class, ImageValue.class, ColorValue.class, "", EnumVerifiers.STATUS_VERIFIER });
            }
            case 0: {
                return (byte) 1;
            }
        }
    }
    
    public final ColorValue getColorValue() {
        if (this.valueCase == 4) {
            return (ColorValue)this.oneofValue;
        }
        // If the one-of slot holds another case or nothing, the shared ColorValue default is
        // returned instead of null.
        return ColorValue.getDefaultInstance();
    }
}
