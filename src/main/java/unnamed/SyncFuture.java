package unnamed;

/**
 * A TaskBase completed by its owner through complete().
 */
public class SyncFuture extends TaskBase {
    public final int kind;
    public final int id;

    public SyncFuture(int kind, int id) {
        this.kind = kind;
        this.id = id;
    }

    public final boolean complete(int from, int to, Object value, Throwable error) {
        return transition(from, to, value, error);
    }
}
