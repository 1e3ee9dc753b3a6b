/*
 * The colorize mini-app's album screen. It has no options button, and its empty state shows a
 * before/after ImageCompareView built from two bundled sample images. setupGetStarted assigns
 * mImageCompare, so it has to run before didAppear, which starts the compare animation each time
 * the screen appears.
 */
package com.dordanor.colorize;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dordanor.Album.MiniAppAlbumController;
import com.dordanor.BaseActivity;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.Views.Label;
import com.dordanor.Views.PopupMessageDialogFragment;

public class ColorizeAlbumController extends MiniAppAlbumController
{
    private ImageCompareView mImageCompare;

    public ColorizeAlbumController(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    public void didAppear()
    {
        super.didAppear();
        // Restarts the comparison animation every time the album becomes visible.
        mImageCompare.startAnimation();
    }

    @Override
    protected View createOptionsButton()
    {
        return null;
    }

    @Override
    protected String getStartScanningText()
    {
        return "Scan or upload a photo";
    }

    @Override
    protected void setupGetStarted()
    {
        // Both samples are loaded from the app assets into the empty view's compare widget: image1
        // is black and white, image2 is colourized.
        mImageCompare = (ImageCompareView)mEmptyView.findViewById(R.id.image_container);
        Bitmap image1 = AssetsUtils.loadImageFromAssets(getActivity(), "sample_bw.jpg");
        Bitmap image2 = AssetsUtils.loadImageFromAssets(getActivity(), "sample_colorized.jpg");
        mImageCompare.setImage1Bitmap(image1);
        mImageCompare.setImage2Bitmap(image2);

        Label subtitle = (Label)mEmptyView.findViewById(R.id.subtitle);
        subtitle.setText(StringsLocalizer.localize("Once you add your own photo it will replace this example."));
    }

    @Override
    public void showAlbumSavedPopup(boolean success)
    {
        // Posting to the main looper with a 300 ms delay shows the popup on the UI thread,
        // whichever thread calls this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable(){
            public void run(){
                PopupMessageDialogFragment.showAutoDisappearingMessage(getActivity(),
                        "main/done",
                        "Photo saved!");
            }
        }, 300);
    }
}
