/*
 * Forwards reads and closes to a wrapped ByteSource, with behaviour fixed by the constructor used.
 * Mode 0 records any exception a read throws in the wrapped field, then rethrows it. Mode 1 holds
 * a CloseableHandle in that same field and closes the handle's resource before closing the
 * delegate.
 */
package unnamed;

import java.io.IOException;

public final class CloseableForwardingSource
        extends DelegatingSource {
    /**
     * Holds the CloseableHandle in mode 1, and the last read exception in mode 0, where it stays
     * null until a read fails.
     */
    public Object wrapped;
    public final int mode;

    public CloseableForwardingSource(ByteSource source, CloseableHandle closeable) {
        super(source);
        this.wrapped = closeable;
        this.mode = 1;
    }

    public CloseableForwardingSource(ByteSource source) {
        super(source);
        this.mode = 0;
    }

    @Override
    public long read(ByteBuffer2 sink, long byteCount) {
        switch (mode) {
            case 0: {
                try {
                    long readCount = super.read(sink, byteCount);
                    return readCount;
                } catch (Exception e) {
                    this.wrapped = e;
                    throw e;
                }
            }
            default: {
                long superReadCount = super.read(sink, byteCount);
                return superReadCount;
            }
        }
    }

    @Override
    public void close() throws IOException {
        switch (mode) {
            case 1: {
                // The finally block makes the delegate close even when closing the handle's
                // resource throws.
                try {
                    ((CloseableHandle) wrapped).resource.close();
                } finally {
                    super.close();
                }
                break;
            }
            default: {
                super.close();
                break;
            }
        }
    }
}
