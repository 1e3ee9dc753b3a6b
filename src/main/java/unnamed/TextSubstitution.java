/*
 * Value holder pairing original text with a mutable substitution, a flag for which text is shown,
 * and a cached layout. equals and hashCode use all four fields, so changing substitution, the flag
 * or layoutCache changes an instance's equality and hash. toString prints only layoutCache and the
 * flag.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class TextSubstitution {
   public final String original;
   public String substitution;
   public boolean isShowingSubstitution;
   public LayoutCache layoutCache;

   public TextSubstitution(String original, String substitution) {
      super();
      this.original = original;
      this.substitution = substitution;
      this.isShowingSubstitution = false;
      this.layoutCache = null;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof TextSubstitution)) {
         return false;
      } else {
         TextSubstitution that = (TextSubstitution)other;
         if(!Intrinsics.areEqual(this.original, that.original)) {
            return false;
         } else if(!Intrinsics.areEqual(this.substitution, that.substitution)) {
            return false;
         } else if(this.isShowingSubstitution != that.isShowingSubstitution) {
            return false;
         } else if(!Intrinsics.areEqual(this.layoutCache, that.layoutCache)) {
            return false;
         }

         return true;
      }
   }

   @Override
   public final int hashCode() {
      // The hash starts from original times 31. The helpers then fold in substitution and the
      // flag, and layoutCache's hash is added at the end.
      int hash = this.original.hashCode() * 31;
      int combined = DataClassSupport.hashBoolean(StringHashing.combine(this.substitution, hash, 31), 31, this.isShowingSubstitution);
      LayoutCache cache = this.layoutCache;
      // A null cache contributes 0.
      return combined + (cache == null ? 0 : cache.hashCode());
   }

   @Override
   public final String toString() {
      // original and substitution do not appear in the text.
      return DataClassSupport.finishWithBoolean(new StringBuilder("TextSubstitution(layoutCache=").append(this.layoutCache).append(", isShowingSubstitution="), this.isShowingSubstitution, ')');
   }
}
