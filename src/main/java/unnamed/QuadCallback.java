package unnamed;

/** Told about a photo made from another one: the new photo and the one it came from. */
public interface QuadCallback {
    void onQuads(QuadRecord newQuad, QuadRecord sourceQuad);
}
