package unnamed;

import java.io.IOException;

/**
 * A task that flushes the writer of a sink for the given index and offset,
 * reporting failures to the sink.
 */
public final class StreamFlushTask extends BaseTask {
  public final FileSink sink;
  public final int flushIndex;
  public final long flushOffset;

  public StreamFlushTask(String flushPath, FileSink sink, int flushIndex,
      long flushOffset) {
    super(flushPath, true);
    this.sink = sink;
    this.flushIndex = flushIndex;
    this.flushOffset = flushOffset;
  }

  @Override
  public final long execute() {
    try {
      // An IOException goes to the sink and does not propagate.
      sink.writer.flush(flushIndex, flushOffset);
    } catch (IOException e) {
      sink.reportError(e);
    }
    // Always returns -1, whether or not the flush succeeded.
    return -1L;
  }
}
