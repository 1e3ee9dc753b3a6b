package unnamed;

/** The face tag transition of the single photo screen (its listener reaches the screen through it). */
public final class PhotoTransitionHelper {
    public final com.dordanor.SingleShot.SinglePhotoActivity activity;

    public PhotoTransitionHelper(com.dordanor.SingleShot.SinglePhotoActivity activity) {
        this.activity = activity;
    }
}
