/*
 * Represents a request body whose content, length and byte source are fixed at construction. Kind
 * 0 holds a media-type string that is parsed each time the type is asked for. Other kinds hold an
 * already parsed media type.
 */
package unnamed;

import java.util.regex.Pattern;

public final class ContentBody extends RequestBodyBase {
    public final Object content;
    public final long length;
    public final ByteSource source;
    public final int kind;

    public ContentBody(Object content, long length, ByteSource source, int kind) {
        this.kind = kind;
        this.content = content;
        this.length = length;
        this.source = source;
    }

    @Override
    public final long contentLength() {
        switch (this.kind) {
            // Both branches return the stored length, so kind never changes the reported length.
            case 0: return this.length;
            default: return this.length;
        }
    }

    @Override
    public final ContentMediaType contentType() {
        switch (this.kind) {
            case 0: {
                String str = (String) this.content;
                ContentMediaType result = null;
                // A null string gives a null content type. A string that MediaTypes.parse rejects
                // with IllegalArgumentException also gives null rather than an error.
                if (str != null) {
                    Pattern pattern = ContentMediaType.PATTERN;
                    try {
                        result = MediaTypes.parse(str);
                    } catch (IllegalArgumentException ignored) {
                        result = null;
                    }
                }
                return result;
            }
            default: return (ContentMediaType) this.content;
        }
    }

    @Override
    public final ByteSource source() {
        if (this.kind == 0) {
            // For kind 0 the source must be a BufferedByteSource, or the cast throws
            // ClassCastException.
            return (BufferedByteSource) this.source;
        }
        return this.source;
    }
}
