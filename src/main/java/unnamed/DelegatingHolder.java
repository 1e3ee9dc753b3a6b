/*
 * Returns as its label the name of the inherited source, which must be a MessageSender.
 */
package unnamed;

public final class DelegatingHolder extends BaseSender {
    public DelegatingHolder(SenderHost senderHost) {
        super(senderHost);
    }

    public final String getLabel() {
        return ((MessageSender) this.source).getName();
    }
}
