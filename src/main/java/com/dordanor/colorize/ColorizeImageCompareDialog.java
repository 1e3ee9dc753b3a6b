/*
 * A full-screen overlay controller comparing a black-and-white image with its colourized version,
 * with close and share buttons; share builds a two-image collage. The first constructor works from
 * an extracted quad, and the second runs a demo in which a fake processing view covers the screen
 * for 2 seconds before the comparison appears. createView loads both images; if either is null it
 * returns a hidden empty view and sets isError, and afterPush then pops the controller and reports
 * the error to the listener. didAppear disables screenshots and willDisappear enables them again.
 */
package com.dordanor.colorize;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.BaseMainActivity;
import com.dordanor.Camera.QuadPostProcessor;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.CollageController;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Controller;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.ColorCircleDrawable;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.Views.Toolbar;
import com.dordanor.Views.UIUtils;

import java.util.Arrays;

@Deprecated
public class ColorizeImageCompareDialog extends Controller
{
    public ColorizeImageCompareDialog(BaseActivity activity, AnnotatedQuad quad, QuadPostProcessor.QuadProcessingListener listener)
    {
        super(activity);
        mColorFileName = quad.getExtractedFile();
        // Every ".jpg" in the name is replaced, e.g. "photo.jpg" becomes "photo_bw.jpg".
        mBWFileName = mColorFileName.replace(".jpg", "_bw.jpg");
        isDemoMode = false;
        mListener = listener;
    }

    public ColorizeImageCompareDialog(BaseActivity activity, String bwFileName)
    {
        super(activity);
        mBWFileName = bwFileName;
        // Demo mode derives the colour file name, e.g. "a.jpg" becomes "a_color.jpg"; it has no
        // listener to report errors to.
        mColorFileName = bwFileName.replace(".jpg", "_color.jpg");
        isDemoMode = true;
        mListener = null;
    }

    private final String mColorFileName;
    private final String mBWFileName;
    private final boolean isDemoMode;
    private View mCloseBtn;
    private boolean isError = false;
    private ImageCompareView mImageCompare;
    private DrawableView mShareBtn;
    private final QuadPostProcessor.QuadProcessingListener mListener;

    @Override
    public void afterPush()
    {
        super.afterPush();
        // isError is set only by createView, when an image failed to load; the controller removes
        // itself at once.
        if(isError)
        {
            getControllerStack().pop();
            if(mListener != null)
            {
                mListener.showError(null);
            }
        }
    }

    @Override
    protected View createView()
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        RelativeLayout compareView = (RelativeLayout)inflater.inflate(R.layout.post_colorization_compare, null);

        compareView.setBackgroundColor(Color.BLACK);
        // The padding keeps the toolbar and content clear of the system status and navigation
        // bars.
        compareView.setPadding(0, UIUtils.getStatusBarHeight(), 0, UIUtils.getNavBarHeight(null));

        Toolbar toolbar = (Toolbar)compareView.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setElevation(0);

        mImageCompare = (ImageCompareView)compareView.findViewById(R.id.image);
        mImageCompare.setAdjustBounds(true);

        //Add Close Button
        ViewGroup.LayoutParams toolbarLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mCloseBtn = DrawableView.createCloseButton(Application.get(), Color.WHITE);
        mCloseBtn.setBackground(UIUtils.createRippleBackground(mCloseBtn.getBackground(), false));
        mCloseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getControllerStack().pop();
            }
        });
        mCloseBtn.setLayoutParams(toolbarLayoutParams);
        toolbar.setLeftViews(new View[]{mCloseBtn});

        //Center the compare image, and give a little space at the bottom for nav bar
        RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams)mImageCompare.getLayoutParams();
        rLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The bottom margin reserves the nav bar height plus 56dp, leaving room for the share
        // button below the centred image.
        rLayoutParams.setMargins(0, 0, 0, UIUtils.getNavBarHeight(null) + UIUtils.dpToPxi(56, Application.get()));

        //Setup ImageCompare with before and after photos
        Bitmap bwImage = AssetsUtils.loadImageFromAssets(Application.get(), mBWFileName);
        Bitmap colorImage = AssetsUtils.loadImageFromAssets(Application.get(), mColorFileName);
        if((bwImage != null) && (colorImage != null))
        {
            mImageCompare.setImage1Bitmap(bwImage);
            mImageCompare.setImage2Bitmap(colorImage);

            // Portrait images are placed side by side and others stacked. For example, 1000x1500
            // gives 2000x1500, while 1500x1000 and a 1000x1000 square both double the height,
            // giving 1500x2000 and 1000x2000.
            final Size collageSize = colorImage.getHeight() > colorImage.getWidth()
                    ? new Size(colorImage.getWidth() * 2, colorImage.getHeight())
                    : new Size(colorImage.getWidth(), colorImage.getHeight() * 2);

            mShareBtn = new DrawableView(getActivity());
            IconFactory.IconDrawable shareIcon = IconFactory.getIconDrawable("menu/share");
            mShareBtn.setDrawable(shareIcon);
            ColorCircleDrawable circleDrawable = new ColorCircleDrawable(Color.WHITE);
            double padding = Application.get().getResources().getDimension(R.dimen.btn_icon_padding);
            mShareBtn.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
            mShareBtn.setBackground(UIUtils.createRippleBackground(circleDrawable, true));

            RelativeLayout.LayoutParams shareLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            shareLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            double bottomMargin = Application.get().getResources().getDimension(R.dimen.double_default_margin);
            shareLayoutParams.bottomMargin = (int)bottomMargin;

            mShareBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The collage is built from the black-and-white file, then the colour file;
                    // the callback logs the share event.
                    CollageController.afterCollagePhotoSelect((BaseMainActivity)getActivity(),
                            Arrays.asList(mBWFileName, mColorFileName),
                            "colorized_by_dordanor.png",
                            collageSize,
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    EventLogger.logEvent("BEFOREAFTER_SHARED");
                                }
                            });
                }
            });
            compareView.addView(mShareBtn, shareLayoutParams);

            // In demo mode the controls start hidden; didAppear reveals them after the fake
            // processing view is gone.
            if(isDemoMode)
            {
                mImageCompare.setVisibility(View.GONE);
                mShareBtn.setVisibility(View.GONE);
                mCloseBtn.setVisibility(View.GONE);
            }
        }
        else
        {
            // Returns an invisible placeholder so the push can finish before afterPush pops this
            // controller.
            isError = true;
            FrameLayout errorView = new FrameLayout(getActivity());
            errorView.setVisibility(View.GONE);
            errorView.setBackgroundColor(Color.TRANSPARENT);
            return errorView;
        }

        return compareView;
    }

    @Override
    public void didAppear()
    {
        super.didAppear();
        // Screenshots are disabled before the error check, so willDisappear's re-enable always
        // pairs with this call.
        Utils.disableScreenshots(getActivity(), true);

        if(isError)
        {
            return;
        }

        if(isDemoMode)
        {
            //If in demo mode, let a fake post colorize process run
            final View v = ColorizeApplication.ColorizePostProcessor.getColorizeProcessingView(true, getActivity());
            ((ViewGroup)getView()).addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            //Wait, then remove the fake processing view
            getView().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ((ViewGroup)getView()).removeView(v);
                    mImageCompare.setVisibility(View.VISIBLE);
                    mShareBtn.setVisibility(View.VISIBLE);
                    mCloseBtn.setVisibility(View.VISIBLE);
                    mImageCompare.startAnimation();
                }
            }, 2000);
        }
        else
        {
            mImageCompare.startAnimation();
        }
    }

    @Override
    public boolean isScreenOverlay()
    {
        // Returning true marks this controller as a screen overlay.
        return true;
    }

    @Override
    public void willDisappear()
    {
        super.willDisappear();
        Utils.disableScreenshots(getActivity(), false);
    }
}
