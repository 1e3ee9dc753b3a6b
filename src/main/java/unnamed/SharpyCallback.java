package unnamed;

/** The screen a face enhancement run reports to (the single photo screen). */
public interface SharpyCallback {
}
