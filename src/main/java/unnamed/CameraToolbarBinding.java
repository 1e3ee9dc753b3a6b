package unnamed;

/**
 * Views of the camera_toolbar layout: root, back_photo, close, done_layout (a CameraDoneBinding),
 * help and title.
 */
public final class CameraToolbarBinding {
    public final Object root;
    public final Object backPhoto;
    public final Object close;
    public final Object doneLayout;
    public final Object help;
    public final Object title;

    public CameraToolbarBinding(Object root, Object backPhoto, Object close, Object doneLayout, Object help, Object title) {
        this.root = root;
        this.backPhoto = backPhoto;
        this.close = close;
        this.doneLayout = doneLayout;
        this.help = help;
        this.title = title;
    }
}
