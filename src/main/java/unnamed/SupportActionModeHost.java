/*
 * Callbacks for creating a support action mode and for learning when one starts or finishes.
 */
package unnamed;

public interface SupportActionModeHost {

    ActionModeHandle onWindowStartingSupportActionMode(ActionModeRequest callback);

    void onSupportActionModeFinished(ActionModeHandle mode);

    void onSupportActionModeStarted(ActionModeHandle mode);
}
