package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class fg0 {
    static {
        new ByteStreamsInit();
    }

    /**
     * Assembles all of the given chunks in a single byte array.
     */
    public static byte[] concatChunks(ArrayDeque chunks, int totalLength) {
        if (chunks.isEmpty()) {
            return new byte[0];
        }
        byte[] first = (byte[]) chunks.remove();
        if (first.length == totalLength) {
            return first;
        }
        // Chunks must hold totalLength bytes in order, all but the last full, or remove() throws.
        // Example: total 300 from chunks of 128 and 512 copies 128, then 172. If the first chunk
        // exceeds the total (50 of 128 read), copyOf truncates and the loop is skipped.
        int remaining = totalLength - first.length;
        byte[] result = Arrays.copyOf(first, totalLength);
        while (remaining > 0) {
            byte[] chunk = (byte[]) chunks.remove();
            int count = Math.min(remaining, chunk.length);
            System.arraycopy(chunk, 0, result, totalLength - remaining, count);
            remaining -= count;
        }
        return result;
    }

    /**
     * Reads all bytes from an input stream into a byte array. Does not close the stream.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        long nextSize;
        ArrayDeque chunks = new ArrayDeque(20);
        // Initial chunk size is 128 bytes.
        int chunkSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int total = 0;
        while (total < 2147483639) {
            // Keep the total size at most Integer.MAX_VALUE - 8.
            int bufferSize = Math.min(chunkSize, 2147483639 - total);
            byte[] buffer = new byte[bufferSize];
            chunks.add(buffer);
            int offset = 0;
            // read may return fewer bytes than asked, so each buffer is filled completely before
            // the next is allocated.
            while (offset < bufferSize) {
                int read = inputStream.read(buffer, offset, bufferSize - offset);
                if (read == -1) {
                    return concatChunks(chunks, total);
                }
                total += read;
                offset += read;
            }
            // Quadruple small chunk sizes and double larger ones, saturating to the int range.
            if (chunkSize < 4096) {
                nextSize = (long) chunkSize * 4;
            } else {
                nextSize = (long) chunkSize * 2;
            }
            // Sizes run 128, 512, 2048, 8192, 16384, and so on.
            chunkSize = MathUtil.clampToInt(nextSize);
        }
        // At the cap, a one-byte probe separates a stream that ended exactly there from a larger
        // one; the probe consumes that byte.
        if (inputStream.read() == -1) {
            return concatChunks(chunks, 2147483639);
        }
        throw new OutOfMemoryError("input is too large to fit in a byte array");
    }
}
