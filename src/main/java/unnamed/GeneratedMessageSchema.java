/*
 * A message schema for generated messages that compares and hashes messages by their unknown field
 * sets alone and creates new messages from a stored default instance. newInstance copies the
 * default directly when it is a GeneratedMessage and otherwise builds a partial message from the
 * default's builder. Merging between messages is handed to MessageHelper together with the
 * schema's helper.
 */
package unnamed;

public final class GeneratedMessageSchema implements MessageSchema {
    public final SchemaHelper helper;
    public final MessageLite defaultInstance;

    public GeneratedMessageSchema(SchemaHelper helper, SchemaDescriptor descriptor, MessageLite defaultInstance) {
        this.helper = helper;
        this.defaultInstance = defaultInstance;
    }

    @Override
    public void makeImmutable(Object message) {
        this.helper.getClass();
        UnknownFieldSet unknownFields = ((GeneratedMessage) message).unknownFields;
        // Marks the message's unknown field set as no longer mutable.
        if (unknownFields.mutable) {
            unknownFields.mutable = false;
        }
        throw ConfigRegistry.createException(message);
    }

    @Override
    public boolean equalsMessage(GeneratedMessage message, GeneratedMessage other) {
        this.helper.getClass();
        // Two messages count as equal exactly when their unknown field sets are equal. hashMessage
        // hashes that same set, so equal messages hash alike.
        if (!message.unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public Object newInstance() {
        MessageLite defaultInstance = this.defaultInstance;
        if (defaultInstance instanceof GeneratedMessage) {
            return ((GeneratedMessage) defaultInstance).copy();
        }
        return defaultInstance.newBuilderForType().buildPartial();
    }

    @Override
    public int hashMessage(GeneratedMessage message) {
        this.helper.getClass();
        return message.unknownFields.hashCode();
    }

    @Override
    public void mergeInto(Object message, Object target) {
        MessageHelper.mergeInto(this.helper, message, target);
    }

    @Override
    public void mergeFrom(Object message, byte[] data, int offset, int limit, FrameOptions options) {
        GeneratedMessage generatedMessage = (GeneratedMessage) message;
        UnknownFieldSet unknownFieldSet = generatedMessage.unknownFields;
        UnknownFieldSet unknownFieldSet2 = UnknownFieldSet.EMPTY;
        // A message that still holds the shared EMPTY unknown field set gets its own set from
        // UnknownFieldSet.create().
        if (unknownFieldSet == unknownFieldSet2) {
            generatedMessage.unknownFields = UnknownFieldSet.create();
        }
        throw ConfigRegistry.createException(message);
    }

    @Override
    public boolean isInitialized(Object message) {
        throw ConfigRegistry.createException(message);
    }
}
