/*
 * A concrete builder that passes its message to MessageBuilderBase and adds nothing else.
 */
package unnamed;

public final class MessageBuilder extends MessageBuilderBase implements BuilderContract {
    public MessageBuilder(MessageBase message) {
        super(message);
    }
}
