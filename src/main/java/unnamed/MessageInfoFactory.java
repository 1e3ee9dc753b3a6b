/*
 * Gives protobuf-lite message info. An instance with type 0, such as DEFAULT_INSTANCE, supports
 * GeneratedMessageLite subclasses and gets their MessageInfo by calling dynamicMethod with
 * BUILD_MESSAGE_INFO on the class's default instance. An instance with any other type supports
 * nothing and throws if asked for info. Callers should check isSupported before calling
 * messageInfoFor.
 */
package unnamed;

import androidx.datastore.preferences.protobuf.GeneratedMessageLite;

public final class MessageInfoFactory implements MessageInfoFactoryContract {
    public static final MessageInfoFactory DEFAULT_INSTANCE = new MessageInfoFactory(0);
    public final int type;

    public MessageInfoFactory(int type) {
        this.type = type;
    }

    @Override
    public final MessageInfo messageInfoFor(Class messageType) {
        switch (this.type) {
            case 0:
                MessageInfo info = null;

                if (GeneratedMessageLite.class.isAssignableFrom(messageType)) {
                    try {
                        // If the default instance's dynamicMethod call fails, the exception is
                        // handed to ErrorReporter, and info stays null for the return below.
                        info = (MessageInfo) GeneratedMessageLite.getDefaultInstance(messageType.asSubclass(GeneratedMessageLite.class)).dynamicMethod(MethodToInvoke.BUILD_MESSAGE_INFO);
                    } catch (Exception e) {
                        ErrorReporter.report("Unable to get message info for ".concat(messageType.getName()), e);
                    }
                } else {
                    // Classes outside GeneratedMessageLite go to ThrowHelpers.error. If that
                    // returns, null is returned.
                    ThrowHelpers.error("Unsupported message type: ".concat(messageType.getName()));
                }

                return info;
            default:
                // Non-zero types are never supported, so reaching this point means isSupported was
                // not consulted.
                throw new IllegalStateException("This should never be called.");
        }
    }

    @Override
    public final boolean isSupported(Class messageType) {
        switch (this.type) {
            case 0:
                return GeneratedMessageLite.class.isAssignableFrom(messageType);
            default:
                return false;
        }
    }
}
