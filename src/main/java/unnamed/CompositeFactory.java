/*
 * Resolves message-type info by asking an ordered array of factories and delegating to the first
 * one that supports the class, so earlier entries win. The factories array must be assigned before
 * either method is called.
 */
package unnamed;

public final class CompositeFactory implements MessageTypeFactory {
    public MessageTypeFactory[] factories;

    @Override
    public final MessageTypeInfo infoFor(Class clazz) {
        for (MessageTypeFactory factory : this.factories) {
            if (!factory.isSupported(clazz)) continue;
            return factory.infoFor(clazz);
        }
        String string = clazz.getName();
        // This point is reached only when no factory accepts the class, and the message names that
        // class.
        throw new UnsupportedOperationException(string.length() != 0 ? "No factory is available for message type: ".concat(string) : new String("No factory is available for message type: "));
    }

    @Override
    public final boolean isSupported(Class clazz) {
        for (MessageTypeFactory factory : this.factories) {
            if (!factory.isSupported(clazz)) continue;
            return true;
        }
        return false;
    }
}
