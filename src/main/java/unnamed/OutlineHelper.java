/*
 * Sets an Outline's shape from a Path through Outline.setPath.
 */
package unnamed;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class OutlineHelper {
   public static void setOutlinePath(Outline outline, Path path) {
      outline.setPath(path);
   }
}
