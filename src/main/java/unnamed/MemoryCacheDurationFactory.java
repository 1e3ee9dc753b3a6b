/*
 * Decides how a loaded image appears: a Result whose data source is not the memory cache fades in
 * over durationMillis, and everything else appears instantly. Two factories are equal exactly when
 * their durations match.
 */
package unnamed;

public final class MemoryCacheDurationFactory implements TransitionFactory {
   public final int durationMillis;

   public MemoryCacheDurationFactory(int durationMillis) {
      this.durationMillis = durationMillis;
      // Zero or negative durations are rejected through illegalArgument; the throw null is reached
      // only if that call returns.
      if (durationMillis <= 0) {
         ArgChecker.illegalArgument("durationMillis must be > 0.");
         throw null;
      }
   }

   /**
    * A result that is not a Result also gets InstantTransition, just as a memory-cache hit does.
    */
   @Override
   public final ImageTransition create(TransitionTarget target, ImageResult result) {
      // images served from the memory cache appear without a fade
      return (ImageTransition)(!(result instanceof Result) ? new InstantTransition(target, result) : (((Result)result).dataSource == ImageSource.MEMORY_CACHE ? new InstantTransition(target, result) : new FadeTransition(target, result, this.durationMillis)));
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal;
      if (this == other) {
         equal = true;
      } else if (other instanceof MemoryCacheDurationFactory) {
         int duration = this.durationMillis;
         int otherDuration = ((MemoryCacheDurationFactory)other).durationMillis;
         if (duration == otherDuration) {
            equal = true;
            return equal;
         }

         equal = false;
      } else {
         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // Boolean.hashCode(false) is 1237, so 300 hashes to 1237 + 9300 = 10537, and equal durations
      // give equal hashes, as equals requires.
      return Boolean.hashCode(false) + this.durationMillis * 31;
   }
}
