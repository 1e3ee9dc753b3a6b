/*
 * Waits for a change on the main pass. If one arrives, it is consumed and its position is passed
 * to onResult. Otherwise the position of the change stored in holder goes to onFallback. Each
 * branch first launches a fallback task into scope.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal suspend fun InputEventScope.fetchDurationSuspend(
    scope: CoroutineScope,
    onResult: (VelocityUtils) -> Unit,
    onFallback: (VelocityUtils) -> Unit,
    holder: ChangeHolder,
    callback: Callback2,
) {
    val durationSource = DurationSource.awaitChange(this, EventPass.Main)
    if (durationSource != null) {
        durationSource.consume()
        CoroutineScopes.launch(scope, null, null, FetchDurationFallback(callback, null, 6), 3)
        onResult(VelocityUtils(durationSource.position))
    } else {
        // No change arrived: fall back to the change kept in the holder
        CoroutineScopes.launch(scope, null, null, FetchDurationFallback(callback, null, 7), 3)
        // The holder must contain an InputChange at this point, or the cast throws.
        onFallback(VelocityUtils((holder.value as InputChange).position))
    }
}
