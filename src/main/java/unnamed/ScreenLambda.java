/*
 * Captures every argument of an mp8.a call and replays that call when invoked with a composer, so
 * the same inputs reach mp8.a each time. The int passed to invoke is read but not forwarded; the
 * flags that reach mp8.a come from the captured changed value instead.
 */
package unnamed;

public final class ScreenLambda extends ab3 implements sl2 {
    public final u34 shape;
    public final cl2 state;
    public final on5 onClick;
    public final zp0 shapes;
    public final yp0 colors;
    public final ul2 insets;
    public final gc0 typography;
    public final boolean enabled;
    public final int changed;
    public final m04 config;

    public ScreenLambda(cl2 state, m04 config, boolean enabled, on5 onClick, yp0 colors, zp0 shapes, gc0 typography, u34 shape, ul2 insets, int changed) {
        super(2);
        this.state = state;
        this.config = config;
        this.enabled = enabled;
        this.onClick = onClick;
        this.colors = colors;
        this.shapes = shapes;
        this.typography = typography;
        this.shape = shape;
        this.insets = insets;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        v21 composer = (v21) p1;
        ((Number) p2).intValue();
        // Bit 0 is set before zp7.a is applied; example: changed 4 becomes 5, while changed 5
        // stays 5.
        int updatedChanged = zp7.a(this.changed | 1);
        mp8.a(this.state, this.config, this.enabled, this.onClick, this.colors, this.shapes, this.typography, this.shape, this.insets, composer, updatedChanged);
        return sm6.a;
    }
}
