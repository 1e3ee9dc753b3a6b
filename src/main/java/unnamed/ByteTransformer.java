/*
 * Turns the slice of input starting at offset and spanning length into a byte array.
 */
package unnamed;

public interface ByteTransformer {
    byte[] transform(byte[] input, int offset, int length);
}
