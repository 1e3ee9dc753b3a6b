/*
 * Starts work tied to a StateModel. Kind 0 runs a ModelTask in the model's context. Any other kind
 * collects repository updates, passing each through a kind 4 MagicMotionEventHandler, which stores
 * it as the model's state.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

// One suspend block class serving several blocks; `kind` selects the body.
class ViewModelObserverCoroutine(
    val model: StateModel,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                ContextRunner.run(model.context, ModelTask(model, null, 6))
            }
            else -> {
                val updates = model.repository.updates
                updates.flow.collect(WrappedCollector(MagicMotionEventHandler(4, model), 5))
            }
        }
    }
}
