/*
 * Hosts a four-page onboarding ViewPager2 and shares an OnboardingViewModel with its activity.
 * Static helpers log one analytics event per page, store onboarding completion in preferences, and
 * decide from preferences, locale and account state whether onboarding is skipped. Page changes
 * come only from code, through the listener given to the pager adapter, because user swiping is
 * turned off.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.dordanor.colorize.R;

import java.util.Locale;

public class OnBoardFragment extends Fragment {
    public OnboardingViewModel viewModel;
    public ViewPager2 viewPager;

    /**
     * These indices match the cases in logEventForPage: 2 logs the stage-two demo event and 3 logs
     * the benefits debug event.
     */
    public final int stage2PageIndex = 2;
    public final int benefitsPageIndex = 3;

    /**
     * Page 0 logs nothing, and pages 1 and 2 log normal events. Page 3 goes through logDebug
     * instead. Any other position, such as 4 or -1, only writes an error to the log.
     */
    public static void logEventForPage(int position) {
        switch (position) {
            case 0: {
                // Do nothing
            } break;
            case 1: {
                Analytics.logEvent("ONBOARD_DEMO");
            } break;
            case 2: {
                Analytics.logEvent("ONBOARD_DEMO_STAGE_2");
            } break;
            case 3: {
                Analytics.logDebug("DEBUG_ONBOARD_SHOW_BENEFITS");
            } break;
            default: {
                Log.e("NewOnBoardFragment", "logEventForPage: page " + position + " is out of range");
            } break;
        }
    }

    /**
     * Sets the completion flag in the default preference section and flushes it before logging the
     * completed event. Without the flush, the stored flag may not persist.
     */
    public static void markTutorialShown() {
        Log.w("ROBIN", "NewOnBoardFragment.markTutorialShown");
        Prefs.get(null).putBoolean("FinishedOnBoarding", true);
        Prefs.get(null).flush();
        Analytics.logEvent("ONBOARD_COMPLETED");
    }

    /**
     * Checks run in a fixed order and the first match returns true. The checks are: the
     * NoShowBenefits pref equal to 1, the ONBOARD_SKIP_SUBSCRIBE A/B value equal to 1, either
     * stored attribution string containing no_onboard in any letter case, a backup plan, a fixed
     * country code for the default locale, and finally an upgraded account. When none match, the
     * result is false.
     */
    public static boolean shouldSkipOnboarding() {
        boolean shouldSkip = false;

        PrefsSection abTests = Prefs.get("ABTests");
        final int skipSubscribe = abTests.getInt(0, "ONBOARD_SKIP_SUBSCRIBE");

        if (Prefs.get(null).getInt(0, "NoShowBenefits") == 1) {
            return true;
        }
        if (skipSubscribe == 1) {
            return true;
        }
        int defaultFlags = AccountView.DEFAULT_FLAGS;
        // Any exception while reading the cloud preferences is swallowed, so the remaining checks
        // still run.
        try {
            PrefsSection cloudPrefs = Prefs.get("Cloud");
            String campaignAttribution = cloudPrefs.getString("CampaignAttribution", "");
            String attribution = cloudPrefs.getString("AppsFlyerCampaign", "");
            if ((attribution != null && attribution.toLowerCase().contains("no_onboard"))
                    || campaignAttribution.toLowerCase().contains("no_onboard")) {
                return true;
            }
        } catch (Exception e) {
            // ignore
        }
        if (CloudUploader.hasBackupPlan()) {
            return true;
        }
        if (Locale.getDefault().getCountry().equals("IL")) {
            return true;
        }
        if (CloudUploader.isUpgraded()) {
            BaseApplication.instance.getClass();
            shouldSkip = true;
        }
        return shouldSkip;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is scoped to the activity, so every fragment of that activity sees the same
        // onBoardingShown and benefitsShown state. It is not scoped to this fragment.
        viewModel = new ViewModelProvider(this.requireActivity()).get(OnboardingViewModel.class);
        viewModel.onBoardingShown = true;
        // The observer is tied to this fragment's lifecycle, so it stops receiving updates when
        // the fragment is destroyed.
        viewModel.benefitsShown.observe(this, new FragmentCallback(this, 1));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_on_board, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        UiUtils.setLightStatusBarIcons(requireActivity().getWindow(), false);
    }

    public final int pageCount = 4;
    /**
     * The listener is created with this fragment and passed to the pager adapter, which gets its
     * page count from pageCount, fixed at 4.
     */
    public final TaskRunner4 pageChangeListener = new TaskRunner4(15, this);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.view_pager);
        // Swiping is disabled, so the current page changes only through code.
        viewPager.setUserInputEnabled(false);
        // Keeps one page on each side of the current page built while off screen.
        viewPager.setOffscreenPageLimit(1);

        OnBoardPagerAdapter adapter = new OnBoardPagerAdapter(this, pageChangeListener, pageCount);
        viewPager.setAdapter(adapter);

        // Records the first page. This logs nothing, because logEventForPage ignores page 0.
        logEventForPage(0);
    }
}
