/*
 * Value pairing an optional error with a completion flag, plus two shared error-free instances
 * that differ only in that flag.
 */
package unnamed;

public final class LoadState {
   public static LoadState EXCEPTIONAL;
   public static LoadState NORMAL;
   public final boolean completed;
   public final Throwable error;

   static {
      // When FutureConfig.generateCauses is set, both shared instances stay null, so callers
      // cannot count on them being present.
      if (FutureConfig.generateCauses) {
         NORMAL = null;
         EXCEPTIONAL = null;
      } else {
         NORMAL = new LoadState((Throwable)null, false);
         EXCEPTIONAL = new LoadState((Throwable)null, true);
      }
   }

   public LoadState(Throwable error, boolean completed) {
      this.completed = completed;
      this.error = error;
   }
}
