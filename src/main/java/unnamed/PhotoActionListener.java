package unnamed;

/** The single photo screen, told by the publish flow (PhotoUtils) when its photo was shown off. */
public interface PhotoActionListener {
}
