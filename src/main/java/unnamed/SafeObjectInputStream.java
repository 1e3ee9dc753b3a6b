/*
 * Reads serialized objects like a plain ObjectInputStream, except that readClassDescriptor swaps
 * two stored class names for the local AccessTokenAppIdPairProxy and AppEventProxy descriptors.
 * Every other descriptor passes through unchanged.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import kotlin.jvm.internal.Intrinsics;

public final class SafeObjectInputStream extends ObjectInputStream
{
    @Override
    public final ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass objectStreamClass;
        final ObjectStreamClass objectStreamClass2 = objectStreamClass = super.readClassDescriptor();
        // Names must match exactly, including the nested part after each '$'. The stream's fields
        // are then read by the local class's layout.
        if (Intrinsics.areEqual(objectStreamClass2.getName(), "com.facebook.appevents.AppEventsLogger$AccessTokenAppIdPair$SerializationProxyV1")) {
            objectStreamClass = ObjectStreamClass.lookup(AccessTokenAppIdPairProxy.class);
        }
        else {
            objectStreamClass = objectStreamClass2;
            if (Intrinsics.areEqual(objectStreamClass2.getName(), "com.facebook.appevents.AppEventsLogger$AppEvent$SerializationProxyV2")) {
                objectStreamClass = ObjectStreamClass.lookup(AppEventProxy.class);
            }
        }
        return objectStreamClass;
    }
    
    public SafeObjectInputStream(final InputStream in) throws IOException {
        super(in);
    }
}
