package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * The stored event files in the events folder (each a JSON array of events).
 */
public final class EventFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".json");
    }
}
