package unnamed;

public final class MetricPayloadProtoRegistrar implements Encoder {
    public static final MetricPayloadProtoRegistrar INSTANCE = new MetricPayloadProtoRegistrar();

    static {
        ConfigRegistry.register(ConfigRegistry.signedConfigFor(MetricPayload.class, new SignedEncoderConfig(1, NumericSignMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.signedConfigFor(MetricPayload.class, new SignedEncoderConfig(2, NumericSignMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.signedConfigFor(MetricPayload.class, new SignedEncoderConfig(3, NumericSignMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.signedConfigFor(MetricPayload.class, new SignedEncoderConfig(4, NumericSignMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.signedConfigFor(MetricPayload.class, new SignedEncoderConfig(5, NumericSignMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.signedConfigFor(MetricPayload.class, new SignedEncoderConfig(6, NumericSignMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.signedConfigFor(MetricPayload.class, new SignedEncoderConfig(7, NumericSignMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object output) {
        // A null value ends in a NullPointerException from throw null. Any other value raises
        // ClassCastException.
        if (value == null) {
            EncoderContext context = (EncoderContext) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
