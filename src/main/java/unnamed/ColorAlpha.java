package unnamed;

public abstract class ColorAlpha {
   public static final UiModifier withAlpha(UiModifier modifier, float alpha) {
      // a layer is only added when the alpha is not fully opaque
      if (alpha == 1.0F) {
         return modifier;
      } else {
         float zero = (float)0;
         // Alpha is the only nonzero value passed to the graphics layer here.
         return androidx.compose.ui.graphics.a.c(modifier, zero, zero, alpha, zero, null, 520187);
      }
   }
}
