/*
 * Keeps per-stream state while cutting a byte stream into samples that go to output. findNalHeader
 * finishes reading a header byte that may fall in a later chunk, and outputSample sends the
 * pending time, key flag and byte size. lastSampleTimeUs holds a stream position, not a time.
 */
package unnamed;

public final class H264SampleReader
{
    public final zg6 output;
    public boolean seenIdr;
    public boolean waitingForHeader;
    public boolean isKeyFrame;
    public int headerOffset;
    public int lastNalType;
    public long lastSampleTimeUs;
    public long pendingTimeUs;
    
    public H264SampleReader(zg6 output){
		this.output = output;
	}
    
    public final void findNalHeader(final byte[] data, final int offset, final int limit) {
        if (this.waitingForHeader) {
            final int headerOffset = this.headerOffset;
            // headerOffset counts the header bytes already passed in earlier chunks. With offset 8
            // and limit 9, index 9 is out of range, so headerOffset becomes 1, and a later call
            // with offset 0 reads data[0]. isKeyFrame is set when the top two bits are 00.
            if (offset + 1 - headerOffset < limit) {
                this.isKeyFrame = ((data[offset + 1 - headerOffset] & 0xC0) >> 6 == 0);
                this.waitingForHeader = false;
            }
            else {
                this.headerOffset = limit - offset + headerOffset;
            }
        }
    }
    
    public final void outputSample(final long position, final boolean ready, final int offset) {
        xi8.d(this.pendingTimeUs != -9223372036854775807L);
        // The size is position minus lastSampleTimeUs; for example, 5000 - 3200 gives 1800 bytes.
        if (this.lastNalType == 182 && ready && this.seenIdr) {
            final int size = (int)(position - this.lastSampleTimeUs);
            final boolean isKeyFrame = this.isKeyFrame;
            final long pendingTimeUs = this.pendingTimeUs;
            final zg6 output = this.output;
            output.a(pendingTimeUs, isKeyFrame ? 1 : 0, size, offset, null);
        }
        // After a unit of type 179 the start is kept, so the next size also covers that unit's
        // bytes.
        if (this.lastNalType != 179) {
            this.lastSampleTimeUs = position;
        }
    }
}
