package unnamed;

import com.dordanor.Core.Algo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Confirms a 0/1 setting of the account settings form, storing the other value, and shows the form
 * again. Kinds: 0 saving photos with their details (AlwaysSaveWithMeta), 1 the automatic photo
 * filter (NoAutoFilter).
 */
public final class IntSettingListener implements Function0 {
    public final int value;
    public final FormLayout form;
    public final int kind;

    public IntSettingListener(int value, FormLayout form, int kind) {
        this.value = value;
        this.form = form;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        PrefsSection prefs = Prefs.get(null);
        switch (this.kind) {
            case 0:
                prefs.putInt(1 - this.value, "AlwaysSaveWithMeta");
                break;
            default:
                // Only switching the filter off is logged.
                if (this.value == 0) {
                    EventLogger.logEvent("ACCOUNT_TURN_OFF_AUTO_FILTER");
                }
                prefs.putInt(1 - this.value, "NoAutoFilter");
                Algo.setNoAutoFilter(prefs.getInt(0, "NoAutoFilter") == 1);
                break;
        }
        prefs.flush();
        this.form.reloadContent(AccountScreens.buildSettingsJson());
        return Unit.INSTANCE;
    }
}
