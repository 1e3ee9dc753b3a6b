/*
 * Sink that keeps nothing: it ignores format updates and sample metadata and passes buffered data
 * to om4.G with its length. Input read by c lands in a reusable 4096-byte scratch buffer that each
 * call overwrites.
 */
package unnamed;

import java.io.EOFException;

public final class InputStreamSource implements zg6 {
    public final byte[] buffer = new byte[4096];

    @Override
    public void d(zh2 format) {
    }

    @Override
    public void b(om4 data, int length, int flags) {
        data.G(length);
    }

    @Override
    public void a(long timestamp, int flags, int size, int offset, yg6 cryptoData) {
    }

    @Override
    public int c(df1 input, int length, boolean allowEndOfInput) {
        byte[] readBuffer;
        int bytesRead;
        try {
            readBuffer = this.buffer;
            // Reads at most min(4096, length) bytes, so a request for 10000 bytes consumes and
            // reports only 4096.
            bytesRead = input.read(readBuffer, 0, Math.min(readBuffer.length, length));

            // -1 marks end of input: it is returned when allowEndOfInput is true and raised as
            // EOFException otherwise.
            if (bytesRead == -1) {
                if (allowEndOfInput) {
                    return -1;
                } else {
                    throw new EOFException();
                }
            } else {
                return bytesRead;
            }
        } catch (Throwable thrown) {
            // Every throwable, including the EOFException above and checked exceptions from read,
            // leaves unwrapped through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
