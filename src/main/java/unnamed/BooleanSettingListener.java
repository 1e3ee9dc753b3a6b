package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Confirms an on/off setting of the account settings form and shows the form again. It gets the
 * state the setting had when the popup opened. Kinds: 0 push notifications, 1 cellular data
 * backup, 2 cropping animation, 3 sharpening animation.
 */
public final class BooleanSettingListener implements Function0 {
    public final boolean enabled;
    public final FormLayout form;
    public final int kind;

    public BooleanSettingListener(boolean enabled, FormLayout form, int kind) {
        this.enabled = enabled;
        this.form = form;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Turning notifications off stores PushDisabled = true.
                Prefs.get(null).putBoolean("PushDisabled", this.enabled);
                break;
            case 1:
                Prefs.get("Cloud").putBoolean("BackupOnCell", !this.enabled);
                Prefs.get("Cloud").flush();
                break;
            case 2:
                Prefs.get(null).putBoolean("FancyAnim", !this.enabled);
                break;
            default:
                // SharpySmallAnim 0 means the animation is on.
                Prefs.get(null).putInt(this.enabled ? 1 : 0, "SharpySmallAnim");
                break;
        }
        Prefs.get(null).flush();
        this.form.reloadContent(AccountScreens.buildSettingsJson());
        return Unit.INSTANCE;
    }
}
