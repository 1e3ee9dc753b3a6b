package unnamed;

/** The face enhancement compare step of the single photo screen. */
public final class PhotoActivityCallback {
    public final com.dordanor.SingleShot.SinglePhotoActivity activity;

    public PhotoActivityCallback(com.dordanor.SingleShot.SinglePhotoActivity activity) {
        this.activity = activity;
    }
}
