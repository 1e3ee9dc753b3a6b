/*
 * Singleton encoder that writes a thread entry's name, importance and frames into an encoding
 * context, under three field descriptors created once in the static initializer.
 */
package unnamed;

import java.io.IOException;

public final class StackEntryEncoder implements Encoder {

    public static final StackEntryEncoder INSTANCE;
    public static final FieldDescriptor nameKey;
    public static final FieldDescriptor importanceKey;
    public static final FieldDescriptor framesKey;

    static {
        StackEntryEncoder encoder = new StackEntryEncoder();
        INSTANCE = encoder;

        nameKey = FieldDescriptor.of("name");
        importanceKey = FieldDescriptor.of("importance");
        framesKey = FieldDescriptor.of("frames");
    }

    @Override
    public final void encode(Object event, Object payload) throws IOException {
        // The event must be a ThreadDataImpl, or the casts below throw ClassCastException.
        // Importance is written through addInt as a plain int.
        ThreadData data = (ThreadData) event;
        EncodingContext context = (EncodingContext) payload;

        String name = ((ThreadDataImpl) data).name;
        context.add(nameKey, name);

        int importance = ((ThreadDataImpl) data).importance;
        context.addInt(importanceKey, importance);

        context.add(framesKey, ((ThreadDataImpl) data).frames);
    }
}
