/*
 * Builds one shared tween spec once, at class initialization, for reuse.
 */
package unnamed;

public abstract class AnimationSpecs {
   public static final TweenSpec animationSpec;

   static {
      animationSpec = Strings.tween(300, 0, Easings.STANDARD, 2);
   }
}
