/*
 * Produces cache keys for Uri data. A URI whose scheme is not android.resource keys as its plain
 * string. An android.resource URI also gets the night bits of the current uiMode appended.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidResourceKeyer implements CacheKeyer {
   @Override
   public final String key(Object data, KeyOptions options) {
      // Unchecked cast: data that is not a Uri throws ClassCastException.
      Uri uri = (Uri)data;
      if (!Intrinsics.areEqual(uri.getScheme(), "android.resource")) {
         return uri.toString();
      } else {
         String base = String.valueOf(uri);
         Configuration configuration = options.context.getResources().getConfiguration();
         Bitmap.Config[] configs = BitmapConfigs.supported;
         // Resources may differ between night and day mode
         return base + "-" + (configuration.uiMode & 48);
      }
   }
}
