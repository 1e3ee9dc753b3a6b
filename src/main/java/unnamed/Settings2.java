/*
 * Holds a BaseAlbumFragment reference passed in at construction, with no behaviour of its own.
 */
package unnamed;

public final class Settings2 {
    public final BaseAlbumFragment settings;

    public Settings2(BaseAlbumFragment settings) {
        this.settings = settings;
    }
}
