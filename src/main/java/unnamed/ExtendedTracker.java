/*
 * Interface that adds no members of its own to FunctionBase.
 */
package unnamed;

import kotlin.jvm.internal.FunctionBase;

public interface ExtendedTracker extends FunctionBase {}
