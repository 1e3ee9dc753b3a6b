package unnamed;

import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.util.function.Function;

/**
 * Maps stream items, by kind: 0 a photo path to the photo (share selection), 2 a File to its name,
 * 3 an S3 listing entry to its key.
 */
public final class FileMapper implements Function<Object, Object> {
    public final int kind;

    public FileMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object item) {
        switch (kind) {
            case 0:
                return new PhotoFileItem((String) item);
            case 3:
                return ((S3ObjectSummary) item).getKey();
            default:
                return ((File) item).getName();
        }
    }
}
