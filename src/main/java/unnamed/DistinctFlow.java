/*
 * Wraps an upstream flow and collects it through a DistinctChangeCollector that shares a
 * ChangeHolder with this flow.
 */
package unnamed;


import kotlin.Unit;
public final class DistinctFlow implements FlowData {
    public final FlowData upstream;

    public DistinctFlow(FlowData upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector2 collector, Continuation2 continuation) {
        // A fresh holder for each collect call keeps separate collections from sharing a last
        // value. It starts at UndefinedMarker before any value arrives.
        ChangeHolder holder = new ChangeHolder();
        holder.last = UndefinedMarker.INSTANCE;
        Object result = this.upstream.collect(new DistinctChangeCollector(this, holder, collector), continuation);
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
