package unnamed;

/**
 * Discards all data; skip consumes the bytes so the source buffer still drains. flush and close do
 * nothing.
 */
public final class NullSink implements Sink{

    @Override
    public void write(DataBuffer buffer, long byteCount) {
        buffer.skip(byteCount);
    }

    @Override
    public void flush() {
    }

    @Override
    public Timeout timeout() {
        Timeout timeout = Timeout.NONE;
        return timeout;
    }

    @Override
    public void close() {
    }
}
