package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * "Don't show this again" on the wrong-media popup: the media check stops.
 */
public final class WrongMediaOptOut implements Function0 {
    public final Object payload;

    public WrongMediaOptOut(PrefsSection prefs) {
        this.payload = prefs;
    }

    @Override
    public final Object invoke() {
                    final PrefsSection prefs = (PrefsSection) this.payload;
                    EventLogger.logEvent("BAKUM_DONT_SHOW_AGAIN");
                    // Stores 1 under blockMediaCheck once the opt-out has been logged.
                    prefs.putInt(1, "blockMediaCheck");
                    return Unit.INSTANCE;
    }
}
