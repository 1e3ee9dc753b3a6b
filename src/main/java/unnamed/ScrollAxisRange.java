package unnamed;


import kotlin.jvm.functions.Function0;
/**
 * Represents the scroll axis range, containing suppliers for the current scroll position
 * and the maximum scroll value, along with a scrolling direction flag.
 */
public final class ScrollAxisRange {
    /**
     * Supplier for the current scroll position value.
     */
    public final Function0 valueSupplier;
    /**
     * Supplier for the maximum allowed scroll value.
     */
    public final Function0 maxValueSupplier;
    /**
     * True if the scrolling direction is reversed.
     */
    public final boolean reverseScrolling;

    /**
     * Constructor.
     * @param valueSupplier Supplier for the current scroll offset.
     * @param maxValueSupplier Supplier for the maximum scroll offset.
     * @param reverseScrolling Flag indicating if scrolling is reversed.
     */
    public ScrollAxisRange(Function0 valueSupplier, Function0 maxValueSupplier, boolean reverseScrolling) {
        // Suppliers are stored rather than values, so every read reflects the scroll state at that
        // moment.
        this.valueSupplier = valueSupplier;
        this.maxValueSupplier = maxValueSupplier;
        this.reverseScrolling = reverseScrolling;
    }

    /**
     * Returns a string representation of the scroll axis range,
     * including the current and maximum scroll values.
     * <p>Example: ScrollAxisRange(value=0.0, maxValue=100.0, reverseScrolling=false)</p>
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ScrollAxisRange(value=");
        // Each call re-invokes both suppliers, so the text shows current values, not those at
        // construction. A supplier returning anything but a Number throws here.
        sb.append(((Number) this.valueSupplier.invoke()).floatValue());
        sb.append(", maxValue=");
        sb.append(((Number) this.maxValueSupplier.invoke()).floatValue());
        sb.append(", reverseScrolling=");
        return StringUtils.appendAndBuild(sb, this.reverseScrolling, ')');
    }
}
