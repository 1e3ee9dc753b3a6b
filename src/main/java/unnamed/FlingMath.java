/*
 * Holds one constant: ln(0.78) / ln(0.9), about 2.358.
 */
package unnamed;

public abstract class FlingMath {
    public static final float FRICTION_RATIO = (float)(Math.log(0.78) / Math.log(0.9));
}
