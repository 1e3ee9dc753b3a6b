/*
 * Turns a list of diagonal runs (snakes) between an old list and a new list into two status
 * arrays, one per list. Each entry packs the index of the matching position in the other list
 * shifted left by 4, with a flag in the low 4 bits, and 0 means unmatched. The constructor
 * brackets the snakes with zero-length runs at the start and end, flags every position on a
 * diagonal, then searches the gaps between diagonals for old items that moved. removeMatch takes
 * one pending match out of a deque and shifts the positions of the entries after it.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class MyersDiff {
    public final TaggedHolder diffInput;
    public final int[] newIndexes;
    public final int newSize;
    public final int[] oldIndexes;
    public final int oldSize;
    public final ArrayList snakes;
    /**
     * Constant true, so the move search in the constructor always runs.
     */
    public final boolean ready = true;

    public MyersDiff(TaggedHolder diffInput, ArrayList snakes, int[] oldIndexes, int[] newIndexes) {
        this.snakes = snakes;
        this.oldIndexes = oldIndexes;
        this.newIndexes = newIndexes;
        // Both arrays are zeroed because 0 means that no match has been found. They must be at
        // least as long as their list.
        Arrays.fill(oldIndexes, 0);
        Arrays.fill(newIndexes, 0);
        this.diffInput = diffInput;
        BackgroundTask3 lists = (BackgroundTask3) diffInput.payload;
        this.oldSize = ((List) lists.oldItems).size();
        this.newSize = ((List) lists.newItems).size();
        DiffOperation first = snakes.isEmpty() ? null : (DiffOperation) snakes.get(0);
        // A zero-length run at (0,0) is added unless the first snake already starts there, so the
        // gap scan begins at position 0 of both lists.
        if (first == null || first.oldStart != 0 || first.newStart != 0) {
            snakes.add(0, new DiffOperation(0, 0, 0));
        }
        // The closing zero-length run at (oldSize, newSize) makes the last gap reach the end of
        // both lists.
        snakes.add(new DiffOperation(this.oldSize, this.newSize, 0));
        // Flag every position on a diagonal as unchanged (1) or changed (2)
        Iterator it = snakes.iterator();
        while (it.hasNext()) {
            DiffOperation next = (DiffOperation) it.next();
            for (int k = 0; k < next.length; k++) {
                int oldPos = next.oldStart + k;
                int newPos = next.newStart + k;
                int flag = diffInput.contentsMatch(oldPos, newPos) ? 1 : 2;
                // If old 3 lines up with new 5 and the contents match, the old entry becomes (5
                // shl 4) or 1, which is 81, and new 5 stores 3 the same way.
                this.oldIndexes[oldPos] = (newPos << 4) | flag;
                this.newIndexes[newPos] = flag | (oldPos << 4);
            }
        }
        if (this.ready) {
            // Look for moves of old items outside the diagonals: moved unchanged (8) or moved changed (4)
            Iterator it2 = this.snakes.iterator();
            int i = 0;
            while (it2.hasNext()) {
                DiffOperation diffOperation = (DiffOperation) it2.next();
                // Only old positions in the gap before this snake are examined.
                while (i < diffOperation.oldStart) {
                    if (this.oldIndexes[i] == 0) {
                        int size = snakes.size();
                        int snakeIndex = 0;
                        int j = 0;
                        while (true) {
                            if (snakeIndex >= size) {
                                break;
                            }
                            DiffOperation candidate = (DiffOperation) snakes.get(snakeIndex);
                            // When j reaches a snake's newStart, it jumps past that snake, so only
                            // new positions in gaps are tried. The search ends after the last
                            // snake.
                            if (j >= candidate.newStart) {
                                j = candidate.length + candidate.newStart;
                                snakeIndex++;
                                continue;
                            }
                            // The first new position that is still unclaimed and holds the same
                            // item wins. Both sides are then claimed so no later old item can take
                            // it.
                            if (this.newIndexes[j] == 0 && this.diffInput.itemsMatch(i, j)) {
                                int flag = this.diffInput.contentsMatch(i, j) ? 8 : 4;
                                this.oldIndexes[i] = (j << 4) | flag;
                                this.newIndexes[j] = (i << 4) | flag;
                                break;
                            }
                            j++;
                        }
                    }
                    i++;
                }
                // Old positions covered by the current snake are skipped.
                i = diffOperation.length + diffOperation.oldStart;
            }
        }
    }

    /**
     * Removes the first entry with the given owner position and removal flag. Every entry after it
     * is shifted one place, down for a removal and up otherwise. When nothing matches, the
     * iterator is already exhausted, so no entry is shifted and null is returned.
     */
    public static PendingMatch removeMatch(ArrayDeque deque, int position, boolean removal) {
        Iterator it = deque.iterator();
        PendingMatch pendingMatch;
        while (true) {
            if (!it.hasNext()) {
                pendingMatch = null;
                break;
            }
            pendingMatch = (PendingMatch) it.next();
            if (pendingMatch.ownerPosition == position && pendingMatch.removal == removal) {
                it.remove();
                break;
            }
        }
        while (it.hasNext()) {
            PendingMatch pendingMatch2 = (PendingMatch) it.next();
            if (removal) {
                pendingMatch2.currentPosition--;
            } else {
                pendingMatch2.currentPosition++;
            }
        }
        return pendingMatch;
    }
}
