package unnamed;

/**
 * PNG chunk types used in PNG file format.
 */
public final class PngChunkTypes extends ChunkType {
    /** IEND chunk type marker */
    public static final int IEND = fromString("IEND");
}
