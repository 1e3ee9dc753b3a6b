package unnamed;

import com.dordanor.Core.Algo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Confirms the automatic-filter setting of the side menu's settings page. NoAutoFilter is 0
 * (filter on, the default) or 1; the other value is stored and only switching off is logged.
 */
public final class AutoFilterToggle implements Function0 {
    public final SettingsFragment page;
    public final int noAutoFilter;
    public final FormLayout form;

    public AutoFilterToggle(SettingsFragment page, int noAutoFilter, FormLayout form) {
        this.page = page;
        this.noAutoFilter = noAutoFilter;
        this.form = form;
    }

    @Override
    public final Object invoke() {
        if (this.noAutoFilter == 0) {
            EventLogger.logEvent("ACCOUNT_TURN_OFF_AUTO_FILTER");
        }
        PrefsSection prefs = Prefs.get(null);
        prefs.putInt(1 - this.noAutoFilter, "NoAutoFilter");
        prefs.flush();
        this.form.reloadContent(this.page.buildContent());
        // Re-read, so Algo matches what was stored.
        Algo.setNoAutoFilter(prefs.getInt(0, "NoAutoFilter") == 1);
        return Unit.INSTANCE;
    }
}
