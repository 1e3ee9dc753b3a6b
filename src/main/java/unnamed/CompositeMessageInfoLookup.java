/*
 * Resolves message info for a class by asking an ordered array of lookups. The first lookup that
 * reports support answers the request. If none does, an exception is thrown.
 */
package unnamed;

public final class CompositeMessageInfoLookup implements MessageInfoLookup {
    public MessageInfoLookup[] factories;

    @Override
    public final MessageInfo getProvider(Class clazz) {
        // Order matters: an earlier factory wins even if a later one also supports the class.
        for (MessageInfoLookup factory : this.factories) {
            if (factory.hasProvider(clazz)) {
                return factory.getProvider(clazz);
            }
        }
        String valueOf = String.valueOf(clazz.getName());
        // With an empty factories array, every call reaches this line and throws.
        throw new UnsupportedOperationException(valueOf.length() != 0 ? "No factory is available for message type: ".concat(valueOf) : new String("No factory is available for message type: "));
    }

    @Override
    public final boolean hasProvider(Class clazz) {
        for (MessageInfoLookup factory : this.factories) {
            if (factory.hasProvider(clazz)) {
                return true;
            }
        }
        return false;
    }
}
