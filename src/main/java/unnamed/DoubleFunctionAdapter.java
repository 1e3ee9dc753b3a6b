/*
 * Adapts a ContentFunction to DoubleUnaryOperator: each input is boxed as a Double, passed to
 * invoke, and the result is unboxed as a Number.
 */
package unnamed;

import java.util.function.DoubleUnaryOperator;

public final class DoubleFunctionAdapter implements DoubleUnaryOperator {
  public final int kind;
  public final ContentFunction function;

  public DoubleFunctionAdapter(ContentFunction function, int kind) {
    this.kind = kind;
    this.function = function;
  }

  @Override
  public final double applyAsDouble(double value) {
    int kind = this.kind;
    ContentFunction function = this.function;
    // Both branches convert the same way, and a result that is not a Number throws
    // ClassCastException.
    switch (kind) {
      case 0:
        return ((Number) function.invoke(Double.valueOf(value))).doubleValue();
      default:
        return ((Number) function.invoke(Double.valueOf(value))).doubleValue();
    }
  }
}
