/*
 * Precomputes a tangent at every knot for each of the d output dimensions, then evaluates a
 * segment with hermiteValue and its slope with hermiteDerivative. interpolate and slopeAt use
 * dimension 0 only, while valuesAt, floatValuesAt and slopesAt fill every dimension. The tangents
 * field is scratch storage for the end slopes in the vector methods, so calls on one instance
 * share it.
 */
package unnamed;

/**
 * Cubic Hermite spline through the given knots with monotonicity limiting on the tangents;
 * outside the knots it extrapolates linearly.
 */
public final class SplineInterpolator extends CurveInterpolator {
    public final double[] xs;
    public final double[][] ys;
    public final double[][] slopes;
    public final double[] tangents;

    /**
     * Requires strictly increasing xs, at least two knots, and ys rows that all have the same
     * length d; with a single knot, dm[n - 2] is out of bounds.
     */
    public SplineInterpolator(double[] xs, double[][] ys) {
        int n = xs.length;
        int d = ys[0].length;
        this.tangents = new double[d];
        double[][] dm = new double[n - 1][d];
        double[][] slopes = new double[n][d];
        for (int dim = 0; dim < d; dim++) {
            for (int i = 0; i < n - 1; i++) {
                double dx = xs[i + 1] - xs[i];
                double dm2 = (ys[i + 1][dim] - ys[i][dim]) / dx;
                dm[i][dim] = dm2;
                // An interior tangent averages the secants on either side, while the first knot
                // uses its own secant. For xs [0,1,2] and ys [0,1,3], the secants are 1 and 2 and
                // the tangents are 1, 1.5 and 2.
                slopes[i][dim] = (i == 0) ? dm2 : 0.5 * (dm[i - 1][dim] + dm[i][dim]);
            }
            // The last knot takes the final secant.
            slopes[n - 1][dim] = dm[n - 2][dim];
        }
        for (int i = 0; i < n - 1; i++) {
            for (int dim = 0; dim < d; dim++) {
                double dm3 = dm[i][dim];
                // A flat segment forces zero tangents at both its ends, so the curve does not
                // overshoot there.
                if (dm3 == 0.0) {
                    slopes[i][dim] = 0.0;
                    slopes[i + 1][dim] = 0.0;
                } else {
                    double t = slopes[i][dim] / dm3;
                    double u = slopes[i + 1][dim] / dm3;
                    double h = Math.hypot(t, u);
                    // Tangents far larger than the secant are scaled down together by 3/h. For
                    // example, secant 1 with tangents 8 and 8 gives h ≈ 11.31, and both tangents
                    // become about 2.12.
                    if (h > 9.0) {
                        double s = 3.0 / h;
                        slopes[i][dim] = s * t * dm[i][dim];
                        slopes[i + 1][dim] = s * u * dm[i][dim];
                    }
                }
            }
        }
        this.xs = xs;
        this.ys = ys;
        this.slopes = slopes;
    }

    /**
     * Returns the derivative with respect to the normalized t, so callers divide by h to get the
     * slope in x; at t = 0 the result is h·m0.
     */
    public static double hermiteDerivative(double h, double t, double y0, double y1, double m0, double m1) {
        double t2 = t * t;
        double sixT = t * 6.0;
        double threeH = 3.0 * h;
        return h * m0 + (threeH * m0 * t2 + (threeH * m1 * t2 + (6.0 * t2 * y0 + (sixT * y1 + -6.0 * t2 * y1) - sixT * y0))
                - 2.0 * h * m1 * t - 4.0 * h * m0 * t);
    }

    /**
     * Evaluates the cubic Hermite basis with tangents scaled by h; at t = 0 it returns y0, and at
     * t = 1 it returns y1.
     */
    public static double hermiteValue(double h, double t, double y0, double y1, double m0, double m1) {
        double t2 = t * t;
        double t3 = t2 * t;
        double threeT2 = 3.0 * t2;
        double hm1 = h * m1;
        double hm0 = h * m0;
        return hm0 * t + (t3 * hm0 + (hm1 * t3 + (t3 * 2.0 * y0 + (threeT2 * y1 + -2.0 * t3 * y1) - threeT2 * y0 + y0))
                - hm1 * t2 - h * 2.0 * m0 * t2);
    }

    @Override
    public final double interpolate(double t) {
        double[] xs = this.xs;
        int n = xs.length;
        double xFirst = xs[0];
        // Outside the knots the value follows the straight line through the end knot, using the
        // curve's slope at that knot.
        if (t <= xFirst) {
            return this.ys[0][0] + ((t - xFirst) * slopeAt(xFirst));
        }
        double xLast = xs[n - 1];
        if (t >= xLast) {
            return this.ys[n - 1][0] + ((t - xLast) * slopeAt(xLast));
        }
        // A linear scan finds the segment, so each lookup costs O(n) in the number of knots.
        for (int i = 0; i < n - 1; i++) {
            if (t == xs[i]) {
                return this.ys[i][0];
            }
            int i2 = i + 1;
            if (t < xs[i2]) {
                double t2 = t - xs[i];
                double h = xs[i2] - xs[i];
                return hermiteValue(h, t2 / h, this.ys[i][0], this.ys[i2][0], this.slopes[i][0], this.slopes[i2][0]);
            }
        }
        // Reached only when t fails every comparison, as a NaN input does, so NaN yields 0.
        return 0.0d;
    }

    @Override
    public final void valuesAt(double t, double[] out) {
        double[] xs = this.xs;
        int n = xs.length;
        int d = this.ys[0].length;
        double xFirst = xs[0];
        if (t <= xFirst) {
            // The end slopes are written into the shared tangents array before extrapolating each
            // dimension.
            slopesAt(xFirst, this.tangents);
            for (int dim = 0; dim < d; dim++) {
                out[dim] = this.ys[0][dim] + ((t - this.xs[0]) * this.tangents[dim]);
            }
            return;
        }
        double xLast = xs[n - 1];
        if (t >= xLast) {
            slopesAt(xLast, this.tangents);
            for (int dim2 = 0; dim2 < d; dim2++) {
                out[dim2] = this.ys[n - 1][dim2] + ((t - this.xs[n - 1]) * this.tangents[dim2]);
            }
            return;
        }
        for (int i = 0; i < n - 1; i++) {
            // After an exact knot match the loop keeps going, and the segment branch below writes
            // the same values again, because hermiteValue at 0 returns y0.
            if (t == xs[i]) {
                for (int dim3 = 0; dim3 < d; dim3++) {
                    out[dim3] = this.ys[i][dim3];
                }
            }
            int i2 = i + 1;
            if (t < xs[i2]) {
                double t2 = t - xs[i];
                double t3 = t2 / (xs[i2] - xs[i]);
                for (int dim4 = 0; dim4 < d; dim4++) {
                    out[dim4] = hermiteValue(xs[i2] - xs[i], t3, this.ys[i][dim4], this.ys[i2][dim4], this.slopes[i][dim4], this.slopes[i2][dim4]);
                }
                return;
            }
        }
    }

    @Override
    public final void floatValuesAt(double t, float[] out) {
        double[] xs = this.xs;
        int n = xs.length;
        int d = this.ys[0].length;
        double xFirst = xs[0];
        if (t <= xFirst) {
            slopesAt(xFirst, this.tangents);
            for (int dim = 0; dim < d; dim++) {
                out[dim] = (float) (this.ys[0][dim] + ((t - this.xs[0]) * this.tangents[dim]));
            }
            return;
        }
        double xLast = xs[n - 1];
        if (t >= xLast) {
            slopesAt(xLast, this.tangents);
            for (int dim2 = 0; dim2 < d; dim2++) {
                out[dim2] = (float) (this.ys[n - 1][dim2] + ((t - this.xs[n - 1]) * this.tangents[dim2]));
            }
            return;
        }
        for (int i = 0; i < n - 1; i++) {
            if (t == xs[i]) {
                for (int dim3 = 0; dim3 < d; dim3++) {
                    out[dim3] = (float) this.ys[i][dim3];
                }
            }
            int i2 = i + 1;
            if (t < xs[i2]) {
                double t2 = t - xs[i];
                double t3 = t2 / (xs[i2] - xs[i]);
                for (int dim4 = 0; dim4 < d; dim4++) {
                    out[dim4] = (float) hermiteValue(xs[i2] - xs[i], t3, this.ys[i][dim4], this.ys[i2][dim4], this.slopes[i][dim4], this.slopes[i2][dim4]);
                }
                return;
            }
        }
    }

    /**
     * t is clamped into the knot range first, so beyond the ends the slope stays at the end slope
     * of the curve.
     */
    @Override
    public final void slopesAt(double t, double[] out) {
        double[] xs = this.xs;
        int n = xs.length;
        int d = this.ys[0].length;
        double t2;
        if (t <= xs[0]) {
            t2 = xs[0];
        } else if (t >= xs[n - 1]) {
            t2 = xs[n - 1];
        } else {
            t2 = t;
        }
        for (int i = 0; i < n - 1; i++) {
            int i2 = i + 1;
            // A t that lies exactly on an inner knot uses the derivative at the end of the segment
            // to its left.
            if (t2 <= xs[i2]) {
                double t3 = t2 - xs[i];
                double h = xs[i2] - xs[i];
                double t4 = t3 / h;
                for (int dim = 0; dim < d; dim++) {
                    out[dim] = hermiteDerivative(xs[i2] - xs[i], t4, this.ys[i][dim], this.ys[i2][dim], this.slopes[i][dim], this.slopes[i2][dim]) / h;
                }
                return;
            }
        }
    }

    public final double slopeAt(double t) {
        double[] xs = this.xs;
        int n = xs.length;
        double tt;
        // The clamping differs from slopesAt only at xs[0] itself, where both paths evaluate at t
        // = 0 of the first segment and so give the same slope.
        if (t < xs[0]) {
            tt = xs[0];
        } else if (t >= xs[n - 1]) {
            tt = xs[n - 1];
        } else {
            tt = t;
        }
        for (int i = 0; i < n - 1; i++) {
            int i2 = i + 1;
            if (tt <= xs[i2]) {
                double t2 = tt - xs[i];
                double h = xs[i2] - xs[i];
                return hermiteDerivative(xs[i2] - xs[i], t2 / h, this.ys[i][0], this.ys[i2][0], this.slopes[i][0], this.slopes[i2][0]) / h;
            }
        }
        return 0.0d;
    }

    @Override
    public final double[] knots() {
        // Returns the stored array itself, so changes to it alter this interpolator.
        return this.xs;
    }
}
