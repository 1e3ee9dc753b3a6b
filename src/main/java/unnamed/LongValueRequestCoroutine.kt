/*
 * Wraps a stored suspend callback so it can run as a coroutine body. On invoke it reads the input
 * change's position, wraps it in a DependencyNode and passes that, with the stored event scope, to
 * the callback. Every kind value runs these same steps.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

// One suspend block class serving several blocks; all kinds share the same body.
class LongValueRequestCoroutine(
    val slot: suspend (EventScope, DependencyNode) -> Unit,
    val hw: EventScope,
    val zt: InputChange,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                val position = zt.position
                val node = DependencyNode(position)
                slot.invoke(hw, node)
            }
            1 -> {
                val position = zt.position
                val node = DependencyNode(position)
                slot.invoke(hw, node)
            }
            else -> {
                val position = zt.position
                val node = DependencyNode(position)
                slot.invoke(hw, node)
            }
        }
    }
}
