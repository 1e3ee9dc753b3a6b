/*
 * Interface adding no members to Kotlin's FunctionBase.
 */
package unnamed;

import kotlin.jvm.internal.FunctionBase;

public interface TaskScheduler extends FunctionBase {
}
