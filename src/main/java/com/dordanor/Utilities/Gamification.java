/*
 * Static helpers that celebrate a score on a controller's screen. animateScore lays a full-size
 * overlay on the controller's view and places a white circular label with the score at the window
 * position of a given view. It then moves the label along a curve to a target point over two
 * seconds, shrinking it toward a requested pixel width, and removes the overlay when the move
 * ends. showConfetti requests six tinted icon drawables from IconFactory, and showAll calls
 * showConfetti and then animateScore.
 */
package com.dordanor.Utilities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.dordanor.Controller;
import com.dordanor.Views.AbsoluteLayout;
import unnamed.CircleDrawable;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.UIUtils;

public class Gamification {
    /**
     * Milliseconds, as passed to setDuration.
     */
    private static final int ANIMATION_DURATION = 2000;
    /**
     * The label starts at twice its size and shrinks from there.
     */
    private static final int START_SCALE = 2;
    /**
     * Label side in dp, converted to pixels for its layout params.
     */
    private static final int SCORE_LABEL_SIZE = 100;

    /**
     * ARGB colours, all fully opaque. showConfetti uses the fourth twice and each of the others
     * once.
     */
    private static final int CONFETTI_COLOR_1 = 0xFFFECC64;
    private static final int CONFETTI_COLOR_2 = 0xFFF0B233;
    private static final int CONFETTI_COLOR_3 = 0xFFFC4550;
    private static final int CONFETTI_COLOR_4 = 0xFF8CDAE0;
    private static final int CONFETTI_COLOR_5 = 0xFF895891;

    private Gamification() {}

    public static void animateScore(View parent, Controller activity, int toX, int toY, int score) {
        // Default size 1 makes the label shrink to about one pixel wide.
        animateScore(parent, activity, toX, toY, score, 1);
    }

    public static void animateScore(View parent, final Controller activity, final int toX, final int toY, final int score, final int size) {
        final Context context = parent.getContext();
        final ViewGroup activityView = (ViewGroup) activity.getView();
        final Label label = new Label(context);
        label.setSingleLine(true);
        label.setBackground(new CircleDrawable(Color.WHITE));
        label.setGravity(Gravity.CENTER);
        int padding = (int)UIUtils.dpToPx(10, context);
        label.setPadding(padding, padding, padding, padding);
        // Positive scores get a leading plus. Zero shows as 0, and negatives keep their own minus
        // sign.
        label.setText((score > 0 ? "+" : "") + String.valueOf(score));
        label.setStyle(StyleGuide.Style.H);
        label.setScaleX(START_SCALE);
        label.setScaleY(START_SCALE);

        final int[] labelXY = new int[2];
        // The start point is in window coordinates, and these are used directly as frame
        // coordinates inside the overlay.
        parent.getLocationInWindow(labelXY);

        final AbsoluteLayout wrapper = new AbsoluteLayout(context);
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityView.addView(wrapper);
        wrapper.addView(label);
        int labelSize = (int)UIUtils.dpToPx(SCORE_LABEL_SIZE, context);
        label.setLayoutParams(new ViewGroup.LayoutParams(labelSize, labelSize));
        // Measuring with both specs 0 (unspecified) gives the measured size used for the frame and
        // for endScale.
        label.measure(0, 0);

        wrapper.setFrame(label, labelXY[0], labelXY[1], labelXY[0] + label.getMeasuredWidth(), labelXY[1] + label.getMeasuredHeight());

        // Final scale chosen so the measured width ends at size pixels; for example, a 200-pixel
        // label with size 50 ends at scale 0.25.
        final float endScale = (float)size / (float)label.getMeasuredWidth();
        final int diffY = Math.abs(labelXY[1] - toY);

        final Path path = new Path();
        path.moveTo(labelXY[0], labelXY[1]);
        // Both control points sit at (start x, target y), so the label first moves mostly
        // vertically and then sweeps sideways. For example, from (100, 800) to (500, 200) both
        // controls are (100, 200).
        path.cubicTo(labelXY[0], toY, labelXY[0], toY, toX, toY);

        ObjectAnimator animation = ObjectAnimator.ofFloat(label, View.X, View.Y, path);
        animation.setDuration(ANIMATION_DURATION);
        // DecelerateInterpolator with factor 0.9 starts fast and slows toward the target.
        animation.setInterpolator(new DecelerateInterpolator(0.9f));
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Scale follows vertical progress, or time when there is no vertical travel. Halfway
                // down, a 2 to 0.2 shrink is at 1.1.
                float percent = diffY == 0 ? animation.getAnimatedFraction()
                        : Math.abs(((float)label.getY() - (float)labelXY[1]) / (float)diffY);
                label.setScaleX(START_SCALE - ((START_SCALE - endScale) * percent));
                label.setScaleY(START_SCALE - ((START_SCALE - endScale) * percent));
            }
        });
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Removes the overlay from whatever view the controller holds when the animation ends,
            // which takes the label with it.
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) activity.getView()).removeView(wrapper);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();
    }

    public static void showAll(View parent, Controller activityView, int toX, int toY, int score, int size) {
        // Confetti is requested before the score animation starts.
        showConfetti(parent, activityView);
        animateScore(parent, activityView, toX, toY, score, size);
    }

    public static void showConfetti(View parent) {
        // The cast picks the ViewGroup overload, and no activity view is passed.
        showConfetti(parent, (ViewGroup)null);
    }

    public static void showConfetti(View parent, Controller activity) {
        ViewGroup activityView = (ViewGroup) activity.getView();
        showConfetti(parent, activityView);
    }

    public static void showConfetti(View parent, ViewGroup activityView) {
        showConfettiWithAsset(parent, activityView, "gamificationline_game", CONFETTI_COLOR_1);
        showConfettiWithAsset(parent, activityView, "gamificationfull_circle_game", CONFETTI_COLOR_2);
        showConfettiWithAsset(parent, activityView, "gamificationfull_circle_game", CONFETTI_COLOR_4);
        showConfettiWithAsset(parent, activityView, "gamificationhalf_circle_game", CONFETTI_COLOR_3);
        showConfettiWithAsset(parent, activityView, "gamificationline_circle_game", CONFETTI_COLOR_4);
        showConfettiWithAsset(parent, activityView, "gamificationpluse_game", CONFETTI_COLOR_5);
    }

    private static void showConfettiWithAsset(View parent, ViewGroup activityView, String asset, int color) {
        IconFactory.getIconDrawable(asset, color);
    }
}
