package unnamed

class DistinctChangeCollector private constructor(
    val mode: Int,
    val upstream: FlowCollector2,
    val holder: ChangeHolder
) : FlowCollector2 {

    // Wrapping mode: emit each value upstream, storing any exception before rethrowing.
    constructor(upstream: FlowCollector2, holder: ChangeHolder) : this(1, upstream, holder)

    // Distinct mode: emit only when the value differs from the previously emitted one.
    constructor(distinctFlow: DistinctFlow, holder: ChangeHolder, upstream: FlowCollector2) : this(0, upstream, holder)

    override suspend fun emit(value: Any?) {
        if (mode == 0) {
            val previous = holder.last
            // UndefinedMarker means nothing has been emitted yet, so the first value always
            // passes, even null. Later values equal to the last one are dropped.
            if (previous === UndefinedMarker || previous != value) {
                holder.last = value
                upstream.emit(value)
            }
        } else {
            try {
                upstream.emit(value)
            } catch (e: Throwable) {
                // The failure is recorded in the holder and still propagates to the caller.
                holder.last = e
                throw e
            }
        }
    }
}
