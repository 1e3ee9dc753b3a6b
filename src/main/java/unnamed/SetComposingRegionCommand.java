/*
 * Edit command that replaces the buffer's composing region with the span between start and end,
 * after clamping both to the text bounds. equals and hashCode compare only the two offsets, so
 * equal commands hash equally.
 */
package unnamed;

public final class SetComposingRegionCommand implements EditCommand {
   public final int end;
   public final int start;

   public SetComposingRegionCommand(int start, int end) {
      this.start = start;
      this.end = end;
   }

   public final void applyTo(EditingBuffer buffer) {
      boolean hasComposition;
      // A compositionStart of -1 marks no composing region. An existing region is always cleared
      // first, so a collapsed range leaves the buffer with none.
      if (buffer.compositionStart != -1) {
         hasComposition = true;
      } else {
         hasComposition = false;
      }

      TextBuffer text = (TextBuffer) buffer.text;
      if (hasComposition) {
         buffer.compositionStart = -1;
         buffer.compositionEnd = -1;
      }

      // Offsets outside the text are clamped to 0..length. For example, start 8 and end 3 on a
      // 5-character text give 5 and 3, which are swapped to set the region 3..5.
      int clampedStart = RangeUtils.clamp(this.start, 0, text.length());
      int clampedEnd = RangeUtils.clamp(this.end, 0, text.length());
      // Offsets that are equal after clamping set no region; for example, start 7 and end 9 on 5
      // characters both clamp to 5.
      if (clampedStart != clampedEnd) {
         if (clampedStart < clampedEnd) {
            buffer.setComposition(clampedStart, clampedEnd);
         } else {
            buffer.setComposition(clampedEnd, clampedStart);
         }

      }
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SetComposingRegionCommand)) {
         return false;
      } else {
         SetComposingRegionCommand command = (SetComposingRegionCommand)other;
         if (this.start != command.start) {
            return false;
         } else {
            return this.end == command.end;
         }
      }
   }

   public final int hashCode() {
      return this.start * 31 + this.end;
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder("SetComposingRegionCommand(start=");
      builder.append(this.start);
      builder.append(", end=");
      return StringUtils.appendWithSuffix(builder, this.end, ')');
   }
}
