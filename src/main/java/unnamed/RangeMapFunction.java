/*
 * Two conversions over a RangeMapper's range, chosen by mode. Mode 0 passes the number through
 * MathUtils.normalize with the owner's min and max, then through the forward converter. Any other
 * mode applies the inverse converter first and normalize after.
 */
package unnamed;

public final class RangeMapFunction extends LambdaBase implements AnimationSpec{

    public final int mode;
    public final RangeMapper owner;

    public RangeMapFunction(RangeMapper owner, int i) {
        super(1);
        mode = i;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1) {
        int mode = this.mode;
        RangeMapper owner = this.owner;
        switch (mode) {
            case 0:
                final double doubleValue = ((Number) p1).doubleValue();
                return owner.forward.convert(MathUtils.normalize(doubleValue, owner.min, owner.max));
            default:
                double v = ((Number) p1).doubleValue();
                return MathUtils.normalize(owner.inverse.convert(v), owner.min, owner.max);
        }
    }
}
