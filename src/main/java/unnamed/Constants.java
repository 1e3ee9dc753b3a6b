package unnamed;

/**
 * Holds the default encoder, assigned only after EncoderSetup is initialized.
 */
public abstract class Constants
{
    public static final EncoderBase DEFAULT_ENCODER;
    
    static {
        // Reading the field makes sure its class is initialized first
        final EncoderConfig config = EncoderSetup.config;
        DEFAULT_ENCODER = DefaultEncoder.INSTANCE;
    }
}
