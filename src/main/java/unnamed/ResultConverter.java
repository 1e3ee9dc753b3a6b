/*
 * Single-method interface that produces a result object given a Kotlin Continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ResultConverter {
    Object convert(Continuation continuation2);
}
