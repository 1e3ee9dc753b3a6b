/*
 * Sink for string key/value pairs; each write may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface PairWriter {
   void writeEntry(String key, String value) throws IOException;
}
