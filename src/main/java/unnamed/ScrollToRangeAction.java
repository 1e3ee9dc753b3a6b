/*
 * A one-argument action that scrolls along the owner's axis by an offset derived from the owner's
 * range size clamped to the range 0 to maxValue, and runs a ScrollAction with the scope marked
 * active while it runs.
 */
package unnamed;

public final class ScrollToRangeAction extends LambdaBase implements AnimationSpec {
    public final ScrollOwner owner;
    public final int maxValue;
    public final LayoutInfo info;

    public ScrollToRangeAction(ScrollOwner owner, int maxValue, LayoutInfo info) {
        super(1);
        this.owner = owner;
        this.maxValue = maxValue;
        this.info = info;
    }

    @Override
    public final Object invoke(Object value) {
        ScrollScope scope = (ScrollScope) value;
        ScrollOwner scrollOwner = this.owner;
        int current = scrollOwner.scrollState.range.size();
        int maxValue = this.maxValue;
        // For example, size 15 with maxValue 10 clamps to 10, which gives an offset of -10
        // normally, or 10 - 10 = 0 when reversed.
        int clamped = MathUtils.coerceIn(current, 0, maxValue);
        int offset;
        if (scrollOwner.reverse) {
            offset = clamped - maxValue;
        } else {
            offset = -clamped;
        }
        boolean vertical = scrollOwner.vertical;
        // Only the owner's scroll axis gets the offset, and the other axis stays 0.
        int x = vertical ? 0 : offset;
        int y = !vertical ? 0 : offset;
        ScrollAction action = new ScrollAction(this.info, x, y, 2);
        // active is true only while action.invoke runs and is reset to false right after.
        scope.active = true;
        action.invoke(scope);
        scope.active = false;
        return Unit.INSTANCE;
    }
}
