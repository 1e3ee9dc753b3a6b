package unnamed;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dordanor.colorize.ColorizeMainActivity;

/**
 * The onboarding pages: 0 the intro, 1 the camera demo, 2 the sharpening demo, 3 the benefits.
 * Each step runs next (the pager's page change) when it is done.
 */
public final class OnBoardPagerAdapter extends FragmentStateAdapter {
    public final OnBoardFragment owner;
    public final Runnable next;
    public final int pageCount;

    public OnBoardPagerAdapter(OnBoardFragment owner, Runnable next, int pageCount) {
        super(owner);
        this.owner = owner;
        this.next = next;
        this.pageCount = pageCount;
    }

    @Override
    public final Fragment createFragment(int position) {
        ColorizeMainActivity activity = (ColorizeMainActivity) owner.requireActivity();
        switch (position) {
            case 0:
                return new OnboardingFragment(activity, next);
            case 1:
                return new OnboardingDemoFragment(activity, next);
            case 2:
                return new SharpyDemoFragment(activity, next);
            default:
                return new OnboardingBenefitsFragment();
        }
    }

    @Override
    public final int getItemCount() {
        return pageCount;
    }
}
