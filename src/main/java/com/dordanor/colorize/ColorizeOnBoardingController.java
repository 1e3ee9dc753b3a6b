/*
 * The onboarding controller for the colorize app. Its only change is the first page's background:
 * the background image view is animated with a fade through bundled sample photos listed as
 * black-and-white and colourized pairs.
 */
package com.dordanor.colorize;

import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.dordanor.BaseActivity;
import com.dordanor.OnBoarding.OnBoardingController;
import com.dordanor.Views.UIUtils;
import com.dordanor.Views.VisibilityAwareImageView;

public class ColorizeOnBoardingController extends OnBoardingController
{
    /**
     * The asset paths alternate between each photo's black-and-white version and its colourized
     * version, in that order.
     */
    private static final String[] IMAGES = new String[]
            {
                    "OnBoard/wedding_bw.jpg",
                    "OnBoard/wedding_colorized.jpg",
                    "OnBoard/blond_baby_girl_bw.jpg",
                    "OnBoard/blond_baby_girl_colorized.jpg",
                    "OnBoard/birthday_girl_bw.jpg",
                    "OnBoard/birthday_girl_colorized.jpg",
            };

    public ColorizeOnBoardingController(BaseActivity activity,
                                        CallbackManager callbackManager)
    {
        super(activity, callbackManager);
    }

    @Override
    protected void setupFirstPageBG(ViewGroup background)
    {
        // The view with id background in the first page's layout must be a
        // VisibilityAwareImageView for this cast to succeed.
        VisibilityAwareImageView imageView = (VisibilityAwareImageView)background.findViewById(R.id.background);
        UIUtils.imageFadeAnimation(imageView, IMAGES);
    }
}
