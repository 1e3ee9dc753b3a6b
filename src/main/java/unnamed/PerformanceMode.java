/*
 * Three modes with fixed int codes 0, 1 and 2. getValue returns the code given in each constant's
 * declaration.
 */
package unnamed;

public enum PerformanceMode implements IntValued {

    UNKNOWN_PERFORMANCE(0),

    FAST(1),

    ACCURATE(2);

    private final int value;

    PerformanceMode(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return value;
    }
}
