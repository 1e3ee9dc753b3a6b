package unnamed;

/**
 * The hint the single photo screen shows once its photo is loaded: until the screen was opened
 * twice, how to open the photo's details and tag the faces in it.
 */
public final class FaceBottomSheet {
    public final String text;

    public FaceBottomSheet() {
        this.text = "Swipe up to add details and tag the people in this photo";
    }
}
