/*
 * Adds tip views to a CameraTipsFragment's container and animates them, choosing what to show from
 * currentIndex. Index 0 slides an image in from the right, and index 1 places that image still
 * plus a pulsing image. Index 2 builds a rounded square holding an image that slides upward, and
 * index 3 shows a different pulsing image; other values add nothing. Sizes come from the container
 * width and the background view's height, which read 0 before layout.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dordanor.colorize.R;

import java.util.LinkedList;

public final class IntroAnimationTask implements Runnable {
    public final CameraTipsFragment target;

    public IntroAnimationTask(CameraTipsFragment cameraTipsFragment) {
        this.target = cameraTipsFragment;
    }

    @Override
    public final void run() {
        int currentIndex = this.target.currentIndex;
        ConstraintLayout container = this.target.container;
        LinkedList imagesViewList = this.target.tipViews;
        BaseApplication appCtx = BaseApplication.instance;
        appCtx.getClass();
        int containerWidth = container.getWidth();
        int backgroundHeight = container.findViewById(R.id.background).getHeight();
        // Index 1 also gets this image, placed at the background's top end with a top margin of
        // one fifth of its height (1000 px gives 200), but only index 0 animates it.
        if (currentIndex == 0 || currentIndex == 1) {
            ImageView iv1 = new ImageView(appCtx);
            iv1.setId(View.generateViewId());
            iv1.setImageResource(2131231092);
            ConstraintLayout.LayoutParams cp1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            cp1.endToEnd = R.id.background;
            cp1.topToTop = R.id.background;
            cp1.topMargin = backgroundHeight / 5;
            container.addView(iv1, cp1);
            // Every view added directly to the container is also appended to tipViews.
            imagesViewList.add(iv1);

            if (currentIndex == 0) {
                // The image starts one container width to the right, e.g. 1080 px, and slides to
                // 0.
                float tx = containerWidth;
                iv1.setTranslationX(tx);
                ObjectAnimator enterAnim = ObjectAnimator.ofFloat(iv1, "translationX", new float[]{tx, 0f}).setDuration(3000);
                ObjectAnimator holdAnim = ObjectAnimator.ofFloat(iv1, "translationX", new float[]{0f, 0f}).setDuration(1000);
                AnimatorSet animSet = new AnimatorSet();
                // The steps run enter, hold, enter, hold, enter: 3 × 3000 + 2 × 1000 = 11000 ms,
                // after a 200 ms delay. Each enter restarts from tx, so the image jumps back right
                // before sliding in again. The clones give every step its own animator object,
                // because AnimatorSet keeps one node per object.
                animSet.playSequentially(enterAnim, holdAnim, enterAnim.clone(), holdAnim.clone(), enterAnim.clone());
                animSet.setStartDelay(200);
                animSet.start();
            }
        }

        if (currentIndex == 1) {
            ImageView iv2 = new ImageView(appCtx);
            iv2.setImageResource(2131231535);
            ConstraintLayout.LayoutParams cp2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            cp2.endToEnd = R.id.background;
            cp2.topToTop = R.id.background;
            cp2.bottomToBottom = R.id.background;
            cp2.startToStart = R.id.background;
            // All four constraints centre the image on the background. The 250 dp bottom and 80 dp
            // right margins, converted by UiUtils.dipToPx and rounded, offset it from that centre.
            cp2.bottomMargin = Math.round(UiUtils.dipToPx(250f, appCtx));
            cp2.rightMargin = Math.round(UiUtils.dipToPx(80f, appCtx));
            container.addView(iv2, cp2);
            imagesViewList.add(iv2);
            PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f);
            PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f);
            ObjectAnimator pulseAnim = ObjectAnimator.ofPropertyValuesHolder(iv2, sx, sy);
            // A repeat count of 5 with REVERSE gives six 1200 ms runs, 7200 ms in all, ending on a
            // reverse run back at scale 0.8.
            pulseAnim.setRepeatCount(5);
            pulseAnim.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnim.setDuration(1200L);
            pulseAnim.start();
        }

        if (currentIndex == 2) {
            BaseApplication cx = BaseApplication.instance;
            cx.getClass();
            int bgHeight = container.findViewById(R.id.background).getHeight();
            ConstraintLayout subContainer = new ConstraintLayout(cx);
            // Clipping to the outline from RoundedOutlineProvider also clips the children,
            // including the sliding image.
            subContainer.setOutlineProvider(new RoundedOutlineProvider(bgHeight));
            subContainer.setClipToOutline(true);
            // The square is 1:1, with its height bound to the background's top and bottom. Both
            // sides are tied to R.id.guideline, which centres it on that guideline.
            ConstraintLayout.LayoutParams scParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            scParams.dimensionRatio = "1:1";
            scParams.bottomToBottom = R.id.background;
            scParams.startToStart = R.id.guideline;
            scParams.endToEnd = R.id.guideline;
            scParams.topToTop = R.id.background;
            container.addView(subContainer, scParams);
            imagesViewList.add(subContainer);

            ImageView iv3 = new ImageView(cx);
            iv3.setId(View.generateViewId());
            iv3.setImageResource(2131231098);
            ConstraintLayout.LayoutParams gParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            gParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;
            gParams.guidePercent = 0.5f;
            Guideline g = new Guideline(cx);
            // The guideline gets its id before iv3's constraints read g.getId(). It splits
            // subContainer at 50 percent, and iv3 starts at that line, resting on the parent's
            // bottom.
            g.setId(View.generateViewId());
            subContainer.addView(g, gParams);
            ConstraintLayout.LayoutParams iv3Params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            iv3Params.startToStart = g.getId();
            iv3Params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            subContainer.addView(iv3, iv3Params);

            // The image starts lower by a quarter of the background height, e.g. 800 px gives 200
            // px.
            float startY = bgHeight / 4f;
            iv3.setTranslationY(startY);

            ObjectAnimator slideUp = ObjectAnimator.ofFloat(iv3, "translationY", new float[]{startY, 0f}).setDuration(1500);
            ObjectAnimator holdUp = ObjectAnimator.ofFloat(iv3, "translationY", new float[]{0f, 0f}).setDuration(1000);
            AnimatorSet animSet3 = new AnimatorSet();
            // Same five-step pattern as index 0: 3 × 1500 + 2 × 1000 = 6500 ms, after a 200 ms
            // delay.
            animSet3.playSequentially(slideUp, holdUp, slideUp.clone(), holdUp.clone(), slideUp.clone());
            animSet3.setStartDelay(200);
            animSet3.start();
        }

        if (currentIndex == 3) {
            ImageView iv4 = new ImageView(appCtx);
            iv4.setImageResource(2131231535);
            ConstraintLayout.LayoutParams cp4 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            cp4.endToEnd = R.id.background;
            cp4.topToTop = R.id.background;
            cp4.bottomToBottom = R.id.background;
            cp4.startToStart = R.id.background;
            // The margins differ from index 1: 150 dp bottom and 80 dp left.
            cp4.bottomMargin = Math.round(UiUtils.dipToPx(150f, appCtx));
            cp4.leftMargin = Math.round(UiUtils.dipToPx(80f, appCtx));
            container.addView(iv4, cp4);
            imagesViewList.add(iv4);
            PropertyValuesHolder sx4 = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f);
            PropertyValuesHolder sy4 = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f);
            ObjectAnimator pulseAnim4 = ObjectAnimator.ofPropertyValuesHolder(iv4, sx4, sy4);
            // A repeat count of 6 gives seven runs, 8400 ms, so this pulse ends on a forward run
            // at scale 1.2, unlike index 1's.
            pulseAnim4.setRepeatCount(6);
            pulseAnim4.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnim4.setDuration(1200L);
            pulseAnim4.start();
        }
    }
}
