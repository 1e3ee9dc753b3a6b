/*
 * A singleton Kotlin function reference of arity 1, declared as QuadRecord's getExtractedPath,
 * whose invoke casts its argument to QuadRecord and returns a path from it.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ExtractedPathReference extends FunctionReferenceImpl implements Function1 {
    public static final ExtractedPathReference INSTANCE = new ExtractedPathReference(1, QuadRecord.class, "getExtractedPath", "getExtractedPath()Ljava/lang/String;", 0);

    @Override
    public final Object invoke(Object obj) {
        QuadRecord quad = (QuadRecord) obj;
        quad.getClass();
        // The result is whatever getShotPath returns; an argument that is not a QuadRecord fails
        // the cast with ClassCastException.
        return quad.getShotPath();
    }

    public ExtractedPathReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
