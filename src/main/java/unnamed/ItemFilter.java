package unnamed;

import java.util.List;
import java.util.function.Predicate;

/**
 * Tests a selected photo index. Kind 0 (AlbumAdapter): the index no longer names a photo.
 * Kind 1 (BaseAlbumFragment): the index names one of the fragment's photos.
 */
public final class ItemFilter implements Predicate {
    public final int kind;
    public final Object owner;

    public ItemFilter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean test(Object item) {
        int index = ((Integer) item).intValue();
        switch (kind) {
            case 0:
                return index < 0 || index >= ((AlbumAdapter) owner).items.size();
            default: {
                List photos = ((BaseAlbumFragment) owner).photos;
                return photos != null && index >= 0 && index < photos.size();
            }
        }
    }
}
