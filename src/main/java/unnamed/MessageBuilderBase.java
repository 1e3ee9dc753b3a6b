package unnamed;

import androidx.datastore.preferences.protobuf.UninitializedMessageException;
import androidx.datastore.preferences.protobuf.e;

/**
 * Builder over protobuf-lite messages that keeps the default message and a working instance. build
 * runs buildPartial and rejects a result that e.f reports as not initialized. buildPartial
 * finalizes the working instance through its schema. ensureMutable replaces the working instance
 * with a fresh merged copy, and clone gives a new builder the finalized instance.
 */
public abstract class MessageBuilderBase implements Cloneable {
    public final e defaultInstance;
    public e instance;

    public MessageBuilderBase(e defaultInstance) {
        this.defaultInstance = defaultInstance;
        // The constructor refuses a default instance for which g() is true; otherwise the working
        // instance starts as i() of the default.
        if (defaultInstance.g()) {
            ThrowHelpers.fail("Default instance must be immutable.");
            throw null;
        }
        this.instance = defaultInstance.i();
    }

    public final e build() {
        e built = buildPartial();
        boolean initialized = e.f(built, true);
        if (!initialized) {
            throw new UninitializedMessageException();
        }
        return built;
    }

    public final e buildPartial() {
        // When g() is false, the working instance is returned as it stands, without the schema
        // step.
        if (!this.instance.g()) {
            return this.instance;
        }
        e message = this.instance;
        message.getClass();
        SchemaCache schemas = SchemaCache.INSTANCE;
        schemas.getClass();
        // Runs makeImmutable from the schema cached for the message's class, then calls h() on the
        // message.
        schemas.schemaFor(message.getClass()).makeImmutable(message);
        message.h();
        return this.instance;
    }

    public final void ensureMutable() {
        if (this.instance.g()) {
            return;
        }
        // The copy starts from i() of the default instance, takes the old instance's fields
        // through mergeFrom, and becomes the new working instance.
        e copy = this.defaultInstance.i();
        e message = this.instance;
        SchemaCache schemas = SchemaCache.INSTANCE;
        schemas.getClass();
        schemas.schemaFor(copy.getClass()).mergeFrom(copy, message);
        this.instance = copy;
    }

    public final Object clone() {
        e message = this.defaultInstance;
        message.getClass();
        MessageBuilder messageBuilder = (MessageBuilder) message.c(MessageMethod.NEW_BUILDER);
        // After this the original builder and the clone refer to the same working instance object
        // until either one replaces it.
        messageBuilder.instance = buildPartial();
        return messageBuilder;
    }
}
