/*
 * Holds one Decoder in a public final field that only the constructor sets.
 */
package unnamed;

public final class DecodeHolder {
    public final Decoder delegate;

    public DecodeHolder(Decoder delegate) {
        this.delegate = delegate;
    }
}
