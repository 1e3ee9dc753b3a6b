package unnamed;

/**
 * Every field is a boxed Long, so null can stand for an absent value, distinct from 0.
 */
public final class MetricsSnapshot {
    public Long createdAt;
    public Long updatedAt;
    public Long deletedAt;
    public Long syncedAt;
    public Long expiresAt;
    public Long lastAccessedAt;

    public MetricsSnapshot() {
    }
}
