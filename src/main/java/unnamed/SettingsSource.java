/*
 * Supplies a value through a continuation-based fetch, along with a state, an enabled flag and a
 * ratio.
 */
package unnamed;

public interface SettingsSource {

    DurationValue getState();

    Object fetchValue(Continuation2 continuation);

    Boolean getEnabled();

    Double getRatio();
}
