/*
 * A two-argument function object that captures every argument of one FieldDecoration.render call
 * and replays it on each invoke. The first argument must be a ComposeState and the second a
 * Number. Before calling render, invoke forces bit 0 of the stored flags on and passes flags and
 * mask through StateLayerDefaults.shuffleBits. The result is always Unit.
 */
package unnamed;


import kotlin.Unit;
public final class InvokeLambda extends LambdaBase implements TwoArgFunction {
    public InvokeLambda(FieldDecoration roundedCornerShape, String str, TwoArgFunction label, boolean z, boolean z2, DecorationConfig contentPadding, DecorationOptions interactionSource, TwoArgFunction function2, TwoArgFunction function22, TwoArgFunction function23, OutlineFactory mutableInteractionSource, DecorationStyle enabled, DecorationSizes colors, TwoArgFunction elevation, int i, int i2, int i3) {
        // Arity 2 is passed to the base class, matching the two parameters that invoke accepts.
        super(2);
        this.target = roundedCornerShape;
        this.label = str;
        this.first = label;
        this.enabled = z;
        this.visible = z2;
        this.config = contentPadding;
        this.options = interactionSource;
        this.second = function2;
        this.third = function22;
        this.fourth = function23;
        this.outlineFactory = mutableInteractionSource;
        this.style = enabled;
        this.sizes = colors;
        this.fifth = elevation;
        this.flags = i;
        this.mask = i2;
        this.extra = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ComposeState composer = (ComposeState) obj;
        ((Number) obj2).intValue();
        // Only bit 0 is forced on. For example, stored flags 6 become 7 and stored flags 7 stay 7
        // before the shuffle. The stored field itself never changes, so repeated invokes give the
        // same input.
        int flags = this.flags | 1;
        // Arguments go back in their captured order, with the composer placed after the last
        // captured function. extra is passed as stored, without going through shuffleBits.
        this.target.render(this.label, this.first, this.enabled, this.visible, this.config, this.options, this.second, this.third, this.fourth, this.outlineFactory, this.style, this.sizes, this.fifth, composer, StateLayerDefaults.shuffleBits(flags), StateLayerDefaults.shuffleBits(this.mask), this.extra);
        return Unit.INSTANCE;
    }

    /**
     * All fields are final and set once in the constructor, so each invoke renders with identical
     * captured values.
     */
    public final FieldDecoration target;
    public final String label;
    public final TwoArgFunction first;
    public final boolean enabled;
    public final boolean visible;
    public final DecorationConfig config;
    public final DecorationOptions options;
    public final TwoArgFunction second;
    public final TwoArgFunction third;
    public final TwoArgFunction fourth;
    public final OutlineFactory outlineFactory;
    public final DecorationStyle style;
    public final DecorationSizes sizes;
    public final TwoArgFunction fifth;
    public final int flags;
    public final int mask;
    public final int extra;
}
