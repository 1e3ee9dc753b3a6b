/*
 * Contract for writers that put frames into a SampleSink, with readiness, level and sink checks.
 */
package unnamed;

public interface TrackWriter{

    boolean isReady(AbstractModifierNode node);

    void writeFrame(SampleSink output, long startTimeUs, FrameInfo info, int offsetInChunk, boolean isLast);

    int getLevel();

    boolean canHandle(SampleSink output);
}
