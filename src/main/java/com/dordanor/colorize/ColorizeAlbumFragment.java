/*
 * Presents the colorize app's album screen on top of the shared album fragment. When the album is
 * empty, setupGetStarted fills the placeholder view with a before/after comparison of two bundled
 * sample photos, and onStart animates it, so setupGetStarted must assign mImageCompare before
 * onStart runs. Saving shows a short confirmation popup.
 */
package com.dordanor.colorize;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dordanor.Album.MiniAppAlbumFragment;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.Views.Label;
import com.dordanor.Views.PopupMessageDialogFragment;

public class ColorizeAlbumFragment extends MiniAppAlbumFragment {
    
    @Override
    public void onStart() {
        super.onStart();
        mImageCompare.startAnimation();
    }

    private ImageCompareView mImageCompare;

    @Override
    protected void setupGetStarted() {
        mImageCompare = mEmptyView.findViewById(R.id.image_container);

        // Image 1 is the black-and-white sample and image 2 the colorized one, and
        // ImageCompareView receives them in that order.
        Bitmap beforeImg = AssetsUtils.loadImageFromAssets(getActivity(), "sample_bw.jpg");
        Bitmap afterImg = AssetsUtils.loadImageFromAssets(getActivity(), "sample_colorized.jpg");
        mImageCompare.setImage1Bitmap(beforeImg);
        mImageCompare.setImage2Bitmap(afterImg);

        Label subtitle = mEmptyView.findViewById(R.id.subtitle);
        subtitle.setText(StringsLocalizer.localize("Once you add your own photo it will replace this example."));
    }

    @Override
    public void showAlbumSavedPopup(boolean isScan) {
        // Show the popup after a short delay on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable applyRunnable = new Runnable() {
            @Override
            public void run() {
                PopupMessageDialogFragment.showAutoDisappearingMessage(getActivity(), "main/done", "Photo saved!");
            }
        };
        // The runnable runs on the main looper 300 ms later, so getActivity is read at that point,
        // not when the save is reported.
        handler.postDelayed(applyRunnable, 300);
    }

    @Override
    protected String getStartScanningText() {
        return "Scan or upload a photo";
    }
}
