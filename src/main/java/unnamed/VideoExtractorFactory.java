/*
 * Factory that builds an un2 from the format's a value and the extractor input when the mime type
 * passes the v16.m check against video/, and otherwise returns null.
 */
package unnamed;

public final class VideoExtractorFactory implements wg1 {

    @Override
    public final xg1 create(xw5 format, yg4 extractorInput, dy2 extensions) {
        String mimeType = format.b;
        // A null mime type also yields null.
        if (mimeType != null && v16.m(mimeType, "video/", false)) {
            return new un2(format.a, extractorInput, 1);
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        // Instances hold no state, so any two are equal, and the hash comes from the class to
        // match.
        return other instanceof VideoExtractorFactory;
    }

    @Override
    public final int hashCode() {
        return VideoExtractorFactory.class.hashCode();
    }
}
