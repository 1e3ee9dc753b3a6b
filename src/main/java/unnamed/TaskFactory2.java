package unnamed;

/**
 * Flow data that can produce another flow for a given context, size and overflow policy.
 */
public interface TaskFactory2 extends FlowData {
   FlowData create(CoroutineContext context, int size, OverflowPolicy policy);
}
