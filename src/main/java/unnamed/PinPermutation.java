/*
 * Holds a permutation and its inverse, where inverse[mapping[i]] == i, so mapping must contain
 * each index from 0 to length-1 exactly once. withInsertions builds a longer permutation: existing
 * values shift up by n, a shuffled 0..n-1 is placed at sorted random positions, and the new
 * instance gets its own Random seeded from this one.
 */
package unnamed;

import java.util.Arrays;
import java.util.Random;

public final class PinPermutation {
    public final int[] inverse;
    public final int[] mapping;
    public final Random random;

    public PinPermutation(Random random) {
        this(new int[0], random);
    }

    public PinPermutation(int[] mapping, Random random) {
        this.mapping = mapping;
        this.random = random;
        this.inverse = new int[mapping.length];
        int i = 0;
        while (true) {
            int[] inverse = this.inverse;
            if (i < inverse.length) {
                inverse[mapping[i]] = i;
                i++;
            } else {
                return;
            }
        }
    }

    public PinPermutation() {
        this(new Random());
    }

    public final PinPermutation withInsertions(int n) {
        int[] positions = new int[n];
        int[] inserted = new int[n];
        for (int i = 0; i < n; i++) {
            positions[i] = this.random.nextInt(this.mapping.length + 1);
            // This inside-out shuffle leaves inserted holding a random ordering of 0..n-1.
            int swap = this.random.nextInt(i + 1);
            inserted[i] = inserted[swap];
            inserted[swap] = i;
        }
        Arrays.sort(positions);
        int[] result = new int[this.mapping.length + n];
        int source = 0;
        int next = 0;
        for (int i = 0; i < this.mapping.length + n; i++) {
            // Insertion positions refer to indices in the original mapping.
            if (next < positions.length && source == positions[next]) {
                result[i] = inserted[next];
                next++;
            } else {
                int value = this.mapping[source];
                result[i] = value;
                if (value >= 0) {
                    result[i] = value + n;
                }
                source++;
            }
        }
        return new PinPermutation(result, new Random(this.random.nextLong()));
    }
}
