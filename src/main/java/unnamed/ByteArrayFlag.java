/*
 * Decodes a Base64 string into a ProtoMessage3 and keeps the last input string and its parsed
 * result under a lock, so repeated calls with the same string skip decoding. On a decode or parse
 * failure it logs the flag name with the raw value and returns null.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;

public final class ByteArrayFlag extends FlagBase {
    public final Object lock = new Object();
    public ProtoMessage3 cachedValue;
    public String lastEncodedValue;
    public ByteArrayFlag(FlagContext flagContext, String str, ProtoMessage3 protoMessage3) {
        super(flagContext, str, protoMessage3);
    }

    @Override
    public final Object parseValue(String str) {

        try {
            ProtoMessage3 protoMessage3;
            synchronized (this.lock) {
                // lastEncodedValue starts null, so the first call always decodes; later calls
                // decode only when the string differs from the previous one.
                if (!str.equals(this.lastEncodedValue)) {
                    protoMessage3 = ProtoMessage3.parseFrom(Base64.decode(str, 3));
                    this.lastEncodedValue = str;
                    this.cachedValue = protoMessage3;
                }
                // Both the cache hit and the fresh parse are returned through cachedValue.
                protoMessage3 = this.cachedValue;
            }
            return protoMessage3;
        } catch (IOException | IllegalArgumentException e) {
            String str2 = this.name;
            String valueOf = String.valueOf(str2);
            Log.e("PhenotypeFlag", new StringBuilder((valueOf.length() + 27) + String.valueOf(str).length())
                    .append("Invalid byte[] value for ").append(str2).append(": ").append(str).toString());
            return null;
        }
    }
}
