/*
 * Contract for a block-decoding backend: filling buffers within a scope, decoding a range of block
 * items into a result, and per-item channel and row-byte counts.
 */
package unnamed;

public interface CodecBridge {
   void fillBuffers(int count, int[] sizes, int[] offsets, BlockScope scope);

   long readLongValue(int first, int second, int third, boolean flag);

   BlockResult decodeBlocks(BlockItem[] items, BlockScope scope, int[] offsets, int start, int end, int[] crossSizes, int crossStart, int crossEnd, int extra);

   int getChannelCount(BlockItem item);

   int getBytesPerRow(BlockItem item);
}
