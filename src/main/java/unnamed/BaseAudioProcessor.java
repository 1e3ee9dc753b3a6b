/*
 * Shared base for one audio stage. configureInput asks the subclass's configure for an output
 * format, but that pair takes effect only when flush copies it into the active fields. The
 * subclass writes into the buffer returned by replaceOutputBuffer, and getOutput hands it over
 * once. queueEndOfStream plus drained output makes isEnded true. reset flushes and then returns
 * every format to NOT_SET; the onFlush, onQueueEndOfStream and onReset hooks run after the base
 * state changes.
 */
package unnamed;

import androidx.media3.common.audio.AudioProcessor$UnhandledAudioFormatException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class BaseAudioProcessor implements AudioStage {
    public StreamFormat activeInputFormat;
    public StreamFormat activeOutputFormat;
    /**
     * Reusable direct buffer owned by the processor; outputBuffer points at it only between
     * replaceOutputBuffer and the next getOutput.
     */
    public ByteBuffer buffer = AudioStage.EMPTY_BUFFER;
    public boolean inputEnded;
    public StreamFormat inputFormat;
    public ByteBuffer outputBuffer = AudioStage.EMPTY_BUFFER;
    public StreamFormat outputFormat;

    public BaseAudioProcessor() {
        StreamFormat notSet = StreamFormat.NOT_SET;
        this.inputFormat = notSet;
        this.outputFormat = notSet;
        this.activeInputFormat = notSet;
        this.activeOutputFormat = notSet;
    }

    public abstract StreamFormat configure(StreamFormat format) throws AudioProcessor$UnhandledAudioFormatException;

    @Override
    public boolean isActive() {
        // A subclass marks itself as a pass-through by returning NOT_SET from configure.
        return this.outputFormat != StreamFormat.NOT_SET;
    }

    @Override
    public final void queueEndOfStream() {
        this.inputEnded = true;
        onQueueEndOfStream();
    }

    @Override
    public ByteBuffer getOutput() {
        ByteBuffer byteBuffer = this.outputBuffer;
        // Handing the buffer out and resetting the field means a second call returns EMPTY_BUFFER,
        // which is what isEnded tests for.
        this.outputBuffer = AudioStage.EMPTY_BUFFER;
        return byteBuffer;
    }

    @Override
    public boolean isEnded() {
        if (this.inputEnded && this.outputBuffer == AudioStage.EMPTY_BUFFER) {
            return true;
        }
        return false;
    }

    @Override
    public final StreamFormat configureInput(StreamFormat format) throws AudioProcessor$UnhandledAudioFormatException {
        this.inputFormat = format;
        // If configure throws, inputFormat is already updated while outputFormat keeps its
        // previous value.
        this.outputFormat = configure(format);
        if (isActive()) {
            return this.outputFormat;
        }
        return StreamFormat.NOT_SET;
    }

    @Override
    public final void flush() {
        this.outputBuffer = AudioStage.EMPTY_BUFFER;
        this.inputEnded = false;
        // Pending formats become active only here, so changing configuration mid-stream needs a
        // flush.
        this.activeInputFormat = this.inputFormat;
        this.activeOutputFormat = this.outputFormat;
        onFlush();
    }

    @Override
    public final void reset() {
        flush();
        this.buffer = AudioStage.EMPTY_BUFFER;
        StreamFormat notSet = StreamFormat.NOT_SET;
        this.inputFormat = notSet;
        this.outputFormat = notSet;
        this.activeInputFormat = notSet;
        this.activeOutputFormat = notSet;
        onReset();
    }

    public void onFlush() {
    }

    public void onQueueEndOfStream() {
    }

    public void onReset() {
    }

    public final ByteBuffer replaceOutputBuffer(int i) {
        // With capacity 4096, a request for 8192 allocates a new native-order direct buffer, while
        // a request for 1024 reuses the old one; clear leaves its limit at 4096, not 1024.
        if (this.buffer.capacity() < i) {
            this.buffer = ByteBuffer.allocateDirect(i).order(ByteOrder.nativeOrder());
        } else {
            this.buffer.clear();
        }
        this.outputBuffer = this.buffer;
        return this.outputBuffer;
    }
}
