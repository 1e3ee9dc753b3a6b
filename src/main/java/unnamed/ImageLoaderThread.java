/*
 * Background worker that takes image load requests from a shared cache list, decodes each one into
 * a bitmap and posts the outcome to the request's handler. Each pass unlinks the entry after the
 * head while holding the cache's lock, then decodes outside the lock, trying the request's paths
 * in order as remote or local, scaled or full size. When the queue is empty the thread sleeps with
 * a doubling delay. The loop ends once the queue is null or cancelled is set, and both are checked
 * at the top of each pass.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordanor.Core.FileUtils;
import com.dordanor.Core.TurboJpeg;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ImageLoaderThread extends Thread {
   public AtomicBoolean cancelled;
   public AtomicBoolean sleeping;
   public ImageCache queue;

   @Override
   public void run() {
      long delay = 2L;

      while (true) {
         ImageCache cache = this.queue;
         // Cancellation is only seen here, so a decode that has already started runs to completion
         // first.
         if (cache == null || this.cancelled.get()) {
            return;
         }

         ImageCacheEntry entry;
         ImageLoadRequest request;
         // The list links and the key index change together under the cache's monitor, so the
         // queue stays consistent for other threads.
         synchronized (this.queue) {
            cache = this.queue;
            ImageCacheEntry first = cache.head.next;
            entry = cache.tail;
            Object value;
            // The tail acts as an end marker: head.next equal to tail means no request is waiting.
            if (first == entry) {
               value = null;
            } else {
               // Unlink the first entry, drop its key from the index and mark the cache as
               // changed.
               entry = first.previous;
               entry.next = first.next;
               first.next.previous = entry;
               cache.index.remove(first.key);
               cache.changed = true;
               value = first.value;
            }

            request = (ImageLoadRequest)value;
         }

         if (request != null) {
            AtomicReference result = request.result;
            Bitmap bitmap = null;
            TagSet tags = (TagSet)request.source.get();
            String[] paths = tags.names;
            // When count is positive, every path goes through loadScaledBitmap with that count
            // instead of a full-size decode.
            int count = tags.count;
            Bitmap decoded;
            if (paths.length != 0) {
               int total = paths.length;

               // the first path that yields a bitmap wins
               for(int index = 0; index < total; ++index) {
                  String path = paths[index];

                  decode: {
                     try {
                        if (!path.toLowerCase().startsWith("https://") && !path.toLowerCase().startsWith("http://")) {
                           if (count > 0) {
                              if (FileUtils.pathExists(path)) {
                                 decoded = UiUtils.loadScaledBitmap(count, path, false);
                                 break decode;
                              }

                              // bitmap is still null at this point, because the loop stops at the
                              // first success; a missing local file therefore gives null and the
                              // next path is tried.
                              decoded = bitmap;
                              break decode;
                           }

                           String extension = FileUtils.getExtension(path);
                           // The extension test is case-sensitive, so only an exact "jpg" or
                           // "jpeg" goes to TurboJpeg.
                           if (!extension.equals("jpg") && !extension.equals("jpeg")) {
                              decoded = BitmapFactory.decodeFile(path);
                              break decode;
                           }

                           decoded = TurboJpeg.decodeFile(path);
                           break decode;
                        }

                        if (count > 0) {
                           decoded = UiUtils.loadScaledBitmap(count, path, true);
                           break decode;
                        }

                        // try-with-resources closes the stream even when decoding throws.
                        try (InputStream stream = new URL(path).openStream()) {
                           decoded = BitmapFactory.decodeStream(stream);
                        }
                     } catch (Exception e) {
                        // Any failure on one path counts as no bitmap, so the next path is still
                        // tried.
                        decoded = bitmap;
                        break decode;
                     }
                  }

                  if (decoded != null) {
                     bitmap = decoded;
                     break;
                  }
               }
            }

            // null is stored when every path failed or when there were no paths.
            result.set(bitmap);
            // claimed is true only if this thread moved state from 0 to -1 first; the flag travels
            // with the dispatch.
            boolean claimed = request.state.compareAndSet(0, -1);
            request.handler.post(new LoadResultDispatch(0, request, request, claimed));
            // the back-off starts over after each served request
            delay = 2L;
         } else {
            // back off exponentially, up to 100 ms, while the queue is empty
            Thread.yield();
            // sleeping is cleared for the length of the sleep and set again afterwards.
            this.sleeping.set(false);

            try {
               // An interrupt only cuts the sleep short; cancellation is checked again at the top
               // of the loop.
               Thread.sleep(delay);
            } catch (InterruptedException e) {
            }

            this.sleeping.set(true);
            Thread.yield();
            // Successive delays are 2, 4, 8, 16, 32 and 64, then stay at 100.
            delay = Math.min(delay * 2L, 100L);
         }
      }
   }
}
