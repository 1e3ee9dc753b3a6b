/*
 * Sets up the colorize app's onboarding by passing the activity and the scanning callback to the
 * shared onboarding fragment. The first page's background fades through bundled sample photos.
 */
package com.dordanor.colorize;

import android.util.Log;
import android.view.ViewGroup;

import com.dordanor.BaseMainActivity;
import com.dordanor.OnBoarding.OnBoardingFragment;
import com.dordanor.UIUtils;
import com.dordanor.Views.VisibilityAwareImageView;

public class ColorizeOnBoardingFragment extends OnBoardingFragment {
    public ColorizeOnBoardingFragment(BaseMainActivity activity, Runnable startScanningRunnable) {
        super(activity, startScanningRunnable);
    }

    /**
     * Three subjects, each given as a black-and-white photo followed by its colorized version, so
     * the fade alternates between before and after.
     */
    private static final String[] IMAGES = new String[] {
            "OnBoard/wedding_bw.jpg",
            "OnBoard/wedding_colorized.jpg",
            "OnBoard/blond_baby_girl_bw.jpg",
            "OnBoard/blond_baby_girl_colorized.jpg",
            "OnBoard/birthday_girl_bw.jpg",
            "OnBoard/birthday_girl_colorized.jpg" };

    @Override
    protected void setupFirstPageBG(ViewGroup rootView) {
        Log.d("devtag", "setupFirstPageBG: ");
        UIUtils.imageFadeAnimation((VisibilityAwareImageView)rootView.findViewById(R.id.background), IMAGES);
    }
}
