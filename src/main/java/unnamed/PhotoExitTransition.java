package unnamed;

/** The hiding of an enhanced face over the single photo screen. */
public final class PhotoExitTransition {
    public final com.dordanor.SingleShot.SinglePhotoActivity activity;

    public PhotoExitTransition(com.dordanor.SingleShot.SinglePhotoActivity activity) {
        this.activity = activity;
    }
}
