package unnamed;

import java.io.Reader;

/** A reader that must never be used; every call fails. */
public final class ThrowingReader extends Reader {

    @Override
    public final void close() {
        // Closing fails too, so try-with-resources cannot be used on this reader.
        throw new AssertionError();
    }

    @Override
    public final int read(char[] cbuf, int off, int len) {
        throw new AssertionError();
    }
}
