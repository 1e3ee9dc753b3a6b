/*
 * A two-argument function object that takes a composer and change flags. It builds a decorated
 * modifier from its stored modifier, outline and brush, a color derived from size and fraction,
 * and dp scaled through a value read from the composer. It then sets that modifier, a measure
 * policy and locals on the composer, runs content with flags 0, and finishes with p(true).
 */
package unnamed;

public final class OverlayContentLambda extends ab3 implements sl2 {
    public final sl2 content;
    public final float dp;
    public final float fraction;
    public final m04 modifier;
    public final on5 outline;
    public final long size;
    public final gc0 brush;

    public OverlayContentLambda(m04 modifier, on5 outline, long size, float fraction, gc0 brush, float dp, sl2 content) {
        super(2);
        this.modifier = modifier;
        this.outline = outline;
        this.size = size;
        this.fraction = fraction;
        this.brush = brush;
        this.dp = dp;
        this.content = content;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        v21 composer = (v21) composerArg;
        // Only the low two bits of the flags are used. When they equal 2 and skipping.z() holds, Q
        // is called and the method returns sm6.a with no other work.
        int changed = ((Number) changedArg).intValue() & 3;
        sm6 unit = sm6.a;
        if (changed == 2) {
            f31 skipping = (f31) composer;
            if (skipping.z()) {
                skipping.Q();
                return unit;
            }
        }
        long color = e56.d(this.size, this.fraction, composer);
        f31 impl = (f31) composer;
        Object density = impl.j(h41.h);
        float px = ((mn1) density).d0(this.dp);
        m04 decorated = x56.a(bj5.a(e56.c(this.modifier, this.outline, color, this.brush, px), false, ni4.r0), unit, new gj(2, null, 3));
        ws3 measurePolicy = nd0.e(yz2.c, true);
        int keyHash = qt8.b(impl);
        uo4 locals = impl.l();
        m04 materialized = yt8.d(impl, decorated);
        g41 factory = r21.b;
        impl.a0();
        if (impl.S) {
            impl.k(factory);
        } else {
            impl.k0();
        }
        gp8.a(impl, r21.f, measurePolicy);
        gp8.a(impl, r21.e, locals);
        zj setKeyHash = r21.g;
        // The key hash is written when impl.S is set or when it differs from impl.K().
        if (impl.S || !t43.b(impl.K(), keyHash)) {
            li0.x(keyHash, impl, keyHash, setKeyHash);
        }
        gp8.a(impl, r21.d, materialized);
        Integer zero = 0;
        this.content.invoke(impl, zero);
        impl.p(true);
        return unit;
    }
}
