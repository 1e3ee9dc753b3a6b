/*
 * Callback interface that receives files one at a time through onFile.
 */
package unnamed;

import java.io.File;

public interface FileConsumer
{
    void onFile(final File p0);
}
