/*
 * Runs scroll work on the host's scrollLogic, with kind choosing the step: a fling built from the
 * stored timestamp, or one of two user-priority scrolls. The one-argument constructor fixes kind
 * 3. That kind ignores the stored timestamp and takes a packed value from the DependencyNode
 * passed to invoke.
 */
package unnamed

// One suspend block class serving several blocks; `kind` selects the body.
class UserInputDelayCoroutine(
    val fh: ScrollHost,
    var timestamp: Long,
    val kind: Int
) : suspend (Any?) -> Any? {

    constructor(fh: ScrollHost) : this(fh, 0L, 3)

    override suspend fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val logic = fh.scrollLogic
                // The last argument is 1 for horizontal orientation and 2 for any other
                // orientation.
                val velocity = ByteTr.copy(timestamp, 0.0f, 0.0f, if (logic.orientation != Orientation2.Horizontal) 2 else 1)
                val fling = FlingTask(logic, null)
                val interceptor = logic.interceptor
                // The interceptor is used only when one exists and the scroll state can move in at
                // least one direction. Otherwise the fling task runs directly with the velocity.
                if (interceptor != null && (logic.scrollState.canScrollForward() || logic.scrollState.canScrollBackward())) {
                    interceptor.intercept(velocity, fling)
                } else {
                    fling.invoke(velocity)
                }
                return Unit
            }
            1 -> {
                val logic = fh.scrollLogic
                logic.scroll(InputPriority.UserInput, ScrollTask(timestamp, 0, null))
                return Unit
            }
            2 -> {
                val logic = fh.scrollLogic
                // Kinds 1 and 2 differ only in the second ScrollTask argument, 0 versus 1.
                logic.scroll(InputPriority.UserInput, ScrollTask(timestamp, 1, null))
                return Unit
            }
            else -> {
                val timestamp = (value as DependencyNode).packed
                val logic = fh.scrollLogic
                return androidx.compose.foundation.gestures.a.a(logic, timestamp)
            }
        }
    }
}
