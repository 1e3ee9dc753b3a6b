package unnamed;

/**
 * Delegates to another {@link Flow}, wrapping the collector passed to {@link #collect}.
 */
public final class FlowDelegate implements Flow {
  public final Flow delegate;

  public FlowDelegate(Flow delegate) {
    this.delegate = delegate;
  }

  @Override
  public final Object collect(
      Collector flowCollector, Continuation continuation
  ) {
    // Each collect wraps the caller's collector in a new FlowCollector. getData is passed straight
    // to the delegate.
    return delegate.collect(new FlowCollector(flowCollector, null, 0), continuation);
  }

  @Override
  public final FlowData getData() {
    return delegate.getData();
  }
}
