/*
 * Read-only map entry holding a key and a value, with a kind that picks its behavior. Kind 0
 * follows the Map.Entry contract for equals, hashCode and toString; any other kind falls back to
 * Object's versions. Both kinds return the same key and value and refuse setValue.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Map;

public class ImmutableEntry implements Map.Entry, KMappedMarker {
   public final int kind;
   public final Object key;
   public final Object value;

   public ImmutableEntry(int kind, Object key, Object value) {
      this.kind = kind;
      this.key = key;
      this.value = value;
   }

   // Kind 0 compares by key and value; other kinds keep identity semantics.
   @Override
   public boolean equals(Object other) {
      switch (this.kind) {
         case 0:
            {
               Map.Entry entry;
               // Anything that is not a Map.Entry, null included, compares unequal.
               if (other instanceof Map.Entry) {
                  entry = (Map.Entry)other;
               } else {
                  entry = null;
               }

               return entry != null && Intrinsics.areEqual(entry.getKey(), this.key) && Intrinsics.areEqual(entry.getValue(), this.getValue());
            }
         default:
            return super.equals(other);
      }
   }

   @Override
   public final Object getKey() {
      switch (this.kind) {
         case 0:
            return this.key;
         default:
            return this.key;
      }
   }

   @Override
   public Object getValue() {
      switch (this.kind) {
         case 0:
            return this.value;
         default:
            return this.value;
      }
   }

   @Override
   public int hashCode() {
      switch (this.kind) {
         case 0:
            {
               Object key = this.key;
               int keyHash = key != null ? key.hashCode() : 0;
               Object value = this.getValue();
               // A null key or value hashes as 0, and the two hashes are XORed, which matches the
               // Map.Entry rule so that equal entries from other maps hash alike.
               return keyHash ^ (value != null ? value.hashCode() : 0);
            }
         default:
            return super.hashCode();
      }
   }

   @Override
   public Object setValue(Object value) {
      switch (this.kind) {
         case 0:
            // Both kinds throw, so the stored value can never change.
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 0:
            // For example, key "a" with value 1 prints a=1.
            return this.key + "=" + this.getValue();
         default:
            return super.toString();
      }
   }
}
