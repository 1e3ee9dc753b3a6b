/*
 * VectorPath subclass with no state of its own; both constructors defer to VectorPath.
 */
package unnamed;

public final class SettingsState extends VectorPath {

    public SettingsState() {
    }

    public SettingsState(VectorPath vectorPath) {
        super(vectorPath);
    }

}
