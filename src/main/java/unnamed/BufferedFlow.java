/*
 * A flow operator that keeps its upstream FlowData together with the capacity, overflow policy and
 * context held by FlowOperatorBase. create builds a sibling with new settings around the same
 * upstream, and collectTo forwards the collector straight upstream.
 */
package unnamed;


import kotlin.Unit;
public final class BufferedFlow extends FlowOperatorBase {
    @Override
    public final FusibleFlowBase create(ExecutionContext context, int capacity, OverflowPolicy overflow) {
        return new BufferedFlow(capacity, overflow, context, this.flow);
    }

    @Override
    public final FlowData dropChannelOperators() {
        return this.flow;
    }

    @Override
    public final Object collectTo(FlowCollector2 collector, Continuation2 continuation) {
        Object result = this.flow.collect(collector, continuation);
        // A suspension marker is passed through so the caller suspends. Otherwise the upstream
        // result is dropped and Unit is returned.
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public BufferedFlow(int capacity, OverflowPolicy overflow, ExecutionContext context, FlowData upstream) {
        super(capacity, overflow, context, upstream);
    }
}
