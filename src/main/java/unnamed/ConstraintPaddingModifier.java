/*
 * Layout modifier holding an optional minimum and maximum width and height, where a NaN value
 * leaves a bound unset. computeConstraints turns the set bounds into one packed constraint value
 * through measureScope.m0 and v61.a. The measure method d merges that value with the incoming
 * constraints, and the four intrinsic-size methods use it either to answer directly or to adjust
 * the child's own value. constrainAspect chooses between v61.e and a per-edge merge inside d.
 */
package unnamed;

public final class ConstraintPaddingModifier extends l04 implements sb3 {
    public float minWidth;
    public float minHeight;
    public float maxWidth;
    public float maxHeight;
    public boolean constrainAspect;

    public final long computeConstraints(ys3 measureScope) {
        int maxW;
        int maxH;
        int minW;
        int minH;

        // An unset maximum means unbounded, Integer.MAX_VALUE; a set one is converted by m0 and
        // floored at 0.
        if (cs1.a(this.maxWidth, Float.NaN)) {
            maxW = Integer.MAX_VALUE;
        } else {
            maxW = measureScope.m0(this.maxWidth);
            if (maxW < 0) {
                maxW = 0;
            }
        }

        if (cs1.a(this.maxHeight, Float.NaN)) {
            maxH = Integer.MAX_VALUE;
        } else {
            maxH = measureScope.m0(this.maxHeight);
            if (maxH < 0) {
                maxH = 0;
            }
        }

        // A set minimum is capped at the maximum and floored at 0. Example: m0 gives 300 with maxW
        // 200, so minW is 200. Only with no maximum can it reach Integer.MAX_VALUE, and then 0 is
        // used.
        if (cs1.a(this.minWidth, Float.NaN)) {
            minW = 0;
        } else {
            int temp = measureScope.m0(this.minWidth);
            if (temp > maxW) {
                temp = maxW;
            }
            if (temp < 0) {
                temp = 0;
            }
            minW = (temp == Integer.MAX_VALUE) ? 0 : temp;
        }

        if (cs1.a(this.minHeight, Float.NaN)) {
            minH = 0;
        } else {
            int temp = measureScope.m0(this.minHeight);
            if (temp > maxH) {
                temp = maxH;
            }
            if (temp < 0) {
                temp = 0;
            }
            minH = (temp == Integer.MAX_VALUE) ? 0 : temp;
        }

        return v61.a(minW, maxW, minH, maxH);
    }

    @Override
    public final int a(ao3 scope, ps3 measurable, int i) {
        long cons = computeConstraints(scope);
        // When s61.f holds for the own constraints, s61.h of them is returned without asking the
        // child; otherwise the child's measurable.o value goes through v61.g with them. The other
        // three intrinsic methods follow the same shape.
        if (s61.f(cons)) {
            return s61.h(cons);
        }
        int baseW = measurable.o(i);
        return v61.g(baseW, cons);
    }

    @Override
    public final xs3 d(ys3 measureScope, ps3 measurable, long constraints) {
        long cons = computeConstraints(measureScope);
        long finalCons;

        // With constrainAspect both constraint values go to v61.e; otherwise each edge is merged
        // separately below.
        if (this.constrainAspect) {
            finalCons = v61.e(constraints, cons);
        } else {
            int w1, w2, h1, h2;

            // An unset bound comes from the incoming constraints and may not cross this modifier's
            // opposite bound: an unset lower bound is capped at the own upper one, and an unset
            // upper bound is raised to at least the own lower one. A set bound is taken from cons
            // unchanged.
            if (cs1.a(this.minWidth, Float.NaN)) {
                w1 = s61.j(constraints);
                int temp = s61.h(cons);
                if (w1 > temp) {
                    w1 = temp;
                }
            } else {
                w1 = s61.j(cons);
            }

            if (cs1.a(this.maxWidth, Float.NaN)) {
                w2 = s61.h(constraints);
                int temp = s61.j(cons);
                if (w2 < temp) {
                    w2 = temp;
                }
            } else {
                w2 = s61.h(cons);
            }

            if (cs1.a(this.minHeight, Float.NaN)) {
                h1 = s61.i(constraints);
                int temp = s61.g(cons);
                if (h1 > temp) {
                    h1 = temp;
                }
            } else {
                h1 = s61.i(cons);
            }

            if (cs1.a(this.maxHeight, Float.NaN)) {
                h2 = s61.g(constraints);
                int temp = s61.i(cons);
                if (h2 < temp) {
                    h2 = temp;
                }
            } else {
                h2 = s61.g(cons);
            }

            finalCons = v61.a(w1, w2, h1, h2);
        }

        // The child is measured once with the merged constraints, and the result is built from the
        // placeable's a and b.
        br4 placeable = measurable.r(finalCons);
        return measureScope.H(placeable.a, placeable.b, bz1.a, new ki(placeable, 11));
    }

    @Override
    public final int f(ao3 scope, ps3 measurable, int i) {
        long cons = computeConstraints(scope);
        if (s61.e(cons)) {
            return s61.g(cons);
        }
        int baseH = measurable.a(i);
        return v61.f(baseH, cons);
    }

    @Override
    public final int g(ao3 scope, ps3 measurable, int i) {
        long cons = computeConstraints(scope);
        if (s61.e(cons)) {
            return s61.g(cons);
        }
        int baseH = measurable.W(i);
        return v61.f(baseH, cons);
    }

    @Override
    public final int j(ao3 scope, ps3 measurable, int i) {
        long cons = computeConstraints(scope);
        if (s61.f(cons)) {
            return s61.h(cons);
        }
        int baseW = measurable.n(i);
        return v61.g(baseW, cons);
    }
}
