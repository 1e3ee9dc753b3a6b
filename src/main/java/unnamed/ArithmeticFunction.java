/*
 * Evaluates a call by the integer kind fixed at construction and ignores both the store and the
 * argument list. Kinds 1 and 2 return the function object itself, kind 3 returns the number zero,
 * and every other kind returns undefined.
 */
package unnamed;

import java.util.List;

public final class ArithmeticFunction extends FunctionBase2 {
    public final int kind;

    public ArithmeticFunction(String name, int kind) {
        super(name);
        this.kind = kind;
    }

    @Override
    public final EvalValue evaluate(MetadataStore bridge, List args) {
        switch (kind) {
            case 0: {
                return EvalValue.UNDEFINED;
            }
            case 1:
            case 2: {
                return this;
            }
            case 3: {
                return new NumberValue(0.0);
            }
            default: {
                return EvalValue.UNDEFINED;
            }
        }
    }
}
