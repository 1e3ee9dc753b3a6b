/*
 * Level-filtered wrapper over android.util.Log with one lazily created shared instance. Each
 * logging method forwards only when the configured level is at or below that call's platform
 * priority: debug 3, info 4, warn 5, error 6.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public final class AppLogger {
   public static final Object lock = new Object();
   public static volatile AppLogger instance;
   public final int level;

   public AppLogger(int level) {
      this.level = level;
   }

   /**
    * Creation and read both happen under lock, so concurrent first callers get the same instance,
    * built with level 3 and so passing every kind of call.
    */
   public static AppLogger getInstance() {
      synchronized(lock) {
         if (instance == null) {
            instance = new AppLogger(3);
         }

         AppLogger logger = instance;
         return logger;
      }
   }

   // Prefixes with "WM-" and keeps at most 20 characters of the name
   public static String formatTag(String name) {
      // Capacity 23 fits the three-character prefix plus the 20-character cap; for example, a
      // 25-character name becomes "WM-" plus its first 20 characters.
      StringBuilder builder = new StringBuilder(23);
      builder.append("WM-");
      if (name.length() >= 20) {
         builder.append(name.substring(0, 20));
      } else {
         builder.append(name);
      }

      return builder.toString();
   }

   public void debug(String tag, String message) {
      // Example: with level 5 this check fails and debug calls are dropped, while warn and error
      // calls still reach the log.
      if (this.level <= 3) {
         Log.d(tag, message);
      }

   }

   public int getRemoteVersion(Context context, String name, boolean flag) {
      return 0;
   }

   public void error(String tag, String message) {
      if (this.level <= 6) {
         Log.e(tag, message);
      }

   }

   public void errorWithThrowable(String tag, String message, Throwable throwable) {
      if (this.level <= 6) {
         Log.e(tag, message, throwable);
      }

   }

   public int getLocalVersion(Context context, String name) {
      return this.level;
   }

   public void info(String tag, String message) {
      if (this.level <= 4) {
         Log.i(tag, message);
      }

   }

   public void warn(String tag, String message) {
      if (this.level <= 5) {
         Log.w(tag, message);
      }

   }
}
