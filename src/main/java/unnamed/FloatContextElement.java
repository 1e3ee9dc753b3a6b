/*
 * Context element carrying a scale factor that starts at 1.0 and is read live from a mutable
 * holder; lookup, combining and key removal go to shared context helpers, and fold applies the
 * operation once, to this single element.
 */
package unnamed;

public final class FloatContextElement implements ScaleElement {
   public final MutableFloatHolder holder;

   public FloatContextElement() {
      this.holder = new MutableFloatHolder(1.0F);
   }

   @Override
   public final float getScaleFactor() {
      return this.holder.getValue();
   }

   @Override
   public final Context2 plus(Context2 context) {
      return ContextElements.plus(this, context);
   }

   @Override
   public final ContextElement get(ContextKey key) {
      return ContextElements.get(this, key);
   }

   @Override
   public final Context2 minusKey(ContextKey key) {
      return ContextElements.minusKey(this, key);
   }

   @Override
   public final Object fold(BinaryFunction operation, Object initial) {
      return operation.invoke(initial, this);
   }
}
