package unnamed;

/**
 * Wraps another factory and wraps every ContentAware it creates in an OffsetContentAware, with the
 * configured seconds converted to microseconds.
 */
public final class TimeoutSeconds implements ContentAwareFactory {
    public final ContentAwareFactory delegate;
    public final int timeoutSeconds;

    public TimeoutSeconds(ContentAwareFactory delegate, int timeoutSeconds) {
        this.delegate = delegate;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public final ContentAware create(ContentSource source) {
        // The cast to long comes before the multiply, so large values do not overflow int. For
        // example, 5 seconds becomes 5,000,000.
        return new OffsetContentAware(this.delegate.create(source), (long)this.timeoutSeconds * 1000000L);
    }
}
