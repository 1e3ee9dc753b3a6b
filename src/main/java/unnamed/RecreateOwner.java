package unnamed;

/** The photo swap after face enhancement (its animator listener reaches the screen through it). */
public final class RecreateOwner {
    public final com.dordanor.SingleShot.SinglePhotoActivity activity;

    public RecreateOwner(com.dordanor.SingleShot.SinglePhotoActivity activity) {
        this.activity = activity;
    }
}
