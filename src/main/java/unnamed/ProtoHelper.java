/*
 * Shared protobuf helpers: a UTF-8 charset, an empty byte array, a long hash, and a merge of two
 * messages of the same type.
 */
package unnamed;

import com.google.android.gms.internal.vision.zzjk;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class ProtoHelper {

    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final byte[] EMPTY_BYTES;

    static {
        // EMPTY_BYTES is a zero-length array; the results of the other charset lookup and the
        // buffer wrap are not kept.
        byte[] data = {};
        EMPTY_BYTES = data;
        Charset.forName("ISO-8859-1");
        ByteBuffer.wrap(data);
        int length = EMPTY_BYTES.length;
        if (length < 0) {
            try {
                throw zzjk.b();
            } catch (zzjk e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (length > 2147483647) {
            try {
                throw zzjk.a();
            } catch (zzjk e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public static int hashLong(long n) {
        // Folds the high 32 bits into the low ones, so 1L << 32 hashes to 1 and 5 hashes to 5.
        return (int)(n ^ n >>> 32);
    }

    public static Message mergeFrom2(Object objA, Object objB) {
        Message msgA = (Message)objA;
        // Gets a builder from message A through dynamicMethod(5) and copies A into it before B is
        // merged on top.
        DelegatingBase builder = (DelegatingBase)msgA.dynamicMethod(5);
        builder.mergeFrom(msgA);
        Delegate msgB = (Delegate)objB;
        // B is merged only when it is an instance of the builder's message class; otherwise the
        // mismatch is logged and null is returned.
        if (builder.instance.getClass().isInstance(msgB)) {
            builder.mergeFrom((Message) msgB);
            return builder.build();
        } else {
            ThrowHelpers.logMessage("mergeFrom(MessageLite) can only merge messages of the same type.");
            return null;
        }
    }

}
