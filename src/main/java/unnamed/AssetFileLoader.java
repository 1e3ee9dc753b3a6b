/*
 * Holds the state for loading an asset file or a sized resource, and two constructors fill the
 * same untyped fields in different ways. The asset constructor stores an executor, an
 * AssetListener, a file name and a File, and picks a cipher key by SDK level. The array
 * constructor stores a host, the two arrays, two Cache objects seeded by minPositive and
 * minOfMatching, and a RateLimiter. openAssetStream tells the listener about compressed assets,
 * and enqueue hands a BindTask to the executor.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetFileLoader {
   public boolean ready;
   /**
    * Typed as Object because the two constructors store different things here: a Host in one and
    * an Executor in the other.
    */
   public final Object executor;
   public Object listener;
   public Object fileName;
   public final Object file;
   public final Object cipherKey;
   public Object sizes;
   public Object limiter;

   public AssetFileLoader(int[] values, int[] sizes, Host host) {
      this.executor = host;
      this.listener = values;
      // For values {5, 3, 7}, minPositive gives 3, so this Cache receives 3.
      this.cipherKey = new Cache(minPositive(values));
      this.sizes = sizes;
      this.file = new Cache(minOfMatching(values, sizes));
      Integer max = IntUtils.maxOrNull(values);
      int maxValue;
      if (max != null) {
         maxValue = max;
      } else {
         maxValue = 0;
      }

      this.limiter = new RateLimiter(maxValue, 90, 200);
   }

   public AssetFileLoader(AssetManager manager, Executor executor, AssetListener listener, String fileName, File file) {
      this.ready = false;
      this.executor = executor;
      this.listener = listener;
      this.fileName = fileName;
      this.file = file;
      // API 31 and above share one key, and 28 to 30 share another. Levels below 26 fall to the
      // default branch and leave cipherKey null.
      if (Build.VERSION.SDK_INT >= 31) {
         this.cipherKey = CipherKeys.KEY_API31;
      } else {
         switch (Build.VERSION.SDK_INT) {
            case 26:
               this.cipherKey = CipherKeys.KEY_API26;
               break;
            case 27:
               this.cipherKey = CipherKeys.KEY_API27;
               break;
            case 28:
            case 29:
            case 30:
               this.cipherKey = CipherKeys.KEY_API28_30;
               break;
            default:
               this.cipherKey = null;
         }
      }

   }

   // Smallest value of the array, or 0 if the array is empty or holds a value that is not positive.
   public static int minPositive(int[] values) {
      int min = Integer.MAX_VALUE;
      int length = values.length;

      int index;
      for(index = 0; index < length; ++index) {
         int value = values[index];
         if (value <= 0) {
            return 0;
         }

         if (min > value) {
            min = value;
         }
      }

      // Reached only when every value is positive. If min is still Integer.MAX_VALUE, the array
      // was empty or held only Integer.MAX_VALUE, and both cases give 0.
      if (min == Integer.MAX_VALUE) {
         index = 0;
      } else {
         index = min;
      }

      return index;
   }

   // Smallest size among the entries whose value equals the smallest value, or 0 if there is none.
   public static int minOfMatching(int[] values, int[] sizes) {
      int smallest = minPositive(values);
      int min = Integer.MAX_VALUE;
      int length = sizes.length;

      // Loops over sizes but also indexes values, so values must be at least as long as sizes. For
      // values {3, 5, 3} and sizes {10, 4, 8}, indices 0 and 2 match 3, and the result is 8.
      for(int index = 0; index < length; ++index) {
         if (values[index] == smallest) {
            min = Math.min(min, sizes[index]);
         }
      }

      if (min == Integer.MAX_VALUE) {
         return 0;
      } else {
         return min;
      }
   }

   public FileInputStream openAssetStream(AssetManager manager, String path) throws IOException {
      FileInputStream stream;
      try {
         stream = manager.openFd(path).createInputStream();
      } catch (FileNotFoundException e) {
         String message = e.getMessage();
         if (message != null && message.contains("compressed")) {
            ((AssetListener)this.listener).onCompressed();
         }

         stream = null;
      }

      return stream;
   }

   /**
    * Runs a BindTask for this loader on the executor field, which must hold an Executor, and
    * passes it the code, the payload and the constant 8.
    */
   public void enqueue(Serializable payload, int code) {
      ((Executor)this.executor).execute(new BindTask(this, code, payload, 8));
   }
}
