/*
 * Application base that sets up app-wide services at startup and offers static helpers for the
 * purchase flow. The constructor publishes the object in the static instance field, so static
 * helpers such as getDimensionPixels and showAccountFragment can reach it. onCreate then sets up
 * localization, fonts, lifecycle callbacks, attribution, Intercom and first-launch tracking.
 * loadSkuList reads comma-separated SKU lists from the ABTests preferences section, falling back
 * to the subclass's getProductsConfig, and findOnetimeSku picks one SKU from that list. Low-memory
 * callbacks release SharpyFaceRunnerCache.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.android.installreferrer.api.InstallReferrerClient;
import com.dordanor.Core.Algo;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.DordanorApplicationInterface;
import com.dordanor.colorize.ColorizeApplication;
import com.dordanor.colorize.ColorizeAssetsProvider;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseApplication extends Application {

    public static BaseApplication instance;
    public static boolean initialized;
    /**
     * A single worker thread, so tasks handed to it run one at a time in submission order; each
     * application object creates its own in the constructor.
     */
    public final ExecutorService executor;
    public ColorizeAssetsProvider store;
    public double scale = 0.0;

    public BaseApplication() {
        executor = Executors.newSingleThreadExecutor(new BackgroundThreadFactory());
        // Set here, before onCreate runs, so static helpers work as soon as the object exists;
        // onCreate assigns it again.
        instance = this;
    }

    /**
     * Throws NullPointerException when no BaseApplication has been constructed yet.
     */
    public static void requireInstance() {
        Objects.requireNonNull(instance);
    }

    public static int getDimensionPixels(int id) {
        // getDimension yields a float pixel size and the cast truncates toward zero, so 12.7
        // becomes 12; fails with NullPointerException while instance is unset.
        return (int) instance.getResources().getDimension(id);
    }

    /**
     * Shows or refreshes the one account dialog kept under the tag ACCOUNT. An existing fragment
     * is reused and only reconfigured. A new one is also marked isDefaultEntry for DEFAULT_SCREEN
     * and NEWALBUM and then shown, unless the activity is finishing or destroyed, in which case
     * nothing is shown.
     */
    public static void showAccountFragment(FragmentActivity activity, boolean shouldIncrementBenefitsCount, ScreenVariant screenVariant, Runnable runnable, boolean flag) {
        AccountDialogFragment accountDialogFragment;
        Fragment existingFragment = activity.getSupportFragmentManager().findFragmentByTag("ACCOUNT");
        boolean alreadyShown = existingFragment != null;
        if (alreadyShown) {
            accountDialogFragment = (AccountDialogFragment) existingFragment;
        } else {
            accountDialogFragment = new AccountDialogFragment(activity);
        }
        // BenefitsCount rises by one on each call with the flag set, starting from 0 when absent,
        // whether or not the dialog is new.
        if (shouldIncrementBenefitsCount) {
            PrefsSection preferences = Prefs.get(null);
            int count = preferences.getInt(0, "BenefitsCount");
            PrefsSection preferences2 = Prefs.get(null);
            preferences2.putInt(count + 1, "BenefitsCount");
        }
        accountDialogFragment.configure(screenVariant.name(), shouldIncrementBenefitsCount, false, runnable, flag);
        if (!alreadyShown) {
            if (screenVariant == ScreenVariant.DEFAULT_SCREEN || screenVariant == ScreenVariant.NEWALBUM) {
                accountDialogFragment.isDefaultEntry = true;
            }
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                accountDialogFragment.show(activity.getSupportFragmentManager(), "ACCOUNT");
            }
        }
    }

    /**
     * Always counts a benefits view and passes false as the last flag.
     */
    public static void showAccountFragmentAnimated(FragmentActivity activity, ScreenVariant screenVariant, Runnable runnable) {
        showAccountFragment(activity, true, screenVariant, runnable, false);
    }

    /**
     * Fills out with SKU ids for a screen variant and returns the index in out that the caller
     * should treat as selected; out is cleared first. Variants containing ADD_EXTENSION or
     * SPECIAL_OFFER yield one SKU and index 0.
     */
    public final int loadSkuList(String screenVariant, boolean inOnboarding, ArrayList out) {
        out.clear();
        if (screenVariant.contains("ADD_EXTENSION")) {
            out.add(getProductsConfig());
            return 0;
        }
        if (screenVariant.contains("SPECIAL_OFFER")) {
            PrefsSection abTestPrefs = Prefs.get("ABTests");
            String specialOfferSku = abTestPrefs.getString("SPECIAL_OFFER_ANDROID_SKU", "android_15usd_onetime_2years");
            out.add(specialOfferSku);
            return 0;
        }
        // Onboarding uses the onboard list; otherwise a variant containing DEFAULT uses the
        // benefits list and any other variant uses the locks list.
        String keyToUse = inOnboarding ? "ANDROID_NEW_ONBOARD_SKUS" : "ANDROID_NEW_BENEFITS_SKUS";
        if (!inOnboarding && !screenVariant.contains("DEFAULT")) {
            keyToUse = "ANDROID_NEW_LOCKS_SKUS";
        }

        String defaultSkus = getProductsConfig();
        String resultStr = Prefs.get("ABTests").getString(keyToUse, defaultSkus);
        // split comes from the untrimmed string and is only redone after trimming when it has zero
        // or more than three parts. Example: a,b,c,3 splits into four parts, is re-split as a,b,c,
        // and returns 2.
        String[] split = resultStr.split(",");
        // A trailing ",2" or ",3" suffix selects the returned index (1 or 2).
        int numPositions = 0;
        // A ,1 suffix is removed and leaves the index at 0.
        if (resultStr.endsWith(",1")) {
            resultStr = StringUtils.trimEnd(resultStr, 2, 0);
        }
        if (resultStr.endsWith(",2")) {
            resultStr = StringUtils.trimEnd(resultStr, 2, 0);
            numPositions = 1;
        }
        if (resultStr.endsWith(",3")) {
            resultStr = StringUtils.trimEnd(resultStr, 2, 0);
            numPositions = 2;
        }
        if (split.length == 0 || split.length > 3) {
            split = resultStr.split(",");
        }
        for (String sku : split) {
            out.add(sku);
        }
        // An index that is not below the number of parts added falls back to 0.
        if (numPositions >= split.length) {
            return 0;
        }
        return numPositions;
    }

    public final String getAppLabel() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * Used as the single SKU for ADD_EXTENSION and as the fallback when ABTests holds no list for
     * the chosen key.
     */
    public abstract String getProductsConfig();

    public abstract LinkedList getPhotoFiles(String variant);

    public final DordanorApplicationInterface.ApplicationAssetsProvider getStore() {
        // Created on first call and reused afterwards.
        if (store == null) {
            store = new ColorizeAssetsProvider();
        }
        return store;
    }

    /**
     * Returns the first SKU from loadSkuList whose lowercase form contains onetime, or an empty
     * string when none does; alt is passed as the onboarding flag. Here ADD_EXTENSION must match
     * the whole variant, ignoring case, while loadSkuList tests with contains.
     */
    public final String findOnetimeSku(String variant, boolean alt) {
        if (variant.equalsIgnoreCase("ADD_EXTENSION")) {
            return getProductsConfig();
        }
        ArrayList<String> localList = new ArrayList<>();
        loadSkuList(variant, alt, localList);
        for (String sku : localList) {
            if (sku.toLowerCase().contains("onetime")) {
                return sku;
            }
        }
        return "";
    }

    /**
     * Starts ColorizeMainActivity explicitly with a VIEW action and the parsed URI as data; with
     * restrictToApp the intent is also limited to this app's package.
     */
    public final void openMainActivity(Context context, String uriString, boolean restrictToApp) {
        Intent intent = new Intent(this, ColorizeMainActivity.class);
        intent.setData(Uri.parse(uriString));
        intent.setAction("android.intent.action.VIEW");
        if (restrictToApp) {
            intent.setPackage(instance.getPackageName());
        }
        context.startActivity(intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // When Algo.loadDependenciesIfNeeded returns true, a BackgroundTask2 is handed to a new
        // TaskRunner and started.
        if (Algo.loadDependenciesIfNeeded()) {
            BackgroundTask2 task = new BackgroundTask2(0);
            new TaskRunner(task, 1).start();
        }
        CloudUploader.instance = new CloudUploader();
        StringsLocalizer.Init(this);
        StyledTextFormatter.initFonts(this);
        registerActivityLifecycleCallbacks(new LifecycleSessionCallbacks(this));
        // A CrashHandler becomes the default uncaught-exception handler only when the
        // enable_crash_report resource is false.
        if (!instance.getResources().getBoolean(R.bool.enable_crash_report)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
        // The cast requires the concrete application to be a ColorizeApplication, else
        // ClassCastException; attribution changes go to an InstallAttributionListener.
        AdjustConfig adjustConfig = new AdjustConfig(this, ((ColorizeApplication) this).getString(R.string.adjust_app_id), AdjustConfig.ENVIRONMENT_PRODUCTION);
        adjustConfig.setOnAttributionChangedListener(new InstallAttributionListener(5));
        Adjust.initSdk(adjustConfig);
        registerActivityLifecycleCallbacks(new ActivityCallbacks(1));
        PrefsSection preferences = Prefs.get(null);
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
        instance = this;
        // 0.0 is the default when the key is absent, so this block runs only while no
        // FirstLaunchDate has been stored.
        double firstLaunchDate = preferences.getDouble(0.0, "FirstLaunchDate");
        if (firstLaunchDate == 0.0) {
            long installTime = (long) ReferenceDateClock.now();
            preferences.putLong(installTime, "FirstLaunchDate");
            EventLogger.logEvent("DORDANOR_APP_INSTALL");
            AppUtils.logDebug("DANA", "Application.setupInstallReferrer : START", null);
            // ClientKey receives this application and the referrer client to handle the connection
            // result; save then persists FirstLaunchDate.
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new ClientKey(4, this, referrerClient));
            preferences.save();
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // The cache is released on every low-memory signal.
        SharpyFaceRunnerCache.release();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Released for every trim level, not only severe ones.
        SharpyFaceRunnerCache.release();
    }
}
