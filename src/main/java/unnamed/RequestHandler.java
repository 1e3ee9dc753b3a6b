/*
 * Interface with one method that turns an it3 request into a kt3 result and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface RequestHandler {

    kt3 execute(it3 request) throws IOException;
}
