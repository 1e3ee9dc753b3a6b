/*
 * Shows a full-screen before/after comparison of a black-and-white photo and its colorized
 * version. It has a close button and a share button that builds a collage of both on a background
 * thread. One constructor opens it for a real shot, placed over the photo's on-screen bounds, and
 * another opens a demo that first plays a processing view. File names, demo flag and bounds go
 * through the saved-instance bundle, so a recreated fragment rebuilds the same view. onCreateView
 * records a load failure in isError, which onStart and onResume check before touching the
 * comparison.
 */
package com.dordanor.colorize;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import android.os.Handler;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.Toolbar;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AppUtils;
import unnamed.AssetUtils;
import unnamed.BaseApplication;
import unnamed.CollageTask;
import unnamed.EventLogger;
import unnamed.QuadRecord;
import unnamed.UiUtils;

public class ColorizeImageCompareDialogFragment extends DordanorDialogFragment {

    /**
     * Tag handed to CollageTask together with the activity's fragment manager when sharing.
     */
    public static final String SHARE_TAG = "BEFOREAFTER";

    private static final String KEY_BW_FILE = "bw_file_name";
    private static final String KEY_COLOR_FILE = "color_file_name";
    private static final String KEY_DEMO_MODE = "demo_mode";
    private static final String KEY_IMAGE_BOUNDS = "image_bounds";

    private String mBWFileName;
    private String mColorFileName;
    /**
     * In demo mode the comparison and both buttons stay hidden until the delayed reveal in
     * onStart.
     */
    private boolean isDemoMode;
    private SinglePhotoActivity mListener;
    /**
     * Set only when either bitmap fails to load. onCreateView then returns an empty hidden frame
     * and leaves mShareBtn null, so onStart returns early and onResume dismisses.
     */
    private boolean isError = false;
    private ImageCompareView mImageCompare;
    /**
     * Position and size of the photo on screen in pixels; null means the comparison is centered
     * instead.
     */
    private Rect mImageBounds;
    private View mCloseBtn;
    private ImageView mShareBtn;

    public ColorizeImageCompareDialogFragment(QuadRecord quad, SinglePhotoActivity listener, Rect imageBounds) {
        // The shot is the colorized file and the B&W file sits beside it, e.g. shot.jpg pairs with
        // shot_bw.jpg. String.replace swaps every ".jpg" in the path, not only the extension.
        mColorFileName = quad.getShotPath();
        mBWFileName = mColorFileName.replace(".jpg", "_bw.jpg");
        isDemoMode = false;
        mListener = listener;
        mImageBounds = imageBounds;
    }

    public ColorizeImageCompareDialogFragment(String fileName) {
        // Demo mode starts from the B&W file, e.g. demo.jpg pairs with demo_color.jpg. No bounds
        // or listener are set, so the view is centered and load errors are not reported.
        mBWFileName = fileName;
        mColorFileName = fileName.replace(".jpg", "_color.jpg");
        isDemoMode = true;
        mListener = null;
    }

    /**
     * Used by the system when the fragment is re-created. The state is restored in onCreate.
     */
    public ColorizeImageCompareDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mBWFileName = savedInstanceState.getString(KEY_BW_FILE);
            mColorFileName = savedInstanceState.getString(KEY_COLOR_FILE);
            isDemoMode = savedInstanceState.getBoolean(KEY_DEMO_MODE);
            mImageBounds = savedInstanceState.getParcelable(KEY_IMAGE_BOUNDS);
            // The listener is not in the bundle, so it is taken back from the host activity. This
            // happens only outside demo mode and only when that activity is a SinglePhotoActivity;
            // otherwise it stays null.
            if (!isDemoMode && getActivity() instanceof SinglePhotoActivity) {
                mListener = (SinglePhotoActivity) getActivity();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_BW_FILE, mBWFileName);
        outState.putString(KEY_COLOR_FILE, mColorFileName);
        outState.putBoolean(KEY_DEMO_MODE, isDemoMode);
        outState.putParcelable(KEY_IMAGE_BOUNDS, mImageBounds);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        overrideAnimations(R.style.fadeAnimations);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean onBack() {
        // While the close button is hidden, which is demo mode before the reveal, this returns
        // true without dismissing. Otherwise performClick runs the dismiss listener.
        if (mCloseBtn.getVisibility() == View.GONE) return true;
        return mCloseBtn.performClick();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.post_colorization_compare, container, false);
        root.setBackgroundColor(Color.BLACK);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setElevation(0);

        mImageCompare = root.findViewById(R.id.image);
        ViewGroup.LayoutParams ilp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ImageView closeIcon = new ImageView(getActivity());
        closeIcon.setImageResource(R.drawable.navigation_close);
        closeIcon.setColorFilter(Color.WHITE);
        // The close button exists before the bitmaps load, so onBack can read it even on the error
        // path.
        mCloseBtn = closeIcon;
        mCloseBtn.setId(R.id.close);
        mCloseBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.light_ripple_round));
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        mCloseBtn.setLayoutParams(ilp);
        toolbar.setLeftViews(Collections.singletonList(mCloseBtn));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageCompare.getLayoutParams();

        if (mImageBounds == null) {
            mImageCompare.setAdjustBounds(true);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The bottom margin keeps the centered image above the navigation bar plus a further
            // 56 dp.
            lp.setMargins(0, 0, 0, UiUtils.getNavigationBarHeight() + UiUtils.dipToPxRounded(56, getActivity()));
        } else {
            // Matching the caller's bounds exactly puts the comparison over the photo it came
            // from. Bound adjustment and the background are turned off so the view keeps that
            // size.
            lp.width = mImageBounds.width();
            lp.height = mImageBounds.height();
            lp.leftMargin = mImageBounds.left;
            lp.topMargin = mImageBounds.top;
            lp.bottomMargin = 0;

            mImageCompare.setAdjustBounds(false);
            mImageCompare.setBackground(null);
        }

        Bitmap bw = AssetUtils.loadBitmap(BaseApplication.instance, mBWFileName, null);
        Bitmap color = AssetUtils.loadBitmap(BaseApplication.instance, mColorFileName, null);
        // If either file cannot be loaded, a gone, transparent frame is returned so nothing
        // appears on screen; onResume then dismisses and reports the error.
        if (bw == null || color == null) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setVisibility(View.GONE);
            frame.setBackgroundColor(Color.TRANSPARENT);
            isError = true;
            return frame;
        }
        mImageCompare.setImage1Bitmap(bw);
        mImageCompare.setImage2Bitmap(color);

        final Size collageSize;
        // Portrait and square images are placed side by side (CollageTask lays out two photos so
        // when the first is not wider than tall) and the rest are stacked. For example, 600x800
        // gives 1200x800, and 800x600 gives 800x1200.
        if (color.getHeight() >= color.getWidth()) {
            collageSize = new Size(color.getWidth() * 2, color.getHeight());
        } else {
            collageSize = new Size(color.getWidth(), color.getHeight() * 2);
        }

        mShareBtn = new ImageView(getActivity());
        mShareBtn.setId(R.id.share);
        mShareBtn.setImageResource(R.drawable.share_round_button);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayoutParams.bottomMargin = (int) BaseApplication.instance.getResources().getDimension(R.dimen.double_default_margin);
        root.addView(mShareBtn, buttonLayoutParams);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. The collage of both files, B&W first, is then
                // built on a thread named "Collage". The Handler is created here on the main
                // thread, so it is bound to the main looper.
                dismissAllowingStateLoss();
                List<String> imageFileNames = Arrays.asList(mBWFileName, mColorFileName);
                EventLogger.logEvent("BEFOREAFTER_SHARED");
                new Thread(new CollageTask(requireActivity(), imageFileNames, collageSize, "colorized_by_dordanor.png", new Handler(), requireActivity().getSupportFragmentManager(), SHARE_TAG), "Collage").start();
            }
        });

        // Hidden here and shown again by onStart once the processing view is removed.
        if (isDemoMode) {
            mImageCompare.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.GONE);
            mCloseBtn.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isError) {
            dismissAllowingStateLoss();

            // Only real shots restored or opened with a SinglePhotoActivity report the failure; a
            // demo failure is only dismissed.
            if(mListener != null) {
                mListener.showError(null);
            }
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setStatusBarColor(Color.BLACK);
            window.setNavigationBarColor(Color.BLACK);

            UiUtils.setLightStatusBarIcons(window, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The secure flag is set before the error check, so the clear in onStop always follows a
        // matching set.
        AppUtils.setSecureFlag(getActivity(), true);
        if (isError) return;

        // The processing view covers the whole root for 2000 ms. It is then removed, the hidden
        // controls appear, and the same progress animation starts that the non-demo path starts at
        // once.
        if (isDemoMode) {
            // In demo mode, show the processing view for a moment before revealing the comparison
            View v = ColorizeApplication.ColorizePostProcessor.getColorizeProcessingView(true, getActivity());
            ((ViewGroup) getView()).addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) getView()).removeView(v);
                    mImageCompare.setVisibility(View.VISIBLE);
                    mShareBtn.setVisibility(View.VISIBLE);
                    mCloseBtn.setVisibility(View.VISIBLE);
                    mImageCompare.startProgressAnimation();
                }
            }, 2000);
        } else {
            mImageCompare.startProgressAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag set in onStart whenever the dialog stops.
        AppUtils.setSecureFlag(getActivity(), false);
    }
}
