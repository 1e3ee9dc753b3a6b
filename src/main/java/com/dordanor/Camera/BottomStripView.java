/*
 * Lays out a white camera control strip: a shutter button in the centre, a square picture
 * thumbnail at the right edge inside the padding, and an import label at the left edge. The
 * constructor adds the three children. onMeasure sizes them from the preview size in dp, and
 * onLayout places them using those measured sizes. An optional extra view set through
 * setSurpriseView is measured to the thumbnail's size and takes the thumbnail's place in layout
 * while it is set.
 */
package com.dordanor.Camera;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dordanor.Application;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.UIUtils;
import com.dordanor.base.R;

public class BottomStripView extends ViewGroup {
    /**
     * Generated once when the class loads, so every instance gives its thumbnail the same id.
     */
    public static int THUMB_VIEW_ID = View.generateViewId();

    private static final float PADDING_DP = 20;
    private static final float FLASH_SIZE_DP = 30;
    private static final float PREVIEW_SIZE_DP = 48;

    private ShutterButton mCaptureButton;
    private Label mImportButton;
    private SavedPictureView mSavedPictureView;
    private View mSurpriseView;

    public BottomStripView(Context context, boolean hideImport) {
        super(context);

        int padding = UIUtils.dpToPxi(PADDING_DP, context);
        setPadding(padding, 0, padding, 0);

        mCaptureButton = new ShutterButton(context);
        addView(mCaptureButton);

        mSavedPictureView = new SavedPictureView(context);
        mSavedPictureView.setId(THUMB_VIEW_ID);
        addView(mSavedPictureView);

        mImportButton = new Label(context);
        mImportButton.setStyle(StyleGuide.Style.ITEM);
        mImportButton.setColor(StyleGuide.COLOR.TITLE);
        mImportButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mImportButton.setText(StringsLocalizer.localize("Import"));

        addView(mImportButton);

        // INVISIBLE rather than GONE, so the label is still measured and laid out but not drawn.
        // It is hidden when the caller asks or when the allowImport resource is false.
        if (hideImport || !Application.get().getResources().getBoolean(R.bool.allowImport)) {
            mImportButton.setVisibility(View.INVISIBLE);
        }

        setBackgroundColor(0xffffffff);
        // Lets children draw into the horizontal padding instead of being clipped at it.
        setClipToPadding(false);
    }

    public ShutterButton getCaptureButton() {
        return mCaptureButton;
    }

    public Label getImportButton() {
        return mImportButton;
    }

    public int getPreviewSize() {
        return UIUtils.dpToPxi(PREVIEW_SIZE_DP, getContext());
    }

    public SavedPictureView getSavedPictureView() {
        return mSavedPictureView;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getWidth();
        int h = getHeight();

        // Capture
        UIUtils.layoutCenterInParent(mCaptureButton);

        // Saved pictures
        int thumbWidth = mSavedPictureView.getMeasuredWidth();
        int thumbHeight = mSavedPictureView.getMeasuredHeight();

        // Right-aligned inside the right padding and centred vertically. For example, at 2 px per
        // dp the padding is 40 and the thumbnail 96, so with w = 1080 and h = 200 this gives left
        // 944 and top 52.
        int left = w - getPaddingRight() - thumbWidth;
        int top = Math.round((h - thumbHeight) / 2f);

        // While a surprise view is set, it is placed in the thumbnail slot and the thumbnail is
        // not laid out in this pass.
        if (mSurpriseView != null) {
            mSurpriseView.layout(left, top, left + thumbWidth, top + thumbHeight);
        } else {
            mSavedPictureView.layout(left, top, left + thumbWidth, top + thumbHeight);
        }

        // Import
        left = getPaddingLeft();
        top = Math.round((h - thumbHeight) / 2f);
        // The right edge is capped so the label stops one left padding short of the shutter
        // button. This reads mCaptureButton.getLeft(), so the button must be laid out first, as it
        // is above.
        mImportButton.layout(left, top, Math.min(left + mImportButton.getMeasuredWidth(), mCaptureButton.getLeft() - getPaddingLeft()), top + thumbHeight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this view's own size from the parent's specs; the children below are measured
        // separately.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Capture
        int capture_wrap = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mCaptureButton.measure(capture_wrap, capture_wrap);

        // Saved pictures
        int previewSize = getPreviewSize();
        int exactly_previewSize = MeasureSpec.makeMeasureSpec(previewSize, MeasureSpec.EXACTLY);
        mSavedPictureView.measure(exactly_previewSize, exactly_previewSize);

        // Import Button
        int wrap_previewSize_exactly = MeasureSpec.makeMeasureSpec(getPreviewSize(), MeasureSpec.EXACTLY);
        // Width wraps the label's text while height is forced to the preview size, matching the
        // height onLayout gives it.
        mImportButton.measure(capture_wrap, wrap_previewSize_exactly);

        // Measured after the thumbnail because it copies the thumbnail's measured width and height
        // exactly.
        if (mSurpriseView != null) {
            // Surprise
            mSurpriseView.measure(MeasureSpec.makeMeasureSpec(mSavedPictureView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mSavedPictureView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Replaces any earlier surprise view. Passing null only removes the current one, so the
     * thumbnail is laid out in its slot again.
     */
    public void setSurpriseView(View surpriseView) {
        if (mSurpriseView != null) {
            removeView(mSurpriseView);
        }
        mSurpriseView = surpriseView;
        if (mSurpriseView != null) {
            addView(mSurpriseView);
        }
    }
}
