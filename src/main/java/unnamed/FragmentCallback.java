package unnamed;

import androidx.lifecycle.Observer;

/**
 * An observer by kind. Kind 1 (the onboarding pager): when the shared view model asks for the
 * benefits, the pager moves to the benefits page.
 */
public final class FragmentCallback implements Observer<Boolean> {
    public final Object target;
    public final int kind;

    public FragmentCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onChanged(Boolean value) {
        if (kind == 1 && Boolean.TRUE.equals(value)) {
            OnBoardFragment fragment = (OnBoardFragment) target;
            if (fragment.viewPager != null) {
                fragment.viewPager.setCurrentItem(fragment.benefitsPageIndex);
            }
        }
    }
}
