/*
 * Reads ahead from an upstream buffered source without consuming it. Bytes are copied out of
 * upstream's buffer starting at this source's own offset pos, so upstream still holds them
 * afterwards. At creation the buffer's head segment and its position are recorded, or on the first
 * read if the buffer was empty then, and a read fails once upstream has moved that head. close
 * only stops this view and leaves upstream open.
 */
package unnamed;

public final class PeekSource implements DataSource {
  public final BufferedInput upstream;

  public final ByteBuffer2 buffer;

  public BufferSegment expectedSegment;

  public int expectedPos;

  public boolean closed;

  public long pos;

  public PeekSource(BufferedInput upstream) {
    this.upstream = upstream;
    this.buffer = upstream.buffer();
    BufferSegment segment = this.buffer.head;
    this.expectedSegment = segment;
    this.expectedPos = segment != null ? segment.pos : -1;
  }

  @Override
  public void close() {
    this.closed = true;
  }

  @Override
  public long read(ByteBuffer2 sink, long j) {
    sink.getClass();
    if (j < 0) {
      ThrowHelpers.failArgument(StringUtils.concatLong(j, "byteCount < 0: "));
    } else if (!this.closed) {
      BufferSegment expected = this.expectedSegment;
      ByteBuffer2 upstreamBuffer = this.buffer;
      if (expected != null) {
        BufferSegment segment = upstreamBuffer.head;
        if (expected != segment) {
          ThrowHelpers.failState("Peek source is invalid because upstream source was used");
          return 0;
        }
        int i = this.expectedPos;
        segment.getClass();
        if (i != segment.pos) {
          ThrowHelpers.failState("Peek source is invalid because upstream source was used");
          return 0;
        }
      }
      if (j == 0) {
        return 0;
      }
      // Asks upstream to buffer at least pos+1 bytes; false means upstream is exhausted, so -1
      // signals end of stream.
      if (!this.upstream.request(this.pos + 1)) {
        return -1;
      }
      BufferSegment head;
      if (this.expectedSegment == null && (head = upstreamBuffer.head) != null) {
        this.expectedSegment = head;
        this.expectedPos = head.pos;
      }
      // Copies only what is already buffered past pos; for example, pos 10, 30 bytes buffered and
      // j = 100 copy 20 bytes.
      long min = Math.min(j, upstreamBuffer.size - this.pos);
      this.buffer.copyTo(sink, this.pos, min);
      this.pos += min;
      return min;
    } else {
      ThrowHelpers.failState("closed");
    }
    return 0;
  }

  @Override
  public TimeoutPolicy timeout() {
    return this.upstream.timeout();
  }
}
