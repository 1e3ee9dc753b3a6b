package unnamed;

/** The reveal of the enhanced faces over the single photo screen. */
public final class PhotoEnterTransition {
    public final com.dordanor.SingleShot.SinglePhotoActivity activity;

    public PhotoEnterTransition(com.dordanor.SingleShot.SinglePhotoActivity activity) {
        this.activity = activity;
    }
}
