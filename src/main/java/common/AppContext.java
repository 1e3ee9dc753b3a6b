package common;

import unnamed.BaseApplication;

/**
 * The application as the live portrait screen reaches it: its preferences file.
 */
public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /** The app's default preferences file ("package_preferences"). */
    public String getPreferencesName() {
        return BaseApplication.instance.getPackageName() + "_preferences";
    }
}
