/*
 * Holder pairing a request with a tag and a long timestamp, all set once in the constructor.
 */
package unnamed;

public final class WorkRecord {
    public final AbstractParcelable request;
    public final String tag;
    public final long timestamp;

    public WorkRecord(AbstractParcelable request, String tag, long timestamp) {
        super();
        this.request = request;
        this.tag = tag;
        this.timestamp = timestamp;
    }
}
