/*
 * Builder that, in mode 0, treats its message as an extendable message and keeps the extension set
 * in step with the message's mutability; any other mode defers entirely to the base builder.
 * Building freezes the extensions before the base build. Copy-on-write gives each copy a cloned
 * extension set instead of the one it shared with the original.
 */
package unnamed;

public final class CloneOnWriteWrapper extends MessageBuilder implements BuilderContract {
    public final int mode;

    public CloneOnWriteWrapper(int mode, LiteMessage message) {
        super(message);
        this.mode = mode;
    }

    @Override
    public LiteMessage buildPartial() {
        int modeValue = this.mode;
        switch (modeValue) {
            case 0:
                // An already immutable message is returned as is, with no second build.
                if (!((ExtendableMessage) this.instance).isMutable()) {
                    return (ExtendableMessage) this.instance;
                }
                ((ExtendableMessage) this.instance).extensions.makeImmutable();
                return (ExtendableMessage) super.buildPartial();
            default:
                return super.buildPartial();
        }
    }

    @Override
    public MessageResult buildPartialMessage() {
        int modeValue = this.mode;
        switch (modeValue) {
            case 0:
                if (!((ExtendableMessage) this.instance).isMutable()) {
                    return (ExtendableMessage) this.instance;
                }
                ((ExtendableMessage) this.instance).extensions.makeImmutable();
                // Mode 0 takes the same path as buildPartial, so both methods yield the same
                // message in that mode.
                return (ExtendableMessage) super.buildPartial();
            default:
                return super.buildPartialMessage();
        }
    }

    @Override
    public void copyOnWrite() {
        int modeValue = this.mode;
        switch (modeValue) {
            case 0:
                super.copyOnWrite();
                LiteMessage message = this.instance;
                // Give the copy its own extension set unless it still shares the default one
                if (((ExtendableMessage) message).extensions != ExtensionSet.DEFAULT) {
                    ExtendableMessage extendableMessage = (ExtendableMessage) message;
                    extendableMessage.extensions = extendableMessage.extensions.clone();
                }
                break;
            default:
                super.copyOnWrite();
                break;
        }
    }
}
