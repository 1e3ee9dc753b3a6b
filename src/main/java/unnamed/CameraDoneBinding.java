package unnamed;

/**
 * Views of the camera toolbar's done button (done_layout): root, back_icon, counter and label.
 */
public final class CameraDoneBinding {
    public final Object root;
    public final Object backIcon;
    public final Object counter;
    public final Object label;

    public CameraDoneBinding(Object root, Object backIcon, Object counter, Object label) {
        this.root = root;
        this.backIcon = backIcon;
        this.counter = counter;
        this.label = label;
    }
}
