/*
 * Three-argument function that returns the element of values at the position given by its second
 * argument, boxed as an Integer.
 */
package unnamed;

public final class IntArrayLookup extends FunctionBase implements TriFunction {
   public final int mode;
   public final int[] values;

   public IntArrayLookup(int[] values, int mode) {
      super(3);
      this.mode = mode;
      this.values = values;
   }

   @Override
   public final Object invoke(Object scope, Object index, Object ignored) {
      // Both branches are identical, so mode never changes the result.
      switch(this.mode) {
      case 0: {
         int position = ((Number)index).intValue();
         ((Number)ignored).intValue();
         return Integer.valueOf(this.values[position]);
      }
      default: {
         int position = ((Number)index).intValue();
         ((Number)ignored).intValue();
         return Integer.valueOf(this.values[position]);
      }
      }
   }
}
