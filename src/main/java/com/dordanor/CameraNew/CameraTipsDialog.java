/*
 * Shows a pager of camera tips read from the "camera_tips.json" asset, with a row of dots marking
 * the current page and a close button. onCreateView loads the asset, parses its "Title" format and
 * "Tips" array, and hands each tip to the pager adapter, which builds a NataliTaliMemo page from
 * the "memos/tip_memo.json" template. A page-change listener copies the selected index into
 * DotsView and redraws it. If the asset is missing or its JSON cannot be parsed, the dialog
 * dismisses itself and returns the bare inflated layout.
 */
package com.dordanor.CameraNew;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordanor.UIUtils;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraTipsDialog extends DordanorDialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The animation style is set before the superclass handles activity creation.
        overrideAnimations(R.style.fadeSlideBottomAnimations);

        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.camera_tips_layout, container, false);
        Context context = inflater.getContext();
        HashMap<String,String> replacements = new HashMap<>();
        // The placeholder key and its localized text are passed to the asset loader along with the
        // file name.
        replacements.put("<BACKLIGHT_TIP>", StringsLocalizer.localize("Create a backlight source on your computer with %@","<b>scanner.example/backlight</b>"));
        final String tipsJson = AssetsUtils.loadJsonFromAssets(getActivity(),"camera_tips.json", replacements);
        // A null result means the tips could not be loaded, so the dialog closes instead of
        // showing an empty pager.
        if (tipsJson == null) {
            Log.w("CameraTipsDialog", "Unable to load tips json!");
            dismissAllowingStateLoss();
            return contentView;
        }

        // Both values are final so the anonymous adapter below can capture them.
        final JSONArray tips;
        final String titleFormat;
        try {
            final JSONObject json = new JSONObject(tipsJson);
            tips = json.getJSONArray("Tips");
            titleFormat = json.getString("Title");
        } catch (JSONException e) {
            Log.w("CameraTipsDialog", "Unable to load tips json! Exception:" + e.getMessage());
            dismissAllowingStateLoss();
            return contentView;
        }

        ViewPager pager = contentView.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public int getCount() {
                // One page per array entry, including entries that are not JSON objects.
                return tips.length();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // optJSONObject yields null for a non-object entry, which leaves json as "" and
                // gives the memo an empty definition.
                final JSONObject tip = tips.optJSONObject(position);
                String json = "";

                if (tip != null) {
                    // Page numbers are one-based: position 0 is localized with 1.
                    String title = StringsLocalizer.localize(titleFormat, position + 1);
                    String tipText = tip.optString("Tip", "");
                    // When the tip has its own non-null "Title", the text is rebuilt as a heading
                    // followed by the localized tip text.
                    if (!tip.isNull("Title")) {
                        tipText = String.format("<h5>%s</h5><br><brs>%s", StringsLocalizer.localize(tip.optString("Title")), StringsLocalizer.localize(tipText));
                    }

                    // Tips without a "Video" value fall back to the "Image" key, and the chosen
                    // key name is passed twice to the template.
                    String jsonKey = "Video";
                    if (tip.isNull("Video")) {
                        jsonKey = "Image";
                    }

                    final String videoData = tip.optString(jsonKey);
                    final String captions = tip.optString("Captions");
                    json = AssetsUtils.loadJsonFromAssets(context, "memos/tip_memo.json", title, tipText, jsonKey, jsonKey, videoData, captions);
                }

                // The action listener is left empty, so actions raised inside a memo have no
                // effect here.
                NataliTaliMemo memo = new NataliTaliMemo(context, json, new NataliTaliMemo.OnActionListener() {
                    @Override
                    public void onAction(String action) {

                    }
                });

                int defaultMargin = (int)context.getResources().getDimension(R.dimen.default_margin);
                // Only the horizontal padding is replaced; the memo keeps its own top and bottom
                // padding.
                memo.setPadding(defaultMargin, memo.getPaddingTop(), defaultMargin, memo.getPaddingBottom());
                ((ViewPager) container).addView(memo, 0);
                // The page view itself is the key object, which is why isViewFromObject compares
                // by identity and destroyItem can cast it back to a View.
                return memo;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == (View) object;
            }


        });

        // The dot count is set once from the array length; mSelectedDot starts at 0, matching the
        // pager's first page.
        final DotsView dotsView = contentView.findViewById(R.id.dots);
        dotsView.setDotsCount(tips.length());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The nested class's private field is reachable from the enclosing class, and
                // invalidate triggers onDraw with the new highlight.
                dotsView.mSelectedDot = position;
                dotsView.invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ImageView closeButton = contentView.findViewById(R.id.close_button);
        closeButton.setImageDrawable(IconFactory.getIconDrawable("item/controllers/close", StyleGuide.COLOR.TITLE));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog;
        // The dialog and its window can both be null, so the status bar colour is set only when
        // both exist.
        if ((dialog = getDialog()) != null) {
            Window window;
            if ((window = dialog.getWindow()) != null) {
                window.setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
            }
        }
    }

    /**
     * Draws mDotsCount small circles spaced evenly and centred horizontally, filling the one at
     * mSelectedDot with the primary colour and the rest with the secondary text colour.
     */
    public static class DotsView extends View {
        private Paint mSelectedDotPaint;
        private Paint mDotPaint;
        private int mDotsCount;
        private int mSelectedDot;

        public DotsView(@NonNull Context context) {
            super(context);
            init();
        }

        public DotsView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public DotsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            mSelectedDotPaint = new Paint();
            mSelectedDotPaint.setColor(StyleGuide.COLOR.PRIMARY);

            mDotPaint = new Paint();
            mDotPaint.setColor(StyleGuide.COLOR.TEXT_SECONDARY);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Example with 8 px radius, width 300 and 3 dots: step 16, startX = (300 - 32) / 2 + 8
            // = 142, so circles sit at x 134, 150 and 166, centred on 150, each with radius 4.
            float dotRadius = UIUtils.dpToPx(8, getContext());
            float diameterPlusAdditionalMargin = dotRadius * 2;
            float width = getWidth();
            float startX = ((width - (diameterPlusAdditionalMargin) * (mDotsCount - 1)) / 2) + dotRadius;
            final int centerY = getHeight() / 2;
            for (int i = 0; i < mDotsCount; i++) {
                canvas.drawCircle(startX - dotRadius, centerY - dotRadius, dotRadius / 2, i == mSelectedDot ? mSelectedDotPaint : mDotPaint);
                startX += diameterPlusAdditionalMargin;
            }
        }

        /**
         * Does not invalidate; callers must trigger a redraw if the count changes after the first
         * draw.
         */
        public void setDotsCount(int dotsCount) {
            mDotsCount = dotsCount;
        }
    }
}
