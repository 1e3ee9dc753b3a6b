/*
 * Interface for transitions between Instant2 values, where transform measures a proportion from
 * the three values and passes it with them to apply.
 */
package unnamed;

public interface ValueTransition {
    boolean isEnabled();

    long measure(Instant2 newValue, Instant2 oldValueBefore, Instant2 oldValueAfter);
    Instant2 apply(long proportion, Instant2 value1, Instant2 value2, Instant2 target);
    Instant2 reverse(long proportion, Instant2 value1, Instant2 value2, Instant2 target);

    default Instant2 transform(Instant2 value1, Instant2 value2, Instant2 target) {
        long proportion = measure(value1, value2, target);
        Instant2 result = apply(proportion, value1, value2, target);
        return result;
    }
}
