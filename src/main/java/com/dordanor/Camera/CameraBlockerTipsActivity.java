/*
 * Shows a step-by-step camera tips dialog driven by the camera_new_tips.json asset. Its "Title" is
 * a step-label format, and its "Tips" array holds one object per step with "Image", "Text" and
 * "TextArg". onCreateView loads the JSON, binds the views and wires the continue, begin and back
 * controls, all of which change mStep and call loadStep. loadStep rebuilds the screen for mStep
 * and posts a task that lets the assets provider add step-specific views to the container.
 */
package com.dordanor.Camera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.Application;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.DordanorButton;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraBlockerTipsActivity extends DordanorDialogFragment {

    private static final String TIPS_ASSET   = "camera_new_tips.json";

    /**
     * Zero-based index into mTipsArr; the step label shows this value plus one.
     */
    private int mStep = 0;
    private String mStepStr;
    private JSONArray mTipsArr;

    private Label mStepView;
    private TextView mTitleView;
    private ImageView mBgImage;
    private DrawableView mContinueArrow;
    private DordanorButton mBeginBtn;
    private ConstraintLayout mContainer;
    private ImageView mBackBtn;
    /**
     * Views the assets provider added for the current step; loadStep removes them from mContainer
     * before showing another step.
     */
    private final List<View> mStepSpecificViews = new LinkedList<>();
    /**
     * The latest stage task posted by loadStep; an older task that finds it replaced does nothing.
     */
    private Runnable mPendingStage;

    public CameraBlockerTipsActivity() {
    }

    public CameraBlockerTipsActivity(DialogInterface.OnDismissListener dismissListener) {
        setOnDismissListener(dismissListener);
    }

    private void loadStep() {
        // Removal must happen before the new step's stage task adds its own views, or the extra
        // views of both steps would stay on screen.
        for (View view : mStepSpecificViews) {
            mContainer.removeView(view);
        }
        mStepSpecificViews.clear();

        mBackBtn.setVisibility(mStep == 0 ? View.GONE : View.VISIBLE);

        JSONObject t0 = mTipsArr.optJSONObject(mStep);
        // For a step index outside the array, the image and texts are left unchanged.
        if (t0 == null) return;

        {
            mBgImage.setImageResource(AssetsUtils.getDrawableIdFromName(t0.optString("Image")));
            mStepView.setText(StringsLocalizer.localize(mStepStr, mStep + 1));
            updateTitle(StringsLocalizer.localize(t0.optString("Text", ""), t0.optString("TextArg", "")));

            // Only the last step shows the begin button instead of the continue arrow. Both
            // controls share one listener that advances mStep.
            if (mStep == mTipsArr.length() - 1) {
                mBeginBtn.setVisibility(View.VISIBLE);
                mContinueArrow.setVisibility(View.GONE);
            } else {
                mBeginBtn.setVisibility(View.GONE);
                mContinueArrow.setVisibility(View.VISIBLE);
            }

            // Runs later on the container's thread for the step it was posted for, and only if it
            // is still the latest posted task and that step is still current.
            final int step = mStep;
            mPendingStage = new Runnable() {
                @Override
                public void run() {
                    if (mPendingStage != this || step != mStep) return;
                    Application.get().getAssetsProvider().setUpCameraTipStage(Application.get().getContext(), step, mContainer, mStepSpecificViews);
                }
            };
            mContainer.post(mPendingStage);
        }
    }

    private void updateTitle(final String title) {
        // Turns bold tags into <r> tags before StyleGuide formats the text as an h2 title.
        String result = StringsLocalizer.localize(title).replaceAll("<b>", "<r>");
        result = result.replaceAll("</b>", "</r>");
        mTitleView.setText(StyleGuide.formatString(result, "h2", StyleGuide.COLOR.TITLE));
    }

    @Override
    protected boolean onBack() {
        if (mStep > 0) {
            --mStep;
            loadStep();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.camera_new_tip, container, false);
        mContainer = view.findViewById(R.id.container);

        final String stringData = AssetsUtils.loadJsonFromAssets(Application.get().getContext(), TIPS_ASSET);
        try {
            // A missing asset parses as an empty object, so getJSONArray throws and mTipsArr stays
            // null.
            final JSONObject jsonData = (stringData != null ? new JSONObject(stringData) : new JSONObject());
            mStepStr = jsonData.optString("Title");
            mTipsArr = jsonData.getJSONArray("Tips");

        } catch (JSONException e) {
            Log.w("NewCameraTipsActivity", " Unable to load tips json: " + e.getMessage());
            e.printStackTrace();
        }

        // With no tips there is nothing to show, so the dialog closes and no view is created.
        if (mTipsArr == null) {
            dismiss();
            return null;
        }

        mBgImage = view.findViewById(R.id.background);
        mStepView = view.findViewById(R.id.step);
        mTitleView = view.findViewById(R.id.title);
        mBeginBtn = view.findViewById(R.id.beginBtn);
        mBeginBtn.setText(StringsLocalizer.localize("Let's begin"));
        mBeginBtn.setElevation(getResources().getDimension(R.dimen.elevation_tip_btn));
        mContinueArrow = view.findViewById(R.id.next_arrow);
        mContinueArrow.setDrawable(IconFactory.getIconDrawable("elements/continue", StyleGuide.COLOR.TITLE));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ++mStep;
                // Moving past the last tip closes the dialog. With three tips, pressing begin on
                // step 2 makes mStep 3, and the dialog is dismissed.
                if (mStep >= mTipsArr.length()) {
                    dismiss();
                } else {
                    loadStep();
                }
            }
        };
        mContinueArrow.setOnClickListener(onClickListener);
        mBeginBtn.setOnClickListener(onClickListener);

        mBackBtn = view.findViewById(R.id.back);
        mBackBtn.setImageDrawable(IconFactory.getIconDrawable("navigation/back"));
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // The first step is shown only after every view that loadStep touches has been bound.
        loadStep();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs here because getDialog() must already supply the window.
        getDialog().getWindow().setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
    }

}
