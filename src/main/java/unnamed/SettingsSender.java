package unnamed;

/**
 * Sender that writes settings values into its wrapped message.
 */
public final class SettingsSender extends BaseSender {
    /**
     * Constructs a SettingsSender for the given message.
     * @param message The message to wrap.
     */
    public SettingsSender(j19 message) {
        super(message);
    }

    /**
     * Sets the URL on the message.
     * @param url The URL to set.
     */
    public final void setUrl(String url) {
        // Each setter calls ensureMutable before touching the message, so the check always
        // precedes the write; the wrapped message must be a SettingsService or the cast throws.
        ensureMutable();
        ((SettingsService) message).setUrl(url);
    }

    /**
     * Sets the title on the message.
     * @param title The title to set.
     */
    public final void setTitle(String title) {
        ensureMutable();
        ((SettingsService) message).setTitle(title);
    }

    /**
     * Sets the timeout value on the message.
     * @param timeout The timeout value to set.
     */
    public final void setTimeout(long timeout) {
        ensureMutable();
        ((SettingsService) message).setTimeout(timeout);
    }
}
