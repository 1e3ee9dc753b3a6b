/*
 * Loading this class runs LibraryLoader.ensureLoaded through its static initializer.
 */
package unnamed;

public final class LibraryInitializer implements LibraryComponent {
    static {
        LibraryLoader.ensureLoaded();
    }
}
