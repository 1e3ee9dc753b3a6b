/*
 * Precomputes one default set of color-appearance viewing conditions. The static block derives
 * per-channel white responses, a degree of adaptation, a luminance-level factor and background
 * factors from g03's values. It then passes them by position to the constructor, which only stores
 * them.
 */
package unnamed;

public final class ViewingConditions {
  public static final ViewingConditions DEFAULT;

  public final float achromaticResponse;
  public final float adaptingLuminance;
  public final float backgroundFactor;
  public final float backgroundFactorRoot;
  public final float brightnessFactor;
  public final float chromaticCoefficient;
  public final float discountFactor;
  public final float exponentialNonlinearity;
  public final float surroundFactor;
  public final float[] whitePoint;

  public ViewingConditions(
      float adaptingLuminance,
      float achromaticResponse,
      float exponentialNonlinearity,
      float chromaticCoefficient,
      float surroundFactor,
      float discountFactor,
      float[] whitePoint,
      float backgroundFactor,
      float backgroundFactorRoot,
      float brightnessFactor) {
    this.adaptingLuminance = adaptingLuminance;
    this.achromaticResponse = achromaticResponse;
    this.exponentialNonlinearity = exponentialNonlinearity;
    this.chromaticCoefficient = chromaticCoefficient;
    this.surroundFactor = surroundFactor;
    this.discountFactor = discountFactor;
    this.whitePoint = whitePoint;
    this.backgroundFactor = backgroundFactor;
    this.backgroundFactorRoot = backgroundFactorRoot;
    this.brightnessFactor = brightnessFactor;
  }

  static {
    float luminance = (float) (((((double) g03.h()) * 63.66197723675813d) / 100.0d));
    float[] whitePoint = g03.c;
    float[][] matrix = g03.a;
    // The white point goes through g03.a row by row, giving one response per channel.
    float rW = ((matrix[0][0] * whitePoint[0]) + (matrix[0][1] * whitePoint[1]) + (matrix[0][2] * whitePoint[2]));
    float gW = ((matrix[1][0] * whitePoint[0]) + (matrix[1][1] * whitePoint[1]) + (matrix[1][2] * whitePoint[2]));
    float bW = ((whitePoint[0] * matrix[2][0]) + (whitePoint[1] * matrix[2][1]) + (whitePoint[2] * matrix[2][2]));
    // Degree of adaptation, clamped to [0, 1]
    float degree = ((double) (1.0f - (((float) Math.exp((double) (((-luminance) - 42.0f) / 92.0f))) * 0.2777778f))) * 1.0d > 1.0d ? 1.0f : ((double) (1.0f - (((float) Math.exp((double) (((-luminance) - 42.0f) / 92.0f))) * 0.2777778f))) * 1.0d < 0.0d ? 0.0f : 1.0f - (((float) Math.exp((double) (((-luminance) - 42.0f) / 92.0f))) * 0.2777778f);
    // Each factor blends 100 over the channel response with 1 by degree, so degree 1 gives 100/rW
    // alone.
    float rD = ((100.0f / rW) * degree) + 1.0f - degree;
    float gD = ((100.0f / gW) * degree) + 1.0f - degree;
    float bD = ((100.0f / bW) * degree) + 1.0f - degree;
    float[] rgbD = {rD, gD, bD};
    // k4 is 1/(5L+1)^4: L = 0 gives k4 = 1 and fl = 0, and a large L drives k4 to 0, so fl follows
    // 0.1 times the cube root of 5L.
    float k4 = (1.0f / ((5.0f * luminance) + 1.0f)) * (1.0f / ((5.0f * luminance) + 1.0f)) * (1.0f / ((5.0f * luminance) + 1.0f)) * (1.0f / ((luminance * 5.0f) + 1.0f));
    float fl = (0.1f * (1.0f - k4) * (1.0f - k4) * ((float) Math.cbrt(luminance * 5.0d))) + (k4 * luminance);
    float backgroundRatio = g03.h() / whitePoint[1];
    float zFactor = 1.48f + ((float) Math.sqrt((double) backgroundRatio));
    // For example, a ratio of 0.2 gives zFactor ≈ 1.927 and nbbFactor ≈ 1.0.
    float nbbFactor = 0.725f / ((float) Math.pow((double) backgroundRatio, 0.2d));
    float[] rgbAF = {(float) Math.pow((double) (((rgbD[0] * fl) * rW) / 100.0d), 0.42d), (float) Math.pow((double) (((rgbD[1] * fl) * gW) / 100.0d), 0.42d), (float) Math.pow((double) (((rgbD[2] * fl) * bW) / 100.0d), 0.42d)};
    float rF = rgbAF[0];
    float gF = rgbAF[1];
    float bF = rgbAF[2];
    // The compressed responses saturate toward 400 as their inputs grow.
    float[] rgbA = {(rF * 400.0f) / (rF + 27.13f), (gF * 400.0f) / (gF + 27.13f), (bF * 400.0f) / (bF + 27.13f)};
    // By position, adaptingLuminance gets the background ratio, achromaticResponse gets (2R + G +
    // 0.05B) times nbbFactor, and exponentialNonlinearity and chromaticCoefficient both get
    // nbbFactor. The rest follow: surroundFactor 0.69, discountFactor 1, whitePoint rgbD,
    // backgroundFactor fl, backgroundFactorRoot fl^0.25, brightnessFactor zFactor.
    DEFAULT = new ViewingConditions(backgroundRatio, ((rgbA[0] * 2.0f) + rgbA[1] + (rgbA[2] * 0.05f)) * nbbFactor, nbbFactor, nbbFactor, 0.69f, 1.0f, rgbD, fl, (float) Math.pow((double) fl, 0.25d), zFactor);
  }
}
