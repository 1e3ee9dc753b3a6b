/*
 * Three-argument function object that builds a height range from line counts. It measures the text
 * height of one line and of two lines in the style held by source, takes the difference as the
 * per-line height, and turns startIndex and endIndex into a minimum and a maximum height.
 * Intermediate values are stored with impl.h0 and recomputed only when an impl.f check on their
 * inputs reports true or the value from impl.K is u21.a.
 */
package unnamed;

public final class LazySpanModifier extends ab3 implements ul2 {
    public final int startIndex;
    public final int endIndex;
    public final hd6 source;

    public LazySpanModifier(int startIndex, int endIndex, hd6 source) {
        super(3);
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.source = source;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        m04 baseModifier = (m04) arg1;
        v21 compose = (v21) arg2;
        ((Number) arg3).intValue();
        f31 impl = (f31) compose;
        impl.W(408240218);

        int nFrom = this.startIndex;
        int nTo = this.endIndex;
        // pb9.a receives both bounds before any measuring.
        pb9.a(nFrom, nTo);

        j04 result2 = j04.a;
        // The default bounds 1 and Integer.MAX_VALUE need no measuring, so j04.a is returned
        // unchanged; impl.p(false) runs on both return paths.
        if (nFrom == 1 && nTo == Integer.MAX_VALUE) {
            impl.p(false);
            return result2;
        }
        mn1 densityScope = (mn1) impl.j(h41.h);
        qg2 resourceResolver = (qg2) impl.j(h41.k);
        mb3 layoutDirection = (mb3) impl.j(h41.n);

        hd6 styleBundle = this.source;
        boolean hashFlag1 = impl.f(styleBundle) | impl.f(layoutDirection);

        Object cached = impl.K();
        vx3 empty = u21.a;
        // The style is rebuilt with zm8.b from source and the layout direction.
        if (hashFlag1 || cached == empty) {
            cached = zm8.b(styleBundle, layoutDirection);
            impl.h0(cached);
        }
        hd6 fontHolder = (hd6) cached;

        hashFlag1 = impl.f(resourceResolver) | impl.f(fontHolder);
        cached = impl.K();
        if (hashFlag1 || cached == empty) {
            yw5 spanStyle = fontHolder.a;
            v66 fontFamily = spanStyle.f;
            nh2 fontStyle = spanStyle.c;
            // A missing font style, weight or stretch falls back to nh2.e, 0 or 65535 before the
            // font is resolved.
            if (fontStyle == null) {
                fontStyle = nh2.e;
            }
            lh2 fontWeightObj = spanStyle.d;
            int fontWeight = fontWeightObj != null ? fontWeightObj.a : 0;
            mh2 fontStretchObj = spanStyle.e;
            int fontStretch = fontStretchObj != null ? fontStretchObj.a : 65535;

            cached = ((rg2) resourceResolver).b(fontFamily, fontStyle, fontWeight, fontStretch);
            impl.h0(cached);
        }
        kz5 resolved = (kz5) cached;

        Object resolvedValue = resolved.getValue();
        hashFlag1 = impl.f(densityScope) | impl.f(resourceResolver) | impl.f(styleBundle) | impl.f(layoutDirection);
        hashFlag1 = impl.f(resolvedValue) | hashFlag1;
        Object cached1 = impl.K();
        if (hashFlag1 || cached1 == empty) {
            // Measures one line of ka6.a text; only the low 32 bits of the returned long are kept.
            cached1 = (int) (ka6.a(
                    fontHolder,
                    densityScope,
                    resourceResolver,
                    ka6.a,
                    1
            ) & 0xFFFFFFFFL);
            impl.h0(cached1);
        }
        int baseMetricPart1 = ((Number) cached1).intValue();

        Object resolvedValue2 = resolved.getValue();
        hashFlag1 = impl.f(densityScope) | impl.f(resourceResolver);
        hashFlag1 = impl.f(styleBundle) | hashFlag1 | impl.f(layoutDirection) | impl.f(resolvedValue2);
        Object cached2 = impl.K();
        if (hashFlag1 || cached2 == empty) {
            String strEmpty = ka6.a;

            // Two copies of the same text on separate lines give the two-line value, so
            // subtracting the one-line value leaves the step per added line.
            cached2 = (int) (ka6.a(
                    fontHolder,
                    densityScope,
                    resourceResolver,
                    strEmpty + "\n" + strEmpty,
                    2
            ) & 0xFFFFFFFFL);
            impl.h0(cached2);
        }
        int baseMetricPart2 = ((Number) cached2).intValue();

        // Height of one extra line
        int diff = baseMetricPart2 - baseMetricPart1;

        Integer arg3Dup = null;
        Integer n;
        if (nFrom == 1) {
            n = null;
        } else {
            n = Integer.valueOf((nFrom - 1) * diff + baseMetricPart1);
        }
        if (nTo != Integer.MAX_VALUE) {
            arg3Dup = Integer.valueOf((nTo - 1) * diff + baseMetricPart1);
        }

        // Unset bounds reach d.e as Float.NaN; set ones go through densityScope.O first.
        m04 calculated = androidx.compose.foundation.layout.d.e(
                result2,
                n != null ? densityScope.O(n.intValue()) : Float.NaN,
                arg3Dup != null ? densityScope.O(arg3Dup.intValue()) : Float.NaN
        );

        impl.p(false);
        return calculated;
    }
}
