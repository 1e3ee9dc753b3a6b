package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Confirms the cropping-animation setting of the side menu's settings page: stores the other
 * value and shows the page again.
 */
public final class FancyAnimToggle implements Function0 {
    public final SettingsFragment page;
    public final boolean fancyAnim;
    public final FormLayout form;

    public FancyAnimToggle(SettingsFragment page, boolean fancyAnim, FormLayout form) {
        this.page = page;
        this.fancyAnim = fancyAnim;
        this.form = form;
    }

    @Override
    public final Object invoke() {
        PrefsSection prefs = Prefs.get(null);
        prefs.putBoolean("FancyAnim", !this.fancyAnim);
        prefs.flush();
        this.form.reloadContent(this.page.buildContent());
        return Unit.INSTANCE;
    }
}
