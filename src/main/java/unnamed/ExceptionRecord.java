/*
 * Immutable value describing an exception by type, reason, stack frames, optional cause and
 * overflow count, with equality, hashing and a text form built over those five fields.
 */
package unnamed;

import java.util.List;

public final class ExceptionRecord extends ExceptionInfo {
   public final ExceptionInfo causedBy;
   public final List frames;
   public final int overflowCount;
   /**
    * reason and causedBy may be null; equals treats two nulls as a match and hashCode counts null
    * as 0, while type and frames are dereferenced directly.
    */
   public final String reason;
   public final String type;

   public ExceptionRecord(String type, String reason, List frames, ExceptionInfo causedBy, int overflowCount) {
      this.type = type;
      this.reason = reason;
      this.frames = frames;
      this.causedBy = causedBy;
      this.overflowCount = overflowCount;
   }

   @Override
   public final boolean equals(Object object) {
      if (object == this) {
         return true;
      } else {
         if (object instanceof ExceptionInfo) {
            ExceptionRecord other = (ExceptionRecord)((ExceptionInfo)object);
            if (this.type.equals(other.type) && (this.reason == null ? other.reason == null : this.reason.equals(other.reason)) && this.frames.equals(other.frames) && (this.causedBy == null ? other.causedBy == null : this.causedBy.equals(other.causedBy)) && this.overflowCount == other.overflowCount) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final int hashCode() {
      int hash = this.type.hashCode();
      int reasonHash;
      if (this.reason == null) {
         reasonHash = 0;
      } else {
         reasonHash = this.reason.hashCode();
      }

      // Fields fold in order type, reason, frames, cause, overflow: start from type's hash xor
      // 1000003, then for each later field multiply by 1000003 and xor in its hash; int overflow
      // simply wraps.
      hash = (hash ^ 1000003) * 1000003 ^ reasonHash;
      hash = (hash * 1000003 ^ this.frames.hashCode()) * 1000003;
      int causeHash;
      if (this.causedBy == null) {
         causeHash = 0;
      } else {
         causeHash = this.causedBy.hashCode();
      }

      return (hash ^ causeHash) * 1000003 ^ this.overflowCount;
   }

   @Override
   public final String toString() {
      // Fields appear in declaration-like order after the Exception prefix; the overflow count and
      // closing brace go to the helper that finishes the string.
      StringBuilder builder = new StringBuilder();
      builder.append("Exception{type=");
      builder.append(this.type);
      builder.append(", reason=");
      builder.append(this.reason);
      builder.append(", frames=");
      builder.append(this.frames);
      builder.append(", causedBy=");
      builder.append(this.causedBy);
      builder.append(", overflowCount=");
      return StringHelpers.finish(builder, this.overflowCount, "}");
   }
}
