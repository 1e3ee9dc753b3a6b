/*
 * Wraps a compiled regex so it can be serialized: writing substitutes a SerializedPattern carrying
 * the source text and flags, and reading this class directly is refused, so instances come back
 * only through that proxy. It also offers whole-input matching and removal of every match.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Pattern;

public final class SerializablePattern implements Serializable {
    public final Pattern pattern;

    public SerializablePattern(String str) {
        Pattern compile = Pattern.compile(str);
        this.pattern = compile;
    }

    private final void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization is supported via proxy only");
    }

    private final Object writeReplace() {
        Pattern pattern2 = this.pattern;
        // Flags travel with the source text, so options such as CASE_INSENSITIVE stay in the
        // stream.
        return new SerializedPattern(Objects.requireNonNull(pattern2.pattern()), pattern2.flags());
    }

    public final boolean matches2(CharSequence charSequence) {
        // The whole input must match, e.g. a+ matches aaa but not aab.
        return this.pattern.matcher(charSequence).matches();
    }

    public final String stripMatches(String str) {
        // Removes every match, e.g. \d applied to a1b2 gives ab.
        String replaceAll = this.pattern.matcher(str).replaceAll("");
        return replaceAll;
    }

    @Override
    public final String toString() {
        String pattern2 = this.pattern.toString();
        return pattern2;
    }

    public SerializablePattern(Pattern pattern) {
        this.pattern = pattern;
    }
}
