package unnamed;

/**
 * Where a share goes: the activity that shares and the target package (or "send_as_email", or
 * null for the system's chooser). Kind 0: sharing selected album photos.
 */
public final class ShareTarget {
    public final int kind;
    public final Object activity;
    public final Object action;

    public ShareTarget(int kind, Object activity, Object action) {
        this.kind = kind;
        this.activity = activity;
        this.action = action;
    }
}
