/*
 * Runs a decoder for images (type 0) or text (any other type) on a worker thread, using fixed
 * pools of input and output buffers. The pools are array-backed stacks with counts, and work
 * passes through FIFO deques; all of them are guarded by lock. A caller takes one input buffer,
 * fills it, queues it, and then polls for output. Each decodeLoop call pairs one queued input with
 * a free output buffer, decodes outside the lock, then recycles the input. A decode error is
 * stored and rethrown by the next dequeue or enqueue call. release stops the loop and joins the
 * thread.
 */
package unnamed;

import androidx.media3.decoder.DecoderException;
import androidx.media3.exoplayer.image.ImageDecoderException;
import androidx.media3.extractor.text.SubtitleDecoderException;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * A decoder that uses pools of available input and output buffers.
 *
 * Queued input buffers are decoded on a single dedicated decoder thread.
 *
 * The decoder thread starts decoding a buffer only after acquiring both an input and an output
 * buffer to process.
 */

public final class ThreadedDecoder implements BufferDecoder, TextDecoder {
    /**
     * Text decoder with two input and two output buffers. The private constructor replaces the
     * passed array slots with fresh text buffers, and this constructor then gives each input
     * buffer at least 1024 bytes of capacity.
     */
    public ThreadedDecoder(TextParser context) {
        this(new TextInputBuffer[2], new TextOutputBuffer[2], 1);
        // Holds right after construction, because no buffer has been handed out yet.
        Checks.checkState(this.availableInputCount == this.availableInputBuffers.length);
        for (MediaInputBuffer inputBuffer : this.availableInputBuffers) {
            inputBuffer.ensureCapacity(1024);
        }
        this.decoderContext = context;
    }

    /**
     * Image decoder over caller-sized arrays. Every slot is overwritten with a new buffer, so only
     * the array lengths matter, and those lengths set the pool sizes.
     */
    public ThreadedDecoder(MediaInputBuffer[] inputBuffers, MediaOutputBuffer[] outputBuffers) {
        this(inputBuffers, outputBuffers, 0);
    }

    // Decoder type 0 decodes images, any other type decodes text
    private ThreadedDecoder(MediaInputBuffer[] inputBuffers, MediaOutputBuffer[] outputBuffers, int decoderType) {
        this.decoderType = decoderType;
        this.lock = new Object();
        // While this initial value is kept, decodeLoop outputs every buffer, whatever its
        // timestamp.
        this.outputStartTimeUs = -9223372036854775807L;
        this.queuedInputBuffers = new ArrayDeque();
        this.queuedOutputBuffers = new ArrayDeque();
        this.availableInputBuffers = inputBuffers;
        this.availableInputCount = inputBuffers.length;

        for (int i = 0; i < this.availableInputCount; ++i) {
            MediaInputBuffer inputBuffer;
            switch (this.decoderType) {
                case 0:
                    inputBuffer = new MediaInputBuffer(1);
                    break;
                default:
                    inputBuffer = new TextInputBuffer(1);
            }
            this.availableInputBuffers[i] = inputBuffer;
        }

        this.availableOutputBuffers = outputBuffers;
        this.availableOutputCount = outputBuffers.length;

        for (int i2 = 0; i2 < this.availableOutputCount; ++i2) {
            MediaOutputBuffer outputBuffer;
            switch (this.decoderType) {
                case 0:
                    outputBuffer = new BitmapOutputBuffer(this);
                    break;
                default:
                    outputBuffer = new TextOutputBuffer(this);
            }
            this.availableOutputBuffers[i2] = outputBuffer;
        }

        // The worker thread starts before the public constructors assign decoderContext.
        this.decodeThread = new DecodeThread(this);
        this.decodeThread.start();
    }

    /**
     * Image decoder with one input and one output buffer, decoding through the given ThrowHelpers.
     */
    public ThreadedDecoder(ThrowHelpers context) {
        this(new MediaInputBuffer[1], new BitmapOutputBuffer[1], 0);
        this.decoderContext = context;
    }

    @Override
    public void setPositionUs(long l0) {
    }

    /**
     * Sets released and wakes the waiting loop, then blocks until the decode thread ends. An
     * interrupt during the join is caught and the interrupt status is restored.
     */
    @Override
    public final void release() {
        synchronized (this.lock) {
            this.released = true;
            this.lock.notify();
        }
        try {
            this.decodeThread.join();
        }
        catch(InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Allowed only when no input buffer is held or queued, or after a flush. For example, with two
     * text input buffers and one dequeued, the count is 1, not 2, so checkState fails unless flush
     * ran first.
     */
    @Override
    public final void setOutputStartTimeUs(long n) {
        synchronized (this.lock) {
            boolean b = false;
            if (this.availableInputCount == this.availableInputBuffers.length || this.flushed) {
                b = true;
            }
            Checks.checkState(b);
            this.outputStartTimeUs = n;
        }
    }

    /**
     * Pops from the top of the input stack. With two buffers, the first call returns slot 1 and
     * the second returns slot 0. Returns null when the pool is empty. The buffer taken must be
     * queued before the next dequeue.
     */
    @Override
    public final Object dequeueInputBuffer() {
        synchronized (this.lock) {
            final DecoderException pendingException = this.pendingException;
            if (pendingException == null) {
                // Fails if a previously dequeued buffer was not queued back first.
                Checks.checkState(this.currentInputBuffer == null);
                if (this.availableInputCount != 0) {
                    this.currentInputBuffer = this.availableInputBuffers[this.availableInputCount - 1];
                    this.availableInputCount = this.availableInputCount - 1;
                    return this.currentInputBuffer;
                }
                this.currentInputBuffer = null;
                return null;
            }
            // The call site writes throw so the compiler sees the branch end, but rethrow itself
            // throws the stored exception.
            throw rethrow(pendingException);
        }
    }

    @Override
    public final void queueInputBuffer(TextInputBuffer inputBuffer) {
        enqueueInput(inputBuffer);
    }

    /**
     * Returns the held buffer and all queued input buffers to the pool after clearing them, and
     * releases queued output buffers so they are never returned to the caller. flushed makes the
     * next decode reset the text parser, and makes a buffer being decoded right now get released
     * instead of queued.
     */
    @Override
    public final void flush() {
        synchronized (this.lock) {
            this.flushed = true;
            final MediaInputBuffer currentInputBuffer = this.currentInputBuffer;
            if (currentInputBuffer != null) {
                currentInputBuffer.clear();
                this.availableInputBuffers[this.availableInputCount++] = currentInputBuffer;
                this.currentInputBuffer = null;
            }
            while (!this.queuedInputBuffers.isEmpty()) {
                final MediaInputBuffer continuation = (MediaInputBuffer) this.queuedInputBuffers.removeFirst();
                continuation.clear();
                this.availableInputBuffers[this.availableInputCount++] = continuation;
            }
            while (!this.queuedOutputBuffers.isEmpty()) {
                ((MediaOutputBuffer) this.queuedOutputBuffers.removeFirst()).release();
            }
        }
    }

    /**
     * The exception type follows decoderType, so callers get an image exception or a subtitle
     * exception for the same kind of failure.
     */
    public final DecoderException createUnexpectedDecodeException(Throwable thrown) {
        switch (decoderType) {
            case 0:
                return new ImageDecoderException("Unexpected decode error", thrown);
            default:
                return new SubtitleDecoderException("Unexpected decode error", thrown);
        }
    }

    /**
     * Returns the decode error, or null on success. Image mode needs a backing array at offset 0
     * and decodes remaining bytes from index 0. Image mode ignores reset. Text mode parses array
     * bytes 0 up to limit, resetting the parser first when reset is true.
     */
    public final DecoderException decodeBuffer(final MediaInputBuffer inputBuffer, final MediaOutputBuffer outputBuffer, final boolean reset) {
        boolean b = false;
        switch (decoderType) {
            case 0: {
                DecoderException e = null;
                final BitmapOutputBuffer obj = (BitmapOutputBuffer) outputBuffer;
                try {
                    final ByteBuffer value = inputBuffer.data;
                    value.getClass();
                    Checks.checkState(value.hasArray());
                    if (value.arrayOffset() == 0) {
                        b = true;
                    }
                    Checks.checkArgument(b);
                    final ThrowHelpers decoderContext = (ThrowHelpers) this.decoderContext;
                    final byte[] array = value.array();
                    final int remaining = value.remaining();
                    decoderContext.getClass();
                    obj.image = ThrowHelpers.decode(array, remaining);
                    obj.timeUs = inputBuffer.timeUs;
                }
                catch (ImageDecoderException ex) {
                    e = ex;
                }
                return e;
            }
            default: {
                final TextInputBuffer textInput = (TextInputBuffer) inputBuffer;
                final TextOutputBuffer textOutput = (TextOutputBuffer) outputBuffer;
                final ByteBuffer value = textInput.data;
                value.getClass();
                final byte[] array = value.array();
                final int limit = value.limit();
                final TextParser parser = (TextParser) this.decoderContext;
                if (reset) {
                    parser.reset();
                }
                final ParsedText parsed = parser.parse(array, 0, limit);
                final long g = textInput.timeUs;
                final long z = textInput.offsetTimeUs;
                textOutput.timeUs = g;
                textOutput.parsedText = parsed;
                // Long.MAX_VALUE marks the input offset as unset. For example, with timeUs 5000
                // and offset Long.MAX_VALUE, the output offset becomes 5000.
                if (z != Long.MAX_VALUE) {
                    textOutput.offsetTimeUs = z;
                }
                else {
                    textOutput.offsetTimeUs = g;
                }
                textOutput.shouldBeSkipped = false;
                return null;
            }
        }
    }

    /**
     * Performs one decode cycle. Returns false once released, even if work is still queued, or
     * after a decode error. Returns true after one buffer has been handled.
     */
    public final boolean decodeLoop() throws InterruptedException {
        final MediaInputBuffer continuation;
        final MediaOutputBuffer currentOutputBuffer;
        final boolean flushed;
        synchronized (this.lock) {
            // Waits until released, or until there is both queued input and a free output buffer.
            // Both are needed before a decode can start.
            while (!this.released
                    && !(!this.queuedInputBuffers.isEmpty() && this.availableOutputCount > 0)) {
                this.lock.wait();
            }
            if (this.released) {
                return false;
            }
            continuation = (MediaInputBuffer) this.queuedInputBuffers.removeFirst();
            currentOutputBuffer = this.availableOutputBuffers[--this.availableOutputCount];
            // Takes the flush flag and clears it in the same locked step, so only the first decode
            // after a flush resets the parser.
            flushed = this.flushed;
            this.flushed = false;
        }
        // Inputs carrying flag 4 are not decoded. The output only gets the same flag.
        if (continuation.hasFlag(4)) {
            currentOutputBuffer.addFlag(4);
        }
        else {
            long g = 0L;
            currentOutputBuffer.timeUs = continuation.timeUs;
            if (continuation.hasFlag(134217728)) {
                currentOutputBuffer.addFlag(134217728);
            }
            final long g2 = continuation.timeUs;
            synchronized (this.lock) {
                // Reads the start time under the lock, because setOutputStartTimeUs can change it
                // from another thread.
                if (this.outputStartTimeUs == -9223372036854775807L || g2 >= this.outputStartTimeUs) {
                    g = 1L;
                }
            }
            // Buffers before the output start time are decoded but not output
            if (g == 0L) {
                currentOutputBuffer.shouldBeSkipped = true;
            }
            DecoderException decodeBuffer;
            try {
                // Decoding runs outside the lock, so callers can dequeue and queue buffers
                // meanwhile. Runtime exceptions and out-of-memory errors are turned into a stored
                // decode exception instead of ending the thread.
                decodeBuffer = this.decodeBuffer(continuation, currentOutputBuffer, flushed);
            }
            catch(RuntimeException exceptionCtor) {
                decodeBuffer = this.createUnexpectedDecodeException(exceptionCtor);
            }
            catch(OutOfMemoryError errorCtor) {
                decodeBuffer = this.createUnexpectedDecodeException(errorCtor);
            }
            // On error, the loop stops and this input and output buffer are not put back into the
            // pools.
            if (decodeBuffer != null) {
                synchronized (this.lock) {
                    this.pendingException = decodeBuffer;
                }
                return false;
            }
        }
        synchronized (this.lock) {
            // If flush ran during the decode, its result is dropped. The flag is left set, so the
            // following decode also resets the parser.
            if (this.flushed) {
                currentOutputBuffer.release();
            }
            else if (currentOutputBuffer.shouldBeSkipped) {
                currentOutputBuffer.release();
            }
            else {
                this.queuedOutputBuffers.addLast(currentOutputBuffer);
            }
            // In every non-error path, the input is cleared and pushed back onto the pool,
            // whatever happens to the output.
            continuation.clear();
            this.availableInputBuffers[this.availableInputCount++] = continuation;
        }
        return true;
    }

    /**
     * Returns decoded buffers in decode order, null when none is ready, or throws a stored decode
     * error.
     */
    @Override
    public final MediaOutputBuffer dequeueOutputBuffer() {
        synchronized (this.lock) {
            final DecoderException pendingException = this.pendingException;
            if (pendingException == null) {
                if (!this.queuedOutputBuffers.isEmpty()) {
                    return (MediaOutputBuffer) this.queuedOutputBuffers.removeFirst();
                }
                return null;
            }
            else {
                throw rethrow(pendingException);
            }
        }
    }

    /**
     * The buffer must be the one most recently returned by dequeueInputBuffer. After queueing, the
     * held slot is cleared so another buffer may be dequeued.
     */
    public final void enqueueInput(MediaInputBuffer inputBuffer) {
        synchronized (this.lock) {
            final DecoderException pendingException = this.pendingException;
            if (pendingException == null) {
                Checks.checkArgument(inputBuffer == this.currentInputBuffer);
                this.queuedInputBuffers.addLast(inputBuffer);
                // Wakes the loop only when a free output buffer exists. Otherwise,
                // releaseOutputBuffer sends the wake-up later.
                if (!this.queuedInputBuffers.isEmpty() && this.availableOutputCount > 0) {
                    this.lock.notify();
                }
                this.currentInputBuffer = null;
                return;
            }
            throw rethrow(pendingException);
        }
    }

    /**
     * Clears the buffer and pushes it back onto the output stack. It wakes the loop if queued
     * input was waiting for a free output buffer.
     */
    public final void releaseOutputBuffer(MediaOutputBuffer outputBuffer) {
        synchronized (this.lock) {
            outputBuffer.clear();
            this.availableOutputBuffers[this.availableOutputCount++] = outputBuffer;
            if (!this.queuedInputBuffers.isEmpty() && this.availableOutputCount > 0) {
                this.lock.notify();
            }
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is not checked at run time, so the original exception, checked or not,
        // reaches the caller unchanged.
        throw (T) thrown;
    }

    /**
     * Set once in the private constructor and read on every decode to pick image or text handling.
     */
    public int decoderType;
    /**
     * The input buffer handed out and not yet queued, or null. It allows at most one such buffer
     * at a time.
     */
    public MediaInputBuffer currentInputBuffer;
    /**
     * Number of valid entries at the bottom of availableInputBuffers. Buffers are taken from and
     * returned to index count minus 1.
     */
    public int availableInputCount;
    public final MediaInputBuffer[] availableInputBuffers;
    public final MediaOutputBuffer[] availableOutputBuffers;
    public int availableOutputCount;
    public final DecodeThread decodeThread;
    /**
     * Set by flush and cleared by decodeLoop when it starts a decode.
     */
    public boolean flushed;
    public final Object lock;
    public long outputStartTimeUs;
    public Object decoderContext;
    /**
     * The first decode error. Once set, every dequeue and enqueue call throws it.
     */
    public DecoderException pendingException;
    public boolean released;
    public final ArrayDeque queuedInputBuffers;
    public final ArrayDeque queuedOutputBuffers;
}
