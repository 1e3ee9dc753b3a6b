/*
 * Reads a whole stream into one byte array by filling a queue of growing chunks, then joining
 * them. readAllBytes allocates each chunk, adds it to the queue and keeps a running byte count.
 * concatChunks then drains that same queue in order, so the count it gets must not exceed the
 * bytes the chunks hold. currentThreadId returns the calling thread's id.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class ByteStreams3 {
    /**
     * Takes chunks from the front of the queue. If the first chunk holds exactly i bytes it is
     * returned as is; otherwise later chunks fill the rest. Example: chunks of 128 and 512 bytes
     * with i=300 copy all 128, then 172 bytes from the second.
     */
    public static byte[] concatChunks(ArrayDeque chunks, int i) {
        if (chunks.isEmpty()) {
            return new byte[0];
        }
        byte[] first = (byte[]) chunks.remove();
        if (first.length == i) {
            return first;
        }
        int remaining = i - first.length;
        byte[] copyOf = Arrays.copyOf(first, i);
        int min;
        for (; remaining > 0; remaining -= min) {
            byte[] next = (byte[]) chunks.remove();
            min = Math.min(remaining, next.length);
            System.arraycopy(next, 0, copyOf, i - remaining, min);
        }
        return copyOf;
    }

    public static final long currentThreadId() {
        return Thread.currentThread().getId();
    }

    public static byte[] readAllBytes(SourceStream stream) throws IOException {
        ArrayDeque chunks = new ArrayDeque<>(20);
        // Integer.highestOneBit(0) is 0, so the first chunk is always 128 bytes.
        int bufferSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int total = 0;
        // The total is capped at 2147483639, and each chunk is trimmed so the count never passes
        // it.
        while (total < 2147483639) {
            int size = Math.min(bufferSize, 2147483639 - total);
            byte[] chunk = new byte[size];
            chunks.add(chunk);
            int offset = 0;
            while (offset < size) {
                int read = stream.read(chunk, offset, size - offset);
                // At end of stream the last chunk may be only partly filled; total counts just the
                // bytes read, so concatChunks cuts off the unused tail.
                if (read == -1) {
                    return concatChunks(chunks, total);
                }
                offset += read;
                total += read;
            }
            // Chunks grow fourfold below 4096 bytes, then double.
            long grown = (long) bufferSize * (bufferSize < 4096 ? 4 : 2);
            // Growth runs 128, 512, 2048, 8192, 16384 and so on; the product is computed as a long
            // and clamped to the int range.
            if (grown > 2147483647L) {
                bufferSize = Integer.MAX_VALUE;
            } else if (grown < -2147483648L) {
                bufferSize = Integer.MIN_VALUE;
            } else {
                bufferSize = (int) grown;
            }
        }
        // Once the cap is reached, reading one more byte shows whether data was left over.
        if (stream.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return concatChunks(chunks, 2147483639);
    }
}
