/*
 * Starts gesture input handling for a target inside an input scope, with kind choosing the setup.
 * Kind 0 hands a GestureTask to ScopeRunner, and kind 1 runs a PointerTask in InputLoop. Any other
 * kind assembles a DragLoop from handlers and callbacks that all wrap the same target, then runs
 * it in InputLoop.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

// One suspend block class serving several blocks; `kind` selects the body.
class RepositoryLoadCoroutine(
    val inputScope: InputScope,
    val target: GestureTarget,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                ScopeRunner.runScoped(GestureTask(inputScope, target, null, 4))
            }
            1 -> {
                InputLoop.run(inputScope, PointerTask(target, null))
            }
            else -> {
                val startHandler = GestureHandler(target, 0)
                val firstCallback = GestureCallback(target, 0)
                val secondCallback = GestureCallback(target, 1)
                val adapter = CallbackAdapter(12, target)
                val handlerWrapper = HandlerWrapper(1, startHandler)
                val callbackWrapper = CallbackWrapper(20, firstCallback)
                val settings = DragSettings.DEFAULT
                val tracker = Tracker()
                // Both GestureCallback objects wrap the target. Index 0 reaches the loop through
                // CallbackWrapper, while index 1 is passed in directly.
                val loop = DragLoop(settings, tracker, null, handlerWrapper, adapter, secondCallback, callbackWrapper, null)
                InputLoop.run(inputScope, loop)
            }
        }
    }
}
