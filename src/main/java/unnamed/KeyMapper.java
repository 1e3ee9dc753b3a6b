package unnamed;

import java.io.File;
import java.util.function.Function;

/**
 * Maps a local File to its S3 key, by kind: 1 under the album prefix (owner), 2 through the
 * CloudUploader (owner).
 */
public final class KeyMapper implements Function<Object, Object> {
    public final int kind;
    public final Object owner;

    public KeyMapper(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object item) {
        // Kind 0 (BaseAlbumFragment, by album): a selected photo index gives the photo.
        if (kind == 0) {
            return ((BaseAlbumFragment) owner).photos.get(((Integer) item).intValue());
        }
        File file = (File) item;
        switch (kind) {
            case 1:
                return owner + "/" + file.getName();
            default:
                return ((CloudUploader) owner).getS3Key(file);
        }
    }
}
