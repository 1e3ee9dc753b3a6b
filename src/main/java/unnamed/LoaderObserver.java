/*
 * Content observer whose kind picks the reaction to a change: kind 0 offers Unit to a signal
 * channel, kinds 1 and 2 clear a loader's cache and then check its listeners, kind 3 sets an
 * atomic changed flag, and kind 4 clears cached args and runs their refresh action. Kind 0 reacts
 * only in the Uri overload; other kinds reach their switch through the platform default, which
 * forwards the Uri overload to onChange(boolean).
 */
package unnamed;


import kotlin.Unit;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LoaderObserver extends ContentObserver {
   public final int kind;
   public final Object target;

   /**
    * Only kind 0 takes a handler, which decides the thread callbacks run on; the other
    * constructors pass null.
    */
   public LoaderObserver(SignalChannel channel, Handler handler) {
      super(handler);
      this.kind = 0;
      this.target = channel;
   }

   public LoaderObserver(int kind, Object target) {
      super(null);
      this.kind = kind;
      this.target = target;
   }

   /**
    * Kind 3; a null flag is rejected here rather than at the first change.
    */
   public LoaderObserver(ChangeFlag flag) {
      super(null);
      this.kind = 3;
      Objects.requireNonNull(flag);
      this.target = flag;
   }

   private final void onArgsChange(boolean selfChange) {
      ConfigLoaderArgs args = (ConfigLoaderArgs)this.target;
      // The cache is cleared and the refresh action run under the same lock, so the refresh always
      // starts with the cache already empty.
      synchronized(args.lock) {
         args.cached = null;
         args.refreshAction.run();
      }

      // A second lock, on the args object itself, guards the listener set separately from the
      // cache lock.
      synchronized(args) {
         Iterator iterator = args.listeners.iterator();
         // a registered listener cannot be notified and fails here
         if (iterator.hasNext()) {
            if (iterator.next() == null) {
               throw null;
            }
            throw new ClassCastException();
         }
      }
   }

   @Override
   public void onChange(boolean selfChange) {
      switch (this.kind) {
         case 1: {
            ConfigurationContentLoader loader = (ConfigurationContentLoader)this.target;
            synchronized(loader.cacheLock) {
               loader.cache = null;
            }

            ConfigurationContentLoader sameLoader = (ConfigurationContentLoader)this.target;
            synchronized(sameLoader.listenerLock) {
               Iterator iterator = sameLoader.listeners.iterator();
               if (iterator.hasNext()) {
                  if (iterator.next() == null) {
                     throw null;
                  }
                  throw new ClassCastException();
               }
            }
            return;
         }
         case 2: {
            ProviderMapLoader loader = (ProviderMapLoader)this.target;
            synchronized(loader.lock) {
               loader.cache = null;
               // The global counter rises under the same lock as the cache clear, so holders of
               // that lock see both changes or neither.
               ConfigVersion.counter.incrementAndGet();
            }

            synchronized(loader) {
               Iterator iterator = loader.listeners.iterator();
               if (iterator.hasNext()) {
                  if (iterator.next() == null) {
                     throw null;
                  }
                  throw new ClassCastException();
               }
            }
            return;
         }
         case 3:
            ((AtomicBoolean)((ChangeFlag)this.target).changed).set(true);
            return;
         case 4:
            this.onArgsChange(selfChange);
            return;
         // Kind 0 and unknown kinds fall to the platform default here.
         default:
            super.onChange(selfChange);
      }

   }

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      switch (this.kind) {
         case 0:
            ((SignalChannel)this.target).offer(Unit.INSTANCE);
            return;
         // Every kind but 0 goes to the platform default, which calls onChange(boolean) and so
         // reaches the switch above.
         default:
            super.onChange(selfChange, uri);
      }
   }
}
