package com.dordanor.colorize;

import android.graphics.Rect;

import com.dordanor.SingleShot.SinglePhotoActivity;

import unnamed.AppUtils;
import unnamed.ClickHandler;
import unnamed.EventLogger;

public class ColorizeSinglePhotoActivity extends SinglePhotoActivity {

    public static final int DEFAULT_CODE = 0;

    // Set once a colorized copy is shown (ColorizeCallbackTask); the slider icon then compares it.
    public boolean resultReady;

    /** The slider icon on a colorized photo: its before and after. */
    public final void saveResult() {
        EventLogger.logEvent("PHOTO_SEE_BEFORE_AFTER");
        showBeforeAndAfter();
    }

    @Override
    public final void onColorizeMode() {
        // In colorize mode the toolbar gains a slider icon whose click goes through ClickHandler
        // code 10.
        addToolbarIcon(R.drawable.menu_slider_small, new ClickHandler(10, this), false);
    }

    @Override
    public final void showBeforeAndAfter() {
        Rect bounds = AppUtils.translateRectBetweenViews(mapImageRound(photoView.getImageMatrix()), photoView, rootLayout);
        // Shift the image bounds so they are relative to the area below the top guideline
        int top = topGuideline.getBottom();
        // Both edges shift by the same amount, so the height is kept. For example, a guideline
        // bottom of 100 and a top of 150 give a top of 50.
        bounds.bottom -= top;
        bounds.top -= top;
        ColorizeImageCompareDialogFragment fragment = new ColorizeImageCompareDialogFragment(currentQuad, this, bounds);
        fragment.show(getSupportFragmentManager(), "BEFORE_AND_AFTER_FRAGMENT");
    }
}
