/*
 * Immutable triple of an entry, its track and an index; the constructor takes entry before track.
 */
package unnamed;

public final class ParsedEntry {
   public final TrackInfo track;
   public final EntryInfo entry;
   public final int index;

   public ParsedEntry(EntryInfo entry, TrackInfo track, int index) {
      this.track = track;
      this.entry = entry;
      this.index = index;
   }
}
