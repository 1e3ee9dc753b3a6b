/*
 * Pairs a viewport hint with a generation id as a value type whose equality, hash and text all use
 * both fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class GenerationalViewportHint {
   public final int generationId;
   public final ViewportHint hint;

   public GenerationalViewportHint(int generationId, ViewportHint hint) {
      // Fails with NullPointerException on a null hint.
      hint.getClass();
      this.generationId = generationId;
      this.hint = hint;
   }

   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof GenerationalViewportHint)) {
         return false;
      } else {
         GenerationalViewportHint other = (GenerationalViewportHint)object;
         if (this.generationId != other.generationId) {
            return false;
         } else {
            return Intrinsics.areEqual(this.hint, other.hint);
         }
      }
   }

   public final int hashCode() {
      int generationHash = Integer.hashCode(this.generationId);
      // Example: generation 2 with a hint hashing to 5 gives 5 + 2 * 31 = 67.
      return this.hint.hashCode() + generationHash * 31;
   }

   public final String toString() {
      int generationId = this.generationId;
      ViewportHint hint = this.hint;
      return "GenerationalViewportHint(generationId=" + generationId + ", hint=" + hint + ")";
   }
}
