/*
 * Request body that holds either a file or an in-memory ByteData, chosen by kind. Both the length
 * and the write switch on that same kind, so the body object must match it or the casts fail.
 */
package unnamed;

import java.io.File;

public final class BodyPayload extends HttpBody {

    public final ContentMediaType mediaType;
    public final Object body;
    /**
     * Selects the form of body: 0 means a File, and every other value means ByteData.
     */
    public final int kind;

    public BodyPayload(ContentMediaType mediaType, Object body, int kind) {
        super();
        this.kind = kind;
        this.mediaType = mediaType;
        this.body = body;
    }

    @Override
    public final long contentLength() {
        switch (kind) {
            case 0:
                return ((File) body).length();
            default:
                return ((ByteData) body).size();
        }
    }

    @Override
    public final ContentMediaType contentType() {
        return mediaType;
    }

    @Override
    public final void writeTo(ByteSink sink) {
        switch (kind) {
            case 0:
                FileSource stream = SourceFactory.fromFile((File) body);
                try {
                    sink.writeAll(stream);
                } catch (Throwable t1) {
                    // On failure the stream is closed with the original throwable passed along,
                    // and then that throwable is rethrown.
                    try {
                        throw t1;
                    } finally {
                        CloseUtils.closeFinally(stream, t1);
                    }
                }
                // On the normal path the stream is closed only after the whole file has been
                // written to the sink.
                stream.close();
                return;
            default:
                sink.write((ByteData) body);
                return;
        }
    }
}
