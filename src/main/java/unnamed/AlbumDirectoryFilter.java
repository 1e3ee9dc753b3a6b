package unnamed;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The album folders of the library: directories named "album_..." that are not marked deleted.
 */
public final class AlbumDirectoryFilter implements DirectoryStream.Filter<Path> {
    @Override
    public final boolean accept(Path path) {
        String name = path.getFileName().toString();
        return Files.isDirectory(path) && name.startsWith("album_") && !name.contains(".deleted");
    }
}
